// Stand-in for io.realm.RealmList (Realm Java): an unmanaged list is a plain list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
