// Stand-in for Realm's RealmQuery: the served Realm AAR holds only native libraries built for
// Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from a
// Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are checked against the fields of the stored objects each time it is evaluated.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(object -> Objects.equals(Realm.read(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        conditions.add(object -> Realm.read(object, fieldName) != null);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(object);
            }
        }
        return found;
    }
}
