/*
 * Shows a short toast confirming registration using the manager's context, and shows nothing when
 * that context is null; RegistrationCallback runs it through TaskExecutor.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.widget.Toast;

class RegisteredToastRunnable implements Runnable {
    final RegistrationCallback owner;

    RegisteredToastRunnable(RegistrationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.manager.context != null) {
            Toast.makeText(owner.manager.context, "Device has been registered successfully", Toast.LENGTH_SHORT).show();
        }
    }
}
