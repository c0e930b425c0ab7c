package com.renlenor.mybuilder.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlenor.mybuilder.data.remote.ContactDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts database: one merged_contacts table, a row per contact keyed by its API id in _id.
 * One helper serves the whole app; init binds it to the application.
 */
public class ContactsDbHelper extends SQLiteOpenHelper {

    private static ContactsDbHelper sInstance;

    private final Context mContext;

    private ContactsDbHelper(Context context) {
        super(context, "contacts.db", null, 1);
        mContext = context;
    }

    public static synchronized void init(Context context) {
        if (context == null) return;
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new ContactsDbHelper(application);
        }
    }

    public static ContactsDbHelper getDatabase() {
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE merged_contacts (_id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, "
                + "email TEXT, emails TEXT, phones TEXT, address TEXT, city TEXT, state TEXT, zip TEXT, "
                + "country TEXT, addresses TEXT, address_verified TEXT, photo_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored contact with this _id, or null when there is none (or no id).
     */
    public static ContactDetail getContactById(String id) {
        if (id == null) return null;
        try (Cursor cursor = sInstance.getReadableDatabase().query("merged_contacts", null, "_id = ?",
                new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? ContactDetail.fromCursor(cursor) : null;
        }
    }

    /**
     * Inserts the contact, or replaces the stored row with its _id.
     */
    public static void saveContact(ContactDetail contact) {
        sInstance.getWritableDatabase().insertWithOnConflict("merged_contacts", null,
                contact.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored contacts whose name or main email contains the text (all of them for an empty
     * text), ordered by name.
     */
    public static List<ContactDetail> searchContacts(String text) {
        String like = "%" + text + "%";
        List<ContactDetail> contacts = new ArrayList<>();
        try (Cursor cursor = sInstance.getReadableDatabase().query("merged_contacts", null,
                "IFNULL(first_name, '') || ' ' || IFNULL(last_name, '') LIKE ? OR email LIKE ?",
                new String[]{like, like}, null, null, "first_name COLLATE NOCASE, last_name COLLATE NOCASE")) {
            while (cursor.moveToNext()) {
                contacts.add(ContactDetail.fromCursor(cursor));
            }
        }
        return contacts;
    }
}
