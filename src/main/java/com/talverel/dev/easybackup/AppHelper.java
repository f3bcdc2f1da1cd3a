package com.talverel.dev.easybackup;

import android.content.Context;

import java.io.File;

/**
 * Values shared by the screens: where the backups go and which root the file manager opens.
 */
public class AppHelper {

    /** Storage root holding the app folder; MainBackupActivity sets it at start. */
    public static String STORAGE_LOCATION;
    /** Default backup folder of the screen that was created last, ending with "/". */
    public static String STANDARD_DIRNAME;
    /** Backup folder the export and restore lists work on. */
    public static File DIR;
    /** Path of the most recent SMS export. */
    public static String Final_STORAGE_FILE;
    /** Root the file manager opens: 0 primary storage, 1 removable card, 2 downloads. */
    public static int Internal_Click;

    /**
     * Shows a toast of the given type: 2 success, 3 error; 4 (not found) and anything else as info.
     */
    public static void ShowToast(Context context, String text, int type) {
        switch (type) {
            case 2:
                JVRClass.ShowSuccessToast(context, text);
                break;
            case 3:
                JVRClass.ShowErrorToast(context, text);
                break;
            default:
                JVRClass.ShowInfoToast(context, text);
        }
    }
}
