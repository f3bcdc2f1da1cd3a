package com.talverel.dev.easybackup.filemanager.util;

import java.io.File;

/** Root check for the file manager. */
public class LinuxShell
{
    /** True only when a su binary is present in one of the usual places. */
    public static boolean isRoot()
    {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"})
        {
            if (new File(dir + "su").exists())
            {
                return true;
            }
        }
        return false;
    }
}
