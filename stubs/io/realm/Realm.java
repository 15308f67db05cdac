// Stand-in for Realm: the served Realm AAR holds only native libraries built for Android, which
// cannot load in the JVM that Robolectric runs, and its model proxies come from a Gradle-only
// bytecode step. This small store keeps the model instances it created itself.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared store per default configuration. Its objects are the model instances createObject
 * made (no proxies), kept per class; queries read their fields by reflection. A transaction that
 * throws is undone; a committed one is written to the configured directory, then the change
 * listeners of results run on the main looper.
 *
 * File format of {directory}/default.realm, JSON in UTF-8:
 * <pre>
 * {"schemaVersion": 1,
 *  "classes": {
 *   "com.valtatix.alarmstreamer.realm_models.RealmRingtone":
 *     [{"type": "DEEZER_PLAYLIST", "playlistId": 5, "playlistTitle": "Mix",
 *       "playlistTrackId": -1, "playlistTrackTitle": ""}],
 *   "com.valtatix.alarmstreamer.realm_models.RealmWeekday": [{"symbol": "M", "selected": true}],
 *   "com.valtatix.alarmstreamer.realm_models.RealmAlarm":
 *     [{"id": "a1", "hour": 7, "repeatWeekdays": [0], "ringtone": 0, "executionTime": null}]}}
 * </pre>
 * "classes" maps a model class's full name to its objects, one JSON object of field values each.
 * A link is the index of its target in the target class's array (null for none), a RealmList an
 * array of such indexes. A field missing from an object keeps its Java default. When the file's
 * schemaVersion (0 if absent) is lower than the configuration's, the configured migration runs
 * over these raw objects through a DynamicRealm before they are read, and the file is rewritten.
 */
public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();
    private static Realm defaultInstance;

    private final File file;
    private final long schemaVersion;
    private Map<Class<?>, List<RealmModel>> objects = new LinkedHashMap<>();
    private final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        file = new File(configuration.directory, "default.realm");
        schemaVersion = configuration.schemaVersion;
        if (file.exists()) {
            load(configuration.migration);
        }
    }

    /**
     * Nothing to prepare: the configuration names the directory.
     */
    public static void init(Context context) {
    }

    /**
     * Opens the store kept in the configuration's directory; getDefaultInstance returns it.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultInstance = new Realm(configuration);
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException(
                    "Call `Realm.init(Context)` and set a default configuration before calling this method.");
        }
        return defaultInstance;
    }

    /**
     * The one shared store stays open for the process, so a close releases nothing.
     */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        objects.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                set(field, object, primaryKeyValue);
            }
        }
        return object;
    }

    public void executeTransaction(Transaction transaction) {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        Runnable rollback = snapshot();
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            rollback.run();
            throw e;
        } finally {
            inTransaction = false;
        }
        save();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RealmResults<?> results : new ArrayList<>(observed)) {
                results.notifyListeners();
            }
        });
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> objects(Class<E> clazz) {
        return (List<E>) objects.getOrDefault(clazz, Collections.emptyList());
    }

    /**
     * Removes the object from the store, and links and lists pointing at it from stored objects.
     */
    void delete(RealmModel object) {
        checkInTransaction();
        objects.get(object.getClass()).remove(object);
        for (List<RealmModel> members : objects.values()) {
            for (RealmModel member : members) {
                for (Field field : fields(member.getClass())) {
                    Object value = get(field, member);
                    if (value == object) {
                        set(field, member, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(item -> item == object);
                    }
                }
            }
        }
    }

    void observe(RealmResults<?> results, boolean observing) {
        if (observing) {
            observed.add(results);
        } else {
            observed.remove(results);
        }
    }

    static Object read(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException(
                "Field '" + fieldName + "' not found in " + object.getClass().getSimpleName());
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Returns what puts back the membership, every stored object's fields and the contents of the
     * lists they hold, as they are now.
     */
    @SuppressWarnings("unchecked")
    private Runnable snapshot() {
        Map<Class<?>, List<RealmModel>> members = new LinkedHashMap<>();
        Map<Object, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
            members.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmModel object : entry.getValue()) {
                Field[] fields = fields(object.getClass());
                Object[] fieldValues = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    fieldValues[i] = get(fields[i], object);
                    if (fieldValues[i] instanceof RealmList) {
                        values.put(fieldValues[i], ((RealmList<?>) fieldValues[i]).toArray());
                    }
                }
                values.put(object, fieldValues);
            }
        }
        return () -> {
            objects = members;
            values.forEach((holder, saved) -> {
                if (holder instanceof RealmList) {
                    RealmList<Object> list = (RealmList<Object>) holder;
                    list.clear();
                    Collections.addAll(list, saved);
                } else {
                    Field[] fields = fields(holder.getClass());
                    for (int i = 0; i < fields.length; i++) {
                        set(fields[i], holder, saved[i]);
                    }
                }
            });
        };
    }

    private void load(RealmMigration migration) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject classes = root.getJSONObject("classes");
            long storedVersion = root.optLong("schemaVersion");
            boolean migrate = storedVersion < schemaVersion && migration != null;
            if (migrate) {
                migration.migrate(new DynamicRealm(classes), storedVersion, schemaVersion);
            }
            // All objects exist before any field is set, so links can point at any of them.
            Map<Class<?>, JSONArray> rows = new LinkedHashMap<>();
            for (Iterator<String> names = classes.keys(); names.hasNext(); ) {
                String name = names.next();
                Class<? extends RealmModel> clazz = Class.forName(name).asSubclass(RealmModel.class);
                JSONArray array = classes.getJSONArray(name);
                List<RealmModel> members = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    members.add(newInstance(clazz));
                }
                objects.put(clazz, members);
                rows.put(clazz, array);
            }
            for (Map.Entry<Class<?>, JSONArray> entry : rows.entrySet()) {
                List<RealmModel> members = objects.get(entry.getKey());
                for (int i = 0; i < members.size(); i++) {
                    JSONObject row = entry.getValue().getJSONObject(i);
                    for (Field field : fields(entry.getKey())) {
                        String name = field.getName();
                        if (!row.has(name)) {
                            continue;
                        }
                        Object value = row.isNull(name) ? null : fromJson(field, row.get(name));
                        if (value != null || !field.getType().isPrimitive()) {
                            set(field, members.get(i), value);
                        }
                    }
                }
            }
            if (migrate) {
                save();
            }
        } catch (IOException | JSONException | ClassNotFoundException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    private Object fromJson(Field field, Object value) throws JSONException {
        Class<?> type = field.getType();
        if (RealmModel.class.isAssignableFrom(type)) {
            return objects.get(type).get(((Number) value).intValue());
        }
        if (type == RealmList.class) {
            Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray indexes = (JSONArray) value;
            RealmList<RealmModel> list = new RealmList<>();
            for (int i = 0; i < indexes.length(); i++) {
                list.add(objects.get(itemType).get(indexes.getInt(i)));
            }
            return list;
        }
        // A migration may set an Integer on a long field, and JSON reads small longs as Integer.
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private void save() {
        try {
            JSONObject classes = new JSONObject();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmModel object : entry.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(entry.getKey())) {
                        row.put(field.getName(), toJson(get(field, object)));
                    }
                    rows.put(row);
                }
                classes.put(entry.getKey().getName(), rows);
            }
            JSONObject root = new JSONObject().put("schemaVersion", schemaVersion).put("classes", classes);
            Files.createDirectories(file.toPath().getParent());
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    private Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof RealmModel) {
            return objects.get(value.getClass()).indexOf(value);
        }
        if (value instanceof RealmList) {
            JSONArray indexes = new JSONArray();
            for (Object item : (RealmList<?>) value) {
                indexes.put(objects.get(item.getClass()).indexOf(item));
            }
            return indexes;
        }
        return value;
    }

    private <E extends RealmModel> E newInstance(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            ((RealmObject) object).realm = this;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    private static Field[] fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            return result.toArray(new Field[0]);
        });
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
