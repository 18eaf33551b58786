// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.TmsFile;

import java.util.List;
import java.util.Map;

/** data: one batch of files per name, e.g. "Customization". */
public class TMSResponse extends BaseResponse {
    private Map<String, List<TmsFile>> data;

    public Map<String, List<TmsFile>> getData() { return data; }
}
