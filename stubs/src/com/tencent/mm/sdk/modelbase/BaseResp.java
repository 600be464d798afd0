// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    /** The type of the request answered: 1 sign-in, 2 share, 5 payment. */
    public int getType() {
        return type;
    }
}
