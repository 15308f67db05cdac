// Stand-in for Realm's RealmObjectSchema: the served Realm AAR holds only native libraries built
// for Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from
// a Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import org.json.JSONArray;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final JSONArray rows;

    RealmObjectSchema(JSONArray rows) {
        this.rows = rows;
    }

    /**
     * Stored objects get the type's default: false, 0, or null for a non-primitive type.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object initial = fieldType == boolean.class ? Boolean.FALSE : fieldType.isPrimitive() ? (Object) 0 : null;
        return transform(obj -> obj.set(fieldName, initial));
    }

    public RealmObjectSchema transform(Function function) {
        for (int i = 0; i < rows.length(); i++) {
            function.apply(new DynamicRealmObject(rows.optJSONObject(i)));
        }
        return this;
    }
}
