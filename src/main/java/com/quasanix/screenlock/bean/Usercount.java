/*
 * Holds a result string and a user count with its type, both of the count values kept as text.
 */
package com.quasanix.screenlock.bean;

public class Usercount {
    private String result;
    private String usercount;
    private String usercounttype;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUsercounttype() {
        return usercounttype;
    }

    public void setUsercounttype(String usercounttype) {
        this.usercounttype = usercounttype;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    /**
     * The only constructor, taking no arguments and leaving all three fields null.
     */
    public Usercount()
   { }
}
