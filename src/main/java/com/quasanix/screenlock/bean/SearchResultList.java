/*
 * Gathers a result string and five lists: vouJson and proJson of Goods, eListJson and shopList of
 * Shop, and sListJson of Gift.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class SearchResultList {
    private String result;
    private List<Goods> vouJson;
    private List<Goods> proJson;
    /**
     * eListJson and shopList share the Shop type but are separate fields with separate accessors.
     */
    private List<Shop> eListJson;
    private List<Gift> sListJson;
    private List<Shop> shopList;

    public List<Shop> getShopList() {
        return shopList;
    }

    public void setShopList(List<Shop> shopList) {
        this.shopList = shopList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<Goods> getVouJson() {
        return vouJson;
    }

    public void setVouJson(List<Goods> vouJson) {
        this.vouJson = vouJson;
    }

    public List<Goods> getProJson() {
        return proJson;
    }

    public void setProJson(List<Goods> proJson) {
        this.proJson = proJson;
    }

    /**
     * The lower-case e after get and set keeps the field's casing, giving geteListJson and
     * seteListJson; getsListJson and setsListJson below follow the same pattern.
     */
    public List<Shop> geteListJson() {
        return eListJson;
    }

    public void seteListJson(List<Shop> eListJson) {
        this.eListJson = eListJson;
    }

    public List<Gift> getsListJson() {
        return sListJson;
    }

    public void setsListJson(List<Gift> sListJson) {
        this.sListJson = sListJson;
    }
}
