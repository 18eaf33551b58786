package com.nz.appos.split;

import android.os.Bundle;

/**
 * Callback for passing split transaction data.
 */

public interface SplitTransactionListener {
    public void fragmentData(Object object, Bundle args);
}
