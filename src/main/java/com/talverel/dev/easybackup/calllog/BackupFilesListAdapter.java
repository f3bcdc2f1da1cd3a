/*
 * Shows call-log backups (".xml" files whose names contain "_export_") from AppHelper.DIR as an
 * expandable list, with one group per local calendar day and one child per file. reset rebuilds
 * the parallel dates vector and data map from disk in timestamp order. add and remove keep both
 * containers in step and drop a day once it is empty. Grouping uses the timestamp in the file
 * name, while child rows read a count and a date from the first 100 characters of the file. add
 * with useCycle deletes older backups of the same parser type beyond the "cyclecount" preference,
 * both from the list and from storage.
 */
package com.talverel.dev.easybackup.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.R;
import com.talverel.dev.easybackup.calllog.parser.SimpleParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class BackupFilesListAdapter extends BaseExpandableListAdapter {
    private static final String DASH = " - ";
    private static final String BRACKED = " (";
    /**
     * Each day's files are kept in the order they were added, keyed by the same Date values that
     * dates holds.
     */
    private Map<Date, Vector<File>> data;
    private SharedPreferences preferences;
    private LayoutInflater layoutInflater;
    private Resources resources;
    /**
     * Group position i is dates.get(i); reset appends days in ascending order.
     */
    private Vector<Date> dates;
    private Context context;
    /**
     * Set to UTC in the constructor to match the day keys; timeFormat stays in the device zone.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private DateFormat timeFormat = DateFormat.getTimeInstance();

    /**
     * Loads the list at once with reset(false); no notification is needed, since nothing can
     * observe the adapter yet.
     */
    public BackupFilesListAdapter(Context context, SharedPreferences preferences) {
        super();
        this.context = context;
        this.preferences = preferences;
        resources = context.getResources();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // the day keys are the local days at 0:00 UTC
        reset(false);
    }

    public BackupFilesListAdapter(SharedPreferences preferences, String param) {
    }

    /**
     * Rebuilds the list from disk and notifies observers.
     */
    public void reset() {
        reset(true);
    }

    private void reset(boolean notify) {
        // reset dates
        if (dates == null) {
            // The containers are created on the first call and only cleared on later calls.
            dates = new Vector<>();
        } else {
            dates.clear();
        }
        // reset data
        if (data == null) {
            data = new HashMap<>();
        } else {
            data.clear();
        }

        // read from filesystem
        File[] files = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        // A null result from listFiles (directory not listable) leaves the list empty, the same as
        // finding no files.
        if (files != null && files.length > 0) {
            // sort the files by timestamp to insert in the right placec
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(getFileDate(f1), getFileDate(f2));
                }
            });

            // With the files in ascending order, each day's files are oldest first and new days
            // land at the end of dates.
            for (File file : files) {
                add(file, false); // no cycling computing (limits)
            }
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }
    @Override
    public File getChild(int groupPosition, int childPosition) {
        // Looks up the day by position in dates, then the file within that day; out-of-range
        // positions throw.
        return data.get(dates.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is passed in; otherwise it inflates list_item.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = infalter.inflate(R.layout.list_item, null);
        }

        File file = getChild(groupPosition, childPosition);
        // This stays the shown time only if reading or parsing below throws before millis is
        // reassigned.
        long millis = file.lastModified();

        String filename = file.toString();
        TextView text2 = (TextView) rowView.findViewById(R.id.text2);
        TextView text1 = (TextView) rowView.findViewById(R.id.text1);
        // A value of -1 means the count is unknown; it becomes the row's tag.
        int countCalls = -1;
        // Shows the bare path first, so the row keeps it if the header cannot be read.
        text2.setText(filename);
        try {
            // read from file
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            // Only the first 100 characters are examined, and a single read may return fewer
            // characters.
            char[] buffer = new char[100];
            isr.read(buffer);
            isr.close();
            String header = new String(buffer);
            int pos = header.indexOf("count=\"");
            // A match at index 0 is ignored because pos must be greater than 0.
            if (pos > 0) {
                int startPos = pos + "count=\"".length();
                int endPos = header.indexOf('\"', startPos + 1);

                // With count="7" in the header, the substring between the quotes parses to 7,
                // which then selects the plural form and fills in its number.
                countCalls = Integer.parseInt(header.substring(startPos, endPos));
                // override
                text2.setText(new StringBuilder(resources.getQuantityString(R.plurals.listentry_items, countCalls, countCalls)).append(' ').append(filename));
            }
            pos = header.indexOf("date=\"");
            // The date attribute is used directly as epoch milliseconds.
            if (pos > 0) {
                int startPos = pos + "date=\"".length();
                int endPos = header.indexOf('\"', startPos + 1);
                millis = Long.parseLong(header.substring(startPos, endPos));
            } else { // old-fashion style
                // The fallback reads the text between the last '_' and the last ".xml", so
                // "a_export_86400000.xml" gives 86400000.
                millis = Long.parseLong(filename.substring(filename.lastIndexOf('_') + 1, filename.lastIndexOf(".xml")));
            }
        } catch (Exception e) {

        }
        // UTC will be automatically transfomed to phone timezone
        rowView.setTag(countCalls);
        // Appends the string resource that SimpleParser returns for this file name after the time
        // and a dash.
        text1.setText(new StringBuilder(timeFormat.format(new Date(millis))).append(DASH).append(context.getString(SimpleParser.getTranslatedParserName(filename))));
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegates to getChildren, so a stale group position throws.
        return getChildren(groupPosition).size();
    }

    @Override
    public Date getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Equals dates.size() while both containers are updated together.
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_group, null);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.lblListHeader);
        if (isExpanded) {
            textView.setText(dateFormat.format(getGroup(groupPosition)));
        } else {
            // A collapsed group adds its child count in brackets after the date.
            textView.setText(new StringBuilder(dateFormat.format(getGroup(groupPosition))).append(BRACKED).append(getChildrenCount(groupPosition)).append(')'));
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Adds the file to its local day, creating the day at the end of dates if needed; useCycle
     * then trims older same-type backups and notifies.
     */
    public void add(File child, boolean useCycle) {
        long millis = getFileDate(child); // in UTC

        // adding millisecond correction for timezone
        millis += TimeZone.getDefault().getOffset(millis);
        // now truncate the millis to get date without time
        millis = millis - (millis % (24 * 60 * 60 * 1000));
        // At UTC+2, the timestamp 82800000 becomes 90000000 and truncates to 86400000, which the
        // UTC dateFormat shows as the local date, the second day.
        Date date = new Date(millis);
        Vector<File> rows;
        // contains matches Dates with equal millisecond values.
        if (!dates.contains(date)) {
            dates.add(date);
            rows = new Vector<>();
            rows.add(child);
            data.put(date, rows);
        } else {
            rows = data.get(date);
            rows.add(child);
        }
        // recalculating max cycles
        if (useCycle) {
            // A non-numeric preference value makes parseInt throw out of add; a value of 0 or less
            // disables trimming.
            int limit = Integer.parseInt(preferences.getString("cyclecount", "0"));
            if (limit > 0) { // positive only
                File file;
                // The new file is kept uncounted, and each older same-type file lowers the count;
                // from the limit-th one on, files are deleted, so at most limit remain.
                int countTotal = limit;
                int type = SimpleParser.getTranslatedParserName(child.toString());
                // Starting at size() - 2 skips the file just added; iterating backwards keeps
                // indices valid after removals.
                for (int i = rows.size() - 2; i > -1; i--) { // starting from previous
                    if (type == SimpleParser.getTranslatedParserName(rows.get(i).toString())) {
                        countTotal--;
                        if (countTotal < 1) {
                            file = rows.remove(i);
                            // Removes the file from storage as well as from the list; the result
                            // of delete is not checked.
                            file.delete();
                        }
                    }
                }
                // Then walks earlier days newest first, treating the last entry of dates as the
                // new file's day.
                for (int i = dates.size() - 2; i > -1; i--) {
                    Vector<File> day = data.get(dates.get(i));
                    for (int j = day.size() - 1; j > -1; j--) {
                        if (type == SimpleParser.getTranslatedParserName(day.get(j).toString())) {
                            countTotal--;
                            if (countTotal < 1) {
                                file = day.remove(j);
                                file.delete();
                            }
                        }
                    }
                    // Drops days that trimming emptied; the smaller indices still to be visited
                    // are unaffected.
                    if (day.size() == 0) {
                        data.remove(dates.get(i));
                        dates.remove(i);
                    }
                }
            }
            // Only this path notifies; reset passes false and notifies on its own.
            notifyDataSetChanged();
        }
    }

    public void add(File child) {
        add(child, true);
    }

    public void remove(File file) {
        remove(file, true); // refresh view by default
    }

    public void remove(File file, boolean refresh) {
        // Must compute the day key exactly as add does, or the file would be looked up under the
        // wrong day.
        long millis = getFileDate(file); // in UTC

        // adding millisecond correction for timezone
        millis += TimeZone.getDefault().getOffset(millis);
        // now truncate the millis to get date without time
        millis = millis - (millis % (24 * 60 * 60 * 1000));
        Date date = new Date(millis);
        Vector<File> rows = data.get(date);
        // Does nothing and sends no notification when the file is not found in its day.
        if (rows != null && rows.remove(file)) {
            if (rows.size() == 0) { // check for empty day
                data.remove(date);
                // Removes the equal Date value, not an index.
                dates.remove(date);
            }
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public Vector<File> getChildren(int groupPosition) {
        // Returns the live vector, so edits to it change the adapter's data.
        return data.get(dates.get(groupPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * remove selected operations
     *
     * @param list selected operations to remove (complete or partial)
     */
    public void remove(Vector<File> list) {
        for (File file : list) {
            // Notification is deferred until the whole batch is removed.
            remove(file, false);
        }
        notifyDataSetChanged();
    }

    private static final class BackupFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // The name must end in ".xml" and contain "_export_" after at least one leading
            // character.
            return filename.endsWith(".xml") && filename.indexOf("_export_") > 0;
        }

    } // internal class filter

    /**
     * Reads the text between the last '_' and the first ".xml"; any parse failure gives 0, so such
     * files sort first and share one day key.
     */
    private static long getFileDate(File f) {
        try {
            String filename = f.toString();
            return Long.parseLong(filename.substring(filename.lastIndexOf('_') + 1, filename.indexOf(".xml")));
        } catch (Exception e) {
            return 0;
        }
    }
}
