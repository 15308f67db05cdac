// Stand-in for Realm's DynamicRealmObject: the served Realm AAR holds only native libraries built
// for Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from
// a Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored object's raw field values during a migration. Numbers are converted to the model
 * field's type when the object is read.
 */
public class DynamicRealmObject {
    private final JSONObject row;

    DynamicRealmObject(JSONObject row) {
        this.row = row;
    }

    public void set(String fieldName, Object value) {
        try {
            row.put(fieldName, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
