/*
 * Runs a unit of work inside a Realm write transaction and passes it a TransactionStep that wraps
 * the transaction's Realm. One overload opens the default Realm and closes it afterward; the other
 * uses a Realm the caller owns and leaves it open.
 */
package com.valtatix.alarmstreamer.infrastructure.storage;

import com.valtatix.alarmstreamer.framework.realm.RealmFacade;

import io.realm.Realm;

public class Transaction {
    abstract static public class Wrapper {
        abstract protected void call(TransactionStep step);
    }

    static public void call(Wrapper wrapper) {
        Realm realm = RealmFacade.defaultInstance();
        try {
            realm.executeTransaction(buildRealmTransaction(wrapper));
        } finally {
            // The finally block closes the Realm even when the wrapped work throws out of
            // executeTransaction.
            realm.close();
        }
    }

    static public void call(Realm realm, Wrapper wrapper) {
        // The caller opened this Realm and must close it.
        realm.executeTransaction(buildRealmTransaction(wrapper));
    }

    private static Realm.Transaction buildRealmTransaction(Wrapper wrapper) {
        return realm -> wrapper.call(new TransactionStep(realm));
    }
}
