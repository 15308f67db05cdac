// Stand-in for Realm's RealmModel: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

public interface RealmModel {
}
