// Stand-in for io.realm.RealmQuery (Realm Java): objects of one class, filtered by equality on one
// field; findAll gives a plain list instead of RealmResults.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matching = new ArrayList<>();
        for (E object : objects) {
            if (Objects.equals(Realm.fieldValue(object, Realm.field(object.getClass(), fieldName)), value)) {
                matching.add(object);
            }
        }
        return new RealmQuery<>(matching);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    public List<E> findAll() {
        return objects;
    }
}
