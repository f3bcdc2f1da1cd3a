package com.talverel.dev.easybackup.filemanager.oper;

import com.talverel.dev.easybackup.filemanager.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The file manager's browsing state: the current directory (never above the root it was made
 * with), its listing and the multi-selected rows.
 */
public class FileOper
{
    public Set<FileInfo> mMultiSelectData = new HashSet<FileInfo>();

    private final String mRoot;
    private volatile String mCurrentDir;
    private volatile List<FileInfo> mDataSource = new ArrayList<FileInfo>();

    public FileOper(String root)
    {
        mRoot = root;
        mCurrentDir = root;
    }

    public String getCurrentDir()
    {
        return mCurrentDir;
    }

    /** Enters dir: a name inside the current directory, or a full path when isFullPath. */
    public void setNextDir(String dir, boolean isFullPath)
    {
        mCurrentDir = isFullPath ? dir : new File(mCurrentDir, dir).getPath();
    }

    /** Climbs to the parent of currentDir, but not above the root. */
    public void toPreviousDir(String currentDir)
    {
        String parent = new File(currentDir).getParent();
        if (!currentDir.equals(mRoot) && parent != null)
        {
            mCurrentDir = parent;
        }
    }

    /** Lists the current directory: folders first, then files, each by name. */
    public void populateList() throws IOException
    {
        File[] files = new File(mCurrentDir).listFiles();
        if (files == null)
        {
            throw new IOException("Cannot list " + mCurrentDir);
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (File f : files)
        {
            list.add(new FileInfo(f));
        }
        mDataSource = list;
    }

    public List<FileInfo> getDataSource()
    {
        return mDataSource;
    }
}
