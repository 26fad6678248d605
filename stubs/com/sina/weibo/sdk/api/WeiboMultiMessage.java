/* Stand-in for the Weibo SDK (not available from any registry): a share message made of a text and a web page. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
