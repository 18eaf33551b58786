/*
 * Relays virtual-terminal page events to the owning VirtualPaymentHandler. Page load, errors and
 * progress go to the owner's callback when one is set, and completion finishes the payment.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.virtualterminal.VirtualTerminalFragment;

class PaymentCallback2 implements VirtualTerminalFragment.VirtualTerminalListener {
	final VirtualPaymentHandler owner;

	PaymentCallback2(VirtualPaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onPageLoaded() {
		if (owner.callback != null) {
			owner.callback.onPageLoaded();
		}
	}

	@Override
	public void onError(MintegrateError.Error error) {
		if (owner.callback != null) {
			owner.callback.onError(owner.session, error);
		}

	}

	@Override
	public void onComplete(SubmitPaymentResponse response) {
		// COMPLETED is set before process() runs. Unlike the other events, this path does not
		// check owner.callback.
		owner.setState(VirtualPaymentHandler.PaymentState.COMPLETED);
		owner.process(response);
	}

	@Override
	public void onProgress() {
		if (owner.callback != null) {
			owner.callback.onPaymentProgress();
		}
	}

}
