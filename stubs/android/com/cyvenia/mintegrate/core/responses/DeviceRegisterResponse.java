// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import java.io.Serializable;

public class DeviceRegisterResponse extends BaseResponse implements Serializable {
    private ResponseStatus status;

    public ResponseStatus getStatus() { return status; }

    public enum ResponseStatus {success, failure}
}
