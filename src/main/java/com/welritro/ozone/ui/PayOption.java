/*
 * Holds a payment option's type and URL, both empty by default.
 */
package com.welritro.ozone.ui;

public class PayOption {
    public String type = "";
    public String sURL = "";
}
