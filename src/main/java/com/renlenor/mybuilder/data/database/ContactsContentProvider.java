/*
 * Exposes the merged_contacts table of the ContactsDbHelper database through content URIs under
 * the renlenor.monat authority. URI_MATCHER maps each URI either to the whole table or to one row
 * by numeric id, reached as people/<id> or people/local/<id>. For a single row, query, update and
 * delete add that id to the caller's selection. insert and bulkInsert accept only the whole-table
 * URI. When a context is present, each write notifies the content resolver, and query cursors
 * watch their URI, so open cursors learn of changes made through this provider.
 */
package com.renlenor.mybuilder.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Easier handling of local and synced device contacts queries via persistent ContentProvider
 * instance.
 */
public class ContactsContentProvider extends ContentProvider {

    /**
     * getType gives this item type for people/<id>, but returns null for the local-id form, which
     * falls through to default.
     */
    private static final String PEOPLE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renlenor.monat.people";
    private static final String AUTHORITY = "renlenor.monat";
    private static final String PEOPLE_PATH = "people";
    private static final String LOCAL_PATH = "local";
    private static final String PEOPLE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renlenor.monat.people";
    /**
     * These are the match codes; UriMatcher.NO_MATCH (-1) marks any other URI, and the switches
     * send it to default.
     */
    private static final int URI_PEOPLE = 1;
    private static final int URI_PEOPLE_ID = 2;
    private static final int URI_PEOPLE_LOCAL_ID = 3;
    public static final Uri PEOPLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PEOPLE_PATH);
    public static final Uri PEOPLE_LOCAL_CONTENT_URI = Uri.withAppendedPath(PEOPLE_CONTENT_URI, LOCAL_PATH);
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PEOPLE_PATH, URI_PEOPLE);
        // "#" matches digits only, so people/42 matches but people/abc does not, and "local" never
        // clashes with an id. This keeps the last path segment numeric when it is pasted into SQL
        // below.
        URI_MATCHER.addURI(AUTHORITY, PEOPLE_PATH + "/#", URI_PEOPLE_ID);
        URI_MATCHER.addURI(AUTHORITY, PEOPLE_PATH + "/" + LOCAL_PATH + "/#", URI_PEOPLE_LOCAL_ID);
    }

    /**
     * Set only in onCreate; every other method relies on onCreate having run first.
     */
    private ContactsDbHelper mDatabase;

    @Override
    public boolean onCreate() {
        // Calls init with the provider's context before fetching the helper; returning true
        // reports that the provider loaded.
        ContactsDbHelper.init(getContext());
        mDatabase = ContactsDbHelper.getDatabase();
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_PEOPLE:
                return PEOPLE_CONTENT_TYPE;
            case URI_PEOPLE_ID:
                return PEOPLE_CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != URI_PEOPLE) {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // With CONFLICT_REPLACE, a row with a clashing key is removed and the new values are
        // written, so insert also overwrites. On failure SQLite returns -1, and the returned URI
        // then ends in /-1.
        long id = mDatabase.getWritableDatabase().insertWithOnConflict("merged_contacts",
                null, values, SQLiteDatabase.CONFLICT_REPLACE);

        Uri descriptor = ContentUris.withAppendedId(PEOPLE_CONTENT_URI, id);

        if (getContext() != null) {
            // Notifies the new row's URI; cursors that watch PEOPLE_CONTENT_URI hear it too, since
            // setNotificationUri also listens for descendant URIs.
            getContext().getContentResolver().notifyChange(descriptor, null);
        }
        return descriptor;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case URI_PEOPLE:
                int count = 0;

                // The whole batch runs in one transaction: an exception skips
                // setTransactionSuccessful, so endTransaction rolls back every row.
                db.beginTransaction();
                try {
                    for (ContentValues contentValues : values) {
                        long id = db.insertWithOnConflict("merged_contacts", null,
                                contentValues, SQLiteDatabase.CONFLICT_IGNORE);

                        // Row already exists: update it instead
                        if (id == -1) {
                            String stringId = contentValues.getAsString("_id");
                            // From here on, id holds the number of rows updated, matched by the
                            // values' _id, not a row id.
                            id = db.update("merged_contacts", contentValues,
                                    "_id = ?", new String[] { stringId });
                        }

                        if (id != -1) {
                            count++;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
        }

        // Any other URI goes to the default bulkInsert, which calls insert once per value. insert
        // throws for anything but URI_PEOPLE, so people/5 fails on its first value.
        return super.bulkInsert(uri, values);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        final String table = "merged_contacts";

        switch (URI_MATCHER.match(uri)) {
            case URI_PEOPLE:
                break;
            case URI_PEOPLE_ID:
            case URI_PEOPLE_LOCAL_ID:
                // The numeric id from the URI is ANDed with any caller selection, which is wrapped
                // in parentheses so that an OR inside it cannot reach other rows. Both are still
                // bound against the same selectionArgs.
                String contactId = uri.getLastPathSegment();
                // For URI people/42 with selection "name = ?", this gives "(name = ?) AND _id =
                // 42"; with no selection it gives just "_id = 42".
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + contactId;
                } else {
                    selection = "(" + selection + ") AND _id = " + contactId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the request URI, so a notifyChange on that URI or on its descendants
        // signals the cursor's observers.
        if (getContext() != null && c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        final String table = "merged_contacts";

        switch (URI_MATCHER.match(uri)) {
            case URI_PEOPLE:
                break;
            case URI_PEOPLE_ID:
            case URI_PEOPLE_LOCAL_ID:
                String contactId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + contactId;
                } else {
                    selection = "(" + selection + ") AND _id = " + contactId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        // With CONFLICT_IGNORE, a row whose new values break a constraint is skipped and the rest
        // of the update goes on; only the changed rows are counted.
        int updated = db.updateWithOnConflict(table, values, selection, selectionArgs,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final String table = "merged_contacts";

        switch (URI_MATCHER.match(uri)) {
            case URI_PEOPLE:
                break;
            case URI_PEOPLE_ID:
            case URI_PEOPLE_LOCAL_ID:
                String contactId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + contactId;
                } else {
                    // The caller's selection is wrapped in parentheses, so an OR inside it
                    // cannot widen the delete past the given _id.
                    selection = "(" + selection + ") AND _id = " + contactId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        // For people with a null or empty selection there is no WHERE clause, so every row is
        // removed; the result is the number of rows deleted.
        int deleted = db.delete(table, selection, selectionArgs);
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deleted;
    }
}
