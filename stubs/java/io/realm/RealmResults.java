/*
 * Stand-in for Realm's RealmResults: the objects a query found. clear() deletes them from the Realm
 * (inside a transaction); sort orders this list in place.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void clear() {
        realm.remove(objects);
        objects.clear();
    }

    public void sort(final String fieldName, final Sort sortOrder) {
        Collections.sort(objects, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                int order = ((Comparable<Object>) Realm.fieldValue(a, fieldName)).compareTo(Realm.fieldValue(b, fieldName));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
    }
}
