// Stand-in for Realm's DynamicRealm: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import org.json.JSONObject;

/**
 * A migration's view of the stored file before its objects are read (see Realm.java).
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(JSONObject classes) {
        schema = new RealmSchema(classes);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
