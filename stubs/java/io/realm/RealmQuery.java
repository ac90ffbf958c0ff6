/* Stand-in for Realm's RealmQuery: the objects of one class, filtered by field values (see Realm). */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final List<E> matches;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        // A snapshot taken now, unlike Realm's live results; later writes stay unseen.
        this.matches = realm.all(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            Object fieldValue = Realm.fieldValue(object, fieldName);
            if (value == null ? fieldValue == null : fieldValue != null && ((Number) fieldValue).longValue() == value) {
                kept.add(object);
            }
        }
        matches.retainAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches);
    }
}
