/*
 * Realm-stored weekday entry used in an alarm's repeat list. It holds a symbol string and a
 * selected flag, which is false until set. Accessors forward through realmGet$/realmSet$ so
 * managed proxies can back them with storage, and nothing here checks the symbol's value or
 * whether it repeats.
 */
package com.valtatix.alarmstreamer.realm_models;

import io.realm.RealmObject;
import io.realm.com_valtatix_alarmstreamer_realm_models_RealmWeekdayRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmWeekday
        extends RealmObject
        implements com_valtatix_alarmstreamer_realm_models_RealmWeekdayRealmProxyInterface {
    private String symbol;
    private boolean selected;

    /**
     * Injects the Realm object context only when this is a managed proxy; plain instances skip it.
     */
    public RealmWeekday() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setSymbol(String symbol) {
        realmSet$symbol(symbol);
    }

    public String getSymbol() {
        return realmGet$symbol();
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }

    public boolean getSelected() {
        return realmGet$selected();
    }

    public boolean realmGet$selected() {
        return selected;
    }

    public String realmGet$symbol() {
        return symbol;
    }

    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    public void realmSet$symbol(String symbol) {
        this.symbol = symbol;
    }
}
