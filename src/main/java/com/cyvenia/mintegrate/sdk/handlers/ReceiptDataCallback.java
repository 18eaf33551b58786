/*
 * Turns the receipt service's answer into the caller's result. On success the Base64 receipt text
 * is decoded into bytes and delivered in a new GetReceiptResponse; on failure a
 * MintegrateError.Error with the holder's external code and internal message goes to the
 * callback's onError.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.util.Base64;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.GetReceiptResponse;
import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.UserReceiptService;

class ReceiptDataCallback implements UserReceiptService.UserReceiptListener {
    final GetReceiptHandler handler;

    ReceiptDataCallback(GetReceiptHandler paramGetReceiptHandler)
    {
      this.handler = paramGetReceiptHandler;
    }

    @Override
    public void onSuccess(ReceiptResponse response)
    {
      // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException.
      byte[] arrayOfByte = Base64.decode(response.getReceipt(), 0);
      GetReceiptResponse receiptResponse = new GetReceiptResponse();
      receiptResponse.setData(arrayOfByte);
      this.handler.callback.onCompletion(this.handler.session, receiptResponse);
    }

    @Override
    public void onError(ErrorHolder holder)
    {
      MintegrateError.Error localError = new MintegrateError.Error();
      // The external code, not the internal one, becomes the code the caller sees.
      localError.setCode(holder.getExternalError());
      localError.setMessage(holder.getInternalErrorMessage());
      this.handler.callback.onError(this.handler.session, localError);
    }

}
