/* Stand-in for the Weibo SDK (not available from any registry): helpers. generateGUID returns a real random
   GUID: 32 lowercase hex characters. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {}

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
