/*
 * Stand-in for the contacts provider (authority "com.android.contacts") of the Contacts app, a
 * host program that a run under Robolectric does not have. A run registers it with
 * Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY) and gives it
 * rows with add(); it answers a picked contact's uri with its _id and display_name, and the
 * phone table with the numbers of the contact_id that the selection asks for.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsStub extends ContentProvider {

    /** Rows of {contact id, display name}. */
    private final List<String[]> contacts = new ArrayList<>();
    /** Rows of {contact id, number}. */
    private final List<String[]> phones = new ArrayList<>();

    /** Adds a contact with its numbers and returns the uri that the picker hands back for it. */
    public Uri add(String name, String... numbers) {
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new String[]{id, name});
        for (String number : numbers) {
            phones.add(new String[]{id, number});
        }
        return Uri.withAppendedPath(Contacts.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
            // the only selection asked for is Phone.CONTACT_ID + "=?"
            return rows(new String[]{Phone.CONTACT_ID, Phone.NUMBER}, phones,
                    selectionArgs == null ? null : selectionArgs[0]);
        }
        return rows(new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, contacts, uri.getLastPathSegment());
    }

    private static Cursor rows(String[] columns, List<String[]> table, String id) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : table) {
            if (id == null || row[0].equals(id)) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
