/* Stand-in for the WeChat SDK (not available from any registry): a shared message. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public interface IMediaObject {}

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
