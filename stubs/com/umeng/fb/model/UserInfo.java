/* Stand-in for the Umeng feedback SDK (not available from any registry): the user's contact details. */
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private Map<String, String> contact = new HashMap<String, String>();

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
