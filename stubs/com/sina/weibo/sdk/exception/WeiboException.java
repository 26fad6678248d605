/* Stand-in for the Weibo SDK (not available from any registry): an error from the Weibo service. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
