/*
 * Stand-in for the Realm database (not served here; it needs its own build plugin and native
 * library): a small in-memory replacement. Each configuration name is one store of objects, kept in
 * insertion order for the life of the process and shared by every Realm opened on it. Writes
 * (copyToRealm, delete, RealmResults.clear) must run inside a transaction, as with Realm; queries
 * read fields by name.
 */
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static final Map<String, List<RealmObject>> stores = new HashMap<>();

    private final List<RealmObject> store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(List<RealmObject> store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            List<RealmObject> store = stores.get(configuration.getRealmFileName());
            if (store == null) {
                store = new ArrayList<>();
                stores.put(configuration.getRealmFileName(), store);
            }
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("No write transaction to commit");
        inTransaction = false;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkWrite();
        synchronized (store) {
            store.add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Deletes every object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        synchronized (store) {
            store.removeAll(all(clazz));
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store) {
                if (clazz.isInstance(object)) objects.add(clazz.cast(object));
            }
        }
        return objects;
    }

    void remove(Collection<? extends RealmObject> objects) {
        checkWrite();
        synchronized (store) {
            for (RealmObject object : objects) {
                // Same object, not equal object: each stored object is removed once.
                for (int i = 0; i < store.size(); i++) {
                    if (store.get(i) == object) {
                        store.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    /** The value of a named field of a stored object. */
    static Object fieldValue(Object object, String fieldName) {
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist", e);
        }
    }
}
