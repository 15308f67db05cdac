/*
 * Exposes a Realm query result as LiveData. While it has active observers, it listens for changes
 * and publishes each new result set, and it stops listening once none remain.
 */
package com.valtatix.alarmstreamer.infrastructure.realm_live_data;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

public class RealmLiveData<T extends RealmModel> extends LiveData<RealmResults<T>> {
    private final RealmChangeListener<RealmResults<T>> mListener;
    private RealmResults<T> mResults;

    public RealmLiveData(RealmResults<T> realmResults) {
        mResults = realmResults;
        mListener = (element) -> setValue(element);
    }

    @Override
    protected void onActive() {
        mResults.addChangeListener(mListener);
        // Publishes the current results at once, so an observer gets data before the first change.
        setValue(mResults);
    }

    @Override
    protected void onInactive() {
        mResults.removeChangeListener(mListener);
    }
}
