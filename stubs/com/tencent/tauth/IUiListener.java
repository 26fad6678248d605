/* Stand-in for the QQ SDK (not available from any registry): the result of a QQ sign-in, share or query. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
