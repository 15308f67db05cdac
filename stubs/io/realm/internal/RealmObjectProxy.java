// Stand-in for Realm's RealmObjectProxy: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm.internal;

/**
 * No class implements it here: the store keeps the model instances themselves.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
