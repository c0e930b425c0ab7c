package com.renlenor.mybuilder.data.database;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.utils.Utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Any schema version change deletes all local app data, so nothing stored locally survives an
 * upgrade.
 */
public class NuclearMigrationRules implements RealmMigration {

    @Override
    public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
        // Nuclear option: instead of migrating the schema, wipe the local app data
        Utils.deleteAppData(App.getInstance());
    }
}
