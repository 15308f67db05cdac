/*
 * Pairs a day symbol with a selected flag; it has no equals, so Alarm compares both fields itself.
 */
package com.valtatix.domain.models;

public class Weekday {

    private String mSymbol;
    private boolean mSelected;

    public Weekday(String symbol, boolean selected) {
        mSymbol = symbol;
        mSelected = selected;
    }

    public String symbol() {
        return mSymbol;
    }

    public boolean selected() {
        return mSelected;
    }

}
