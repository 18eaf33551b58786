// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.models;

public class UserSetting {
    private String property;

    public String getProperty() {
        return property;
    }
}
