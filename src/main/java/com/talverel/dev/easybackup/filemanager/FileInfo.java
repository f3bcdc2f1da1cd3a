/*
 * Turns a java.io.File into the fixed text one list row shows: its name, its last-modified time as
 * "yyyy-MM-dd HH:mm" in the US locale and default time zone, a size string and a Type. A
 * directory's size string is its entry count, and its type tells empty from non-empty. A file's
 * size comes from HomeStorageActivity.Size_Converter and its type from the extension table in
 * typeOf. Everything is computed once in the constructor and the getters only return it, so a
 * FileInfo does not follow later changes to the file.
 */
package com.talverel.dev.easybackup.filemanager;

import com.talverel.dev.easybackup.HomeStorageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the file manager's list: a file or folder's name, type (from its extension),
 * size text (a folder's entry count, a file's size) and last-modified time.
 */
public class FileInfo
{
    /**
     * FOLDER and FOLDER_FULL are set only for directories, by their entry count; every other value
     * comes from typeOf, with DEFAULT for extensions it does not know.
     */
    public enum Type
    {
        FOLDER, FOLDER_FULL, CONFIG, DEFAULT, TEXT, WORD, EXCEL, PDF, PPT, IMAGE, MUSIC, VIDEO, HTML, XML, APK, JAR, ZIP, TAR
    }

    private final String mName, mSize, mTime;
    private final Type mType;

    public FileInfo(File file)
    {
        mName = file.getName();
        // File.lastModified() returns 0 when the file is missing or cannot be read, which formats
        // as the epoch.
        mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
        if (file.isDirectory())
        {
            String[] entries = file.list();
            // list() returns null when the directory cannot be read; that counts as 0 entries, so
            // such a folder shows size "0" and type FOLDER.
            int count = entries == null ? 0 : entries.length;
            mSize = String.valueOf(count);
            mType = count > 0 ? Type.FOLDER_FULL : Type.FOLDER;
        }
        else
        {
            mSize = HomeStorageActivity.Size_Converter(file.length());
            mType = typeOf(mName);
        }
    }

    /** The type a file name's extension stands for; DEFAULT when unknown or missing. */
    public static Type typeOf(String name)
    {
        // Only the text after the last dot counts, lower-cased: "a.Backup.JPG" gives "jpg" and so
        // IMAGE, while "notes." gives "" and a name with no dot switches on "", and both of those
        // fall to DEFAULT.
        int dot = name.lastIndexOf('.');
        switch (dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US))
        {
            case "ini": case "cfg": case "conf": case "prop": return Type.CONFIG;
            case "txt": case "log": return Type.TEXT;
            case "doc": case "docx": case "rtf": return Type.WORD;
            case "xls": case "xlsx": case "csv": return Type.EXCEL;
            case "pdf": return Type.PDF;
            case "ppt": case "pptx": return Type.PPT;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": return Type.IMAGE;
            case "mp3": case "wav": case "ogg": case "m4a": case "aac": case "flac": case "amr": return Type.MUSIC;
            case "mp4": case "3gp": case "mkv": case "avi": case "webm": return Type.VIDEO;
            case "htm": case "html": return Type.HTML;
            case "xml": return Type.XML;
            case "apk": return Type.APK;
            case "jar": return Type.JAR;
            case "zip": case "rar": case "7z": return Type.ZIP;
            case "tar": case "gz": case "tgz": return Type.TAR;
            default: return Type.DEFAULT;
        }
    }

    public String getFileName()
    {
        return mName;
    }

    public Type getFileType()
    {
        return mType;
    }

    public String getFileSize()
    {
        return mSize;
    }

    public String getFileTime()
    {
        return mTime;
    }
}
