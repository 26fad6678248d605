/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quasanix.screenlock.home;

public class TipsPopupWindow {
}
