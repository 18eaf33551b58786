// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core;

/**
 * Handed to the caller while the reader waits for a card; it knows whether the reader takes taps
 * and reports a chosen detection mode to the handler that made it.
 */
public class CardDetectionModeController {
    private final CardDetectionModeEvent event;
    private boolean contactlessSupported;

    public CardDetectionModeController(CardDetectionModeEvent event) {
        this.event = event;
    }

    public void setContactlessSupported(boolean contactlessSupported) {
        this.contactlessSupported = contactlessSupported;
    }

    public enum CARD_DETECTION_MODE {ALL, CHIP_SWIPE, CONTACTLESS}

    public interface CardDetectionModeEvent {
        void onNewPaymentMode(CARD_DETECTION_MODE mode);
    }
}
