package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;

/** Hears whether the card reader connected. */
public interface ReaderConnectionListener {
    void onCompletion();

    void onError(MintegrateError.Error error);
}
