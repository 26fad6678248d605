/* Stand-in for the WeChat SDK (not available from any registry): an answer from WeChat. getType() is 1 for
   sign-in and 2 for share. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public abstract int getType();
}
