/*
 * Exercises ContactsContentProvider through the application's ContentResolver. It covers insert,
 * query, update, delete and bulk insert on the people list URI, the same operations narrowed by an
 * id URI or a local id URI, and the MIME types and errors for URIs the provider rejects. Each test
 * registers the provider afresh and closes its database afterwards. The names helper reads first
 * names ordered by _id, so the expected strings have a fixed order.
 */
package com.renlenor.mybuilder.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renlenor.mybuilder.data.database.ContactsContentProvider.PEOPLE_CONTENT_URI;
import static com.renlenor.mybuilder.data.database.ContactsContentProvider.PEOPLE_LOCAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** merged_contacts through a ContentResolver: the list URI, the id URI and the local id URI. */
@RunWith(RobolectricTestRunner.class)
public class ContactsContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under the renlenor.monat authority so the resolver calls below
        // reach it.
        Robolectric.setupContentProvider(ContactsContentProvider.class, "renlenor.monat");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // The database is reached through a static getter, so it is closed after every test rather
        // than left open for the next one.
        ContactsDbHelper.getDatabase().close();
    }

    @Test
    public void insertsQueriesUpdatesDeletesAndBulkInserts() {
        // Insert answers with the list URI plus the new row's _id, here 1.
        assertEquals(Uri.withAppendedPath(PEOPLE_CONTENT_URI, "1"), resolver.insert(PEOPLE_CONTENT_URI, contact(1, "Ann")));
        resolver.insert(PEOPLE_CONTENT_URI, contact(2, "Ben"));
        assertEquals("Ann Ben", names(PEOPLE_CONTENT_URI, null));
        assertEquals(1, resolver.update(id(1), contact(1, "Anna"), null, null));
        // Row 2 already exists, yet both values count and Ben becomes Benny: bulk insert
        // overwrites a row with the same _id instead of failing on it.
        assertEquals(2, resolver.bulkInsert(PEOPLE_CONTENT_URI, new ContentValues[]{contact(2, "Benny"), contact(3, "Cy")}));
        assertEquals("Anna Benny Cy", names(PEOPLE_CONTENT_URI, null));
        assertEquals(1, resolver.delete(id(3), null, null));
        // With no selection, deleting on the list URI removes both rows left after row 3 went.
        assertEquals(2, resolver.delete(PEOPLE_CONTENT_URI, null, null));
        assertEquals("", names(PEOPLE_CONTENT_URI, null));
    }

    @Test
    public void anIdUriNarrowsTheCallersSelectionToItsRow() {
        for (int i = 1; i <= 3; i++) resolver.insert(PEOPLE_CONTENT_URI, contact(i, i < 3 ? "Ann" : "Cy"));
        assertEquals("Ann", names(id(2), null));
        assertEquals("Ann", names(Uri.withAppendedPath(PEOPLE_LOCAL_CONTENT_URI, "1"), null));
        // With an id URI the caller's selection is added to the id condition. Row 1 is Ann, so it
        // matches; row 3 is Cy, so the next query returns nothing.
        assertEquals("Ann", names(id(1), "Ann"));
        assertEquals("", names(id(3), "Ann"));
        assertEquals("Ann Ann", names(PEOPLE_CONTENT_URI, "Ann"));

        assertEquals(0, resolver.update(id(3), contact(3, "Dee"), "first_name = ?", new String[]{"Ann"}));
        assertEquals(1, resolver.update(Uri.withAppendedPath(PEOPLE_LOCAL_CONTENT_URI, "3"), contact(3, "Dee"), null, null));
        ContentValues lastName = new ContentValues();
        lastName.put("last_name", "Doe");
        // At this point the rows are 1 Ann, 2 Ann and 3 Dee. The count of 1 needs the caller's OR
        // to stay grouped inside the id condition. Read as _id = 2 AND first_name = Ann OR
        // first_name = Dee, it would also update row 3 and give 2.
        assertEquals(1, resolver.update(id(2), lastName, "first_name = ? OR first_name = ?", new String[]{"Ann", "Dee"}));
        assertEquals(2, resolver.update(PEOPLE_CONTENT_URI, lastName, "first_name = ?", new String[]{"Ann"}));
        assertEquals(3, resolver.update(PEOPLE_CONTENT_URI, lastName, null, null));
        assertEquals(0, resolver.delete(id(1), "first_name = ?", new String[]{"Dee"}));
        // The local id URI narrows like the id URI. Row 1 is still Ann, so one row goes, leaving
        // row 2 for the list delete below.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(PEOPLE_LOCAL_CONTENT_URI, "1"), "first_name = ?", new String[]{"Ann"}));
        assertEquals(1, resolver.delete(PEOPLE_CONTENT_URI, "first_name = ?", new String[]{"Ann"}));
        assertEquals("Dee", names(PEOPLE_CONTENT_URI, null));
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/vnd.renlenor.monat.people", resolver.getType(PEOPLE_CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.renlenor.monat.people", resolver.getType(id(1)));
        // The local id URI works for queries, updates and deletes but reports no MIME type.
        assertNull(resolver.getType(Uri.withAppendedPath(PEOPLE_LOCAL_CONTENT_URI, "1")));
        Uri other = Uri.withAppendedPath(PEOPLE_CONTENT_URI, "x");
        // Insert and bulk insert take only the list URI. An id URI is rejected with
        // IllegalArgumentException, as is a non-numeric path such as x for the other operations.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(id(1), contact(1, "Ann")));
        assertThrows(IllegalArgumentException.class, () -> resolver.bulkInsert(id(1), new ContentValues[]{contact(1, "Ann")}));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, contact(1, "Ann"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }

    private static Uri id(long id) {
        return Uri.withAppendedPath(PEOPLE_CONTENT_URI, String.valueOf(id));
    }

    private static ContentValues contact(long id, String firstName) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("first_name", firstName);
        return values;
    }

    /** The first names of the rows the URI gives (with only those of the first name, when one is given), by _id. */
    private String names(Uri uri, String firstName) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[]{"first_name"}, firstName == null ? null : "first_name = ?",
                firstName == null ? null : new String[]{firstName}, "_id")) {
            while (cursor.moveToNext()) names.append(names.length() > 0 ? " " : "").append(cursor.getString(0));
        }
        return names.toString();
    }
}
