/*
 * Serves contacts from in-memory tables, unlike the device's contacts provider. Lookup keys are
 * "lk" followed by the row id. Any URI other than Phone.CONTENT_URI reads the contacts view.
 * Insert and update always throw, and getType gives null where the device provider returns MIME
 * types.
 */
package com.talverel.dev.easybackup.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device's contacts provider (host side, authority com.android.contacts):
 * contacts with a name and phone numbers in an in-memory SQLite database; queries of
 * Contacts.CONTENT_URI and Phone.CONTENT_URI, a contact's vCard, delete by lookup key.
 */
public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;
    /** Lookup keys whose vCard fails to open. */
    public final Set<String> unreadable = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, 'lk' || _id AS lookup, display_name FROM people");
        db.execSQL("CREATE VIEW phone_view AS SELECT p._id, contact_id, lookup, display_name, data1"
                + " FROM phones p JOIN contacts c ON c._id = contact_id");
        return true;
    }

    /** Adds a contact with its phone numbers and returns its lookup key. */
    public String add(String name, String... numbers) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        long id = db.insert("people", null, v);
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put("contact_id", id);
            p.put("data1", number);
            db.insert("phones", null, p);
        }
        return "lk" + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(uri.equals(Phone.CONTENT_URI) ? "phone_view" : "contacts",
                projection, selection, args, null, null, sortOrder);
    }

    /** Contacts.CONTENT_LOOKUP_URI/<lookup key>: deletes that contact with its numbers. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Takes the lookup key from the third path segment and ignores the selection and args.
        String[] key = {uri.getPathSegments().get(2)};
        db.delete("phones", "contact_id IN (SELECT _id FROM contacts WHERE lookup = ?)", key);
        return db.delete("people", "_id IN (SELECT _id FROM contacts WHERE lookup = ?)", key);
    }

    /** Contacts.CONTENT_VCARD_URI/<lookup key>: the contact's vCard 2.1. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.rawQuery("SELECT display_name, data1 FROM contacts LEFT JOIN phones"
                + " ON contact_id = contacts._id WHERE lookup = ? ORDER BY phones._id", new String[]{uri.getLastPathSegment()});
        // Keys placed in unreadable fail here even when the contact exists.
        if (!c.moveToFirst() || unreadable.contains(uri.getLastPathSegment())) {
            c.close();
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;")
                .append(c.getString(0)).append(";;;\r\nFN:").append(c.getString(0)).append("\r\n");
        do {
            if (c.getString(1) != null) {
                card.append("TEL;CELL:").append(c.getString(1)).append("\r\n");
            }
        } while (c.moveToNext());
        c.close();
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(card.append("END:VCARD\r\n").toString().getBytes("UTF-8"));
            out.close();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /** Closes the database (tests call it when done). */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
