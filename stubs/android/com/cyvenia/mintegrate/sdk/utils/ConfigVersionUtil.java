// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import java.util.Map;

public class ConfigVersionUtil {
    /** The reader's configuration version for this SDK version (its file named so); 0 when it has none. */
    public static int getVersion(Map<String, String> configFiles, String sdkVersion) {
        String version = configFiles == null ? null : configFiles.get(sdkVersion);
        return version == null ? 0 : ResponseCodeMapper.parseCode(version);
    }
}
