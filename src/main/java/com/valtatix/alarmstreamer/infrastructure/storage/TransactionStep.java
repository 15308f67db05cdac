/*
 * Carries the Realm of the running transaction to a Transaction.Wrapper; the package-private
 * constructor means only this package can create one.
 */
package com.valtatix.alarmstreamer.infrastructure.storage;

import io.realm.Realm;

public class TransactionStep {
    private Realm mStorageManager;

    TransactionStep(Realm storageManager) {
        mStorageManager = storageManager;
    }

    public Realm getStorageManager() {
        return mStorageManager;
    }
}
