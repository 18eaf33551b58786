// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.parser;

import android.content.Context;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;

/**
 * Reads the accounts offered on the reader from the terminal settings file: a line
 * "accountSelection=CHEQUE,SAVING,CREDIT". No file or no such line leaves the reader's own choice.
 */
public class AccountSelectionParser {
    private final AccountSelectionListener listener;

    public AccountSelectionParser(AccountSelectionListener listener) {
        this.listener = listener;
    }

    public void parse(Context context, String settings, boolean strict) {
        AccountSelectionConfig config = new AccountSelectionConfig();
        if (settings != null) {
            for (String line : settings.split("\\r?\\n")) {
                if (line.startsWith("accountSelection=")) {
                    for (String account : line.substring(17).split(",")) {
                        if (!account.trim().isEmpty()) config.getAccounts().add(account.trim());
                    }
                }
            }
        }
        listener.onAccountSelection(config);
    }

    public interface AccountSelectionListener {
        void onAccountSelection(AccountSelectionConfig config);
    }
}
