package com.talverel.dev.easybackup.calllog.parser;

import com.talverel.dev.easybackup.R;

import java.io.File;

/** Tells a backup file's type from its name, &lt;Type&gt;_export_&lt;millis&gt;.xml or .vcf. */
public class SimpleParser {
    /** Name prefixes; the first three are the Exporter ids. */
    public static final String[] TYPES = {"CallLog", "Playlist", "Dictionary", "Sms", "Contacts"};
    private static final int[] NAMES = {R.string.backup_type_calllog, R.string.backup_type_playlists,
            R.string.backup_type_dictionary, R.string.backup_type_sms, R.string.backup_type_contacts};

    /** Index in TYPES of the file's type, -1 when the name shows none. */
    static int getType(String fileName) {
        String name = new File(fileName).getName();
        for (int i = 0; i < TYPES.length; i++) {
            if (name.startsWith(TYPES[i] + "_export_")) return i;
        }
        return -1;
    }

    /** The R.string id naming the file's backup type; app_name for an unknown file. */
    public static int getTranslatedParserName(String fileName) {
        int type = getType(fileName);
        return type < 0 ? R.string.app_name : NAMES[type];
    }
}
