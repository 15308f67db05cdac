// Stand-in for Realm's RealmList: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import java.util.ArrayList;

/**
 * Deleting an object removes it from every list held by a stored object.
 */
public class RealmList<E> extends ArrayList<E> {
    public void deleteAllFromRealm() {
        for (E item : new ArrayList<>(this)) {
            ((RealmObject) item).deleteFromRealm();
        }
    }
}
