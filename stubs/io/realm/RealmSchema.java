// Stand-in for Realm's RealmSchema: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import org.json.JSONObject;

import java.util.Iterator;

public class RealmSchema {
    private final JSONObject classes;

    RealmSchema(JSONObject classes) {
        this.classes = classes;
    }

    /**
     * Realm names a class by its simple name; the file keys it by its full name. Null when the
     * store holds no such class.
     */
    public RealmObjectSchema get(String className) {
        for (Iterator<String> names = classes.keys(); names.hasNext(); ) {
            String name = names.next();
            if (name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                return new RealmObjectSchema(classes.optJSONArray(name));
            }
        }
        return null;
    }
}
