package com.dralero.dev.base;

/**
 * Stand-in for the smart-POS device library's call result: a return code (positive on success)
 * and the object the call returns.
 */
public class BinderRet {

    private final int ret;
    private final Object obj;

    public BinderRet(int ret, Object obj) {
        this.ret = ret;
        this.obj = obj;
    }

    public int getRet() {
        return ret;
    }

    public Object getObj() {
        return obj;
    }
}
