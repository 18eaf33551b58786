// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.sdk.dto.KeyInjectionFiles;

import java.util.List;

public class KeyInjectionResponse extends BaseResponse {
    private List<KeyInjectionFiles> keyInjectionFiles;

    public List<KeyInjectionFiles> getKeyInjectionFiles() { return keyInjectionFiles; }
}
