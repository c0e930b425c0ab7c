// Stand-in for io.realm.DynamicRealm (Realm Java): handed to RealmMigration.migrate; no member of
// it is used.
package io.realm;

public final class DynamicRealm {
    DynamicRealm() {
    }
}
