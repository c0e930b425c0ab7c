// Stand-in for io.realm.RealmObject (Realm Java): a plain superclass with no state, so that Gson
// and @Parcelize see only the model's own fields.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
