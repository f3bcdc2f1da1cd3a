package com.talverel.dev.easybackup.removeduplicatecontacts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Deletes contacts that repeat an earlier contact's name and phone numbers, keeping the first.
 */
public class RemoveService extends IntentService {

    public RemoveService() {
        super("RemoveService");
    }

    public static Intent createRemoveDuplicateContactsIntent(Context context) {
        return new Intent(context, RemoveService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (c == null) {
            return;
        }
        for (String lookupKey : duplicates(c)) {
            getContentResolver().delete(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey), null, null);
        }
    }

    /**
     * Reads rows of (lookup key, name, number) and closes the cursor. Returns the lookup keys of
     * the contacts whose name and set of numbers (digits and '+' only, so "+1 555-01" equals
     * "+155501") equal those of a contact met before.
     */
    private static List<String> duplicates(Cursor c) {
        Map<String, Set<String>> numbers = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        while (c.moveToNext()) {
            String key = c.getString(0);
            names.put(key, c.getString(1));
            numbers.computeIfAbsent(key, k -> new TreeSet<>()).add(String.valueOf(c.getString(2)).replaceAll("[^0-9+]", ""));
        }
        c.close();
        Set<String> seen = new HashSet<>();
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : numbers.entrySet()) {
            if (!seen.add(names.get(e.getKey()) + "\n" + e.getValue())) {
                result.add(e.getKey());
            }
        }
        return result;
    }
}
