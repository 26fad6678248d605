/*
 * Holds a name, an int ibId, a float price, a picture string and a time message for one product.
 */
package com.quasanix.screenlock.bean;

public class InterestingShoppingProduct {
    private String name;
    private int ibId;
    /**
     * Unlike the String prices in InterestingGoods, this is a float, so it cannot hold every
     * decimal value exactly; 0.1f, for example, is stored as about 0.100000001.
     */
    private float simplePrice;
    private String simplePic;
    private String timeMessage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIbId() {
        return ibId;
    }

    public void setIbId(int ibId) {
        this.ibId = ibId;
    }

    public float getSimplePrice() {
        return simplePrice;
    }

    public void setSimplePrice(float simplePrice) {
        this.simplePrice = simplePrice;
    }

    public String getSimplePic() {
        return simplePic;
    }

    public void setSimplePic(String simplePic) {
        this.simplePic = simplePic;
    }

    public String getTimeMessage() {
        return timeMessage;
    }

    public void setTimeMessage(String timeMessage) {
        this.timeMessage = timeMessage;
    }
}
