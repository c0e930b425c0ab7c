/*
 * Checks that DataManager, opening the Realm with a raised schema version and
 * NuclearMigrationRules, clears the app's stored data. That data is a Realm object, the user id
 * kept by UserManager and a file in the files directory.
 */
package com.renlenor.mybuilder.data.database;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.data.managers.DataManager;
import com.renlenor.mybuilder.data.managers.UserManager;
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryRealm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NuclearMigrationRulesTest {

    @Test
    public void aHigherSchemaVersionWipesTheAppDataAtStart() throws Exception {
        App.getDataManager().addObject(new AllowanceSummaryRealm("summary", 4));
        UserManager.setUserId("42");
        File file = new File(App.getInstance().getFilesDir(), "metadata.json");
        Files.write(file.toPath(), "{}".getBytes());

        // Recreating DataManager at the unchanged schema version keeps all three, so the wipe is
        // tied to the version change alone.
        new DataManager();
        assertEquals("42", UserManager.getUserId());
        assertEquals(1, App.getDataManager().getAll(AllowanceSummaryRealm.class).size());

        // The next release raises App's schema version.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(2).migration(new NuclearMigrationRules()).build());
        // With the raised schema version the migration runs, and the Realm rows, the stored user
        // id and metadata.json are all gone afterwards.
        new DataManager();
        assertNull(UserManager.getUserId());
        assertTrue(App.getDataManager().getAll(AllowanceSummaryRealm.class).isEmpty());
        assertFalse(file.exists());
    }
}
