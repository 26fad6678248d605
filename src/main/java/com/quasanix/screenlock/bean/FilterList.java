/*
 * Base filter entry exposing one public name field, which TypeFilterList sets from industryName.
 */
package com.quasanix.screenlock.bean;

public class FilterList{
    public String name;
}
