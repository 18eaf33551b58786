// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.dto;

import java.util.ArrayList;
import java.util.List;

/** The accounts the card holder may choose from on the reader, from the terminal settings file. */
public class AccountSelectionConfig {
    private final List<String> accounts = new ArrayList<>();

    public List<String> getAccounts() {
        return accounts;
    }
}
