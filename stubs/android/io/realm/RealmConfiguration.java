// Stand-in for io.realm.RealmConfiguration (Realm Java): the schema version and the migration of
// the default store, whose file in the app's files dir holds the schema version on disk.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(File file, long schemaVersion, RealmMigration migration) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), "default.realm"), schemaVersion, migration);
        }
    }
}
