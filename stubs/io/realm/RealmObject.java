// Stand-in for Realm's RealmObject: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /**
     * The store that created this object; null for one made with new.
     */
    Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
