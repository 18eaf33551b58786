// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;

import java.math.BigInteger;

/** The amount to charge in whole cents: the payment amount plus any surcharge. */
public class AmountCalculator {
    public static String calculate(SubmitPaymentRequest request) {
        String surcharge = request.getSurchargeAmount();
        if (request.getAmount() == null || surcharge == null || surcharge.isEmpty()) return request.getAmount();
        return new BigInteger(request.getAmount()).add(new BigInteger(surcharge)).toString();
    }
}
