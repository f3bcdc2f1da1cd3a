/*
 * Shows contact backups (".vcf" files whose names contain "_export_") from AppHelper.DIR as an
 * expandable list, with one group per local calendar day and one child per file. reset rebuilds
 * the dates vector and the data map from disk in timestamp order. add and remove keep the two
 * containers in step and drop a day once its vector is empty. The timestamp used for grouping
 * comes from the file name, while each child row reads the file's first 100 characters for a count
 * and a date. add with recompute also applies the "cyclecount" preference by deleting older
 * backups of the same parser type from the list and from storage.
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

public class BackupContactListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Group position i in the list is dates.get(i); reset appends days in ascending order because
     * the files are sorted first.
     */
    private Vector<Date> dates; // contains date of the backups. Timezone UTC. Day guarantied
    /**
     * Each day's files are kept in the order they were added; lookups match the keys in dates by
     * Date.equals, that is, by equal millisecond values.
     */
    private Map<Date, Vector<File>> data; // date of the backups and vector of filenames
    /**
     * The constructor switches this format to UTC; timeFormat keeps the device's default zone, so
     * child rows show local clock times.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private DateFormat timeFormat = DateFormat.getTimeInstance();
    private LayoutInflater layoutInflater;
    private Resources resources;
    private SharedPreferences preferences;

    private static final String DASH = " - ";
    private static final String BRACKED = " (";

    /**
     * Builds the list at once through reset(false) without notifying, since nothing can observe
     * the adapter before construction ends.
     */
    public BackupContactListAdapter(Context context, SharedPreferences preferences) {
        super();
        this.context = context;
        this.preferences = preferences;
        resources = context.getResources();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // the day keys are the local days at 0:00 UTC
        reset(false);
    }

    public BackupContactListAdapter(SharedPreferences preferences, String param) {
    }

    /**
     * Rebuilds the list from disk and notifies observers so the list redraws.
     */
    public void reset() {
        reset(true);
    }

    private void reset(boolean notify) {
        // reset dates
        if (dates == null) {
            // The containers are created on the first call from the constructor and only cleared
            // on later calls.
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
        // listFiles returns null when the directory cannot be listed; that case, like an empty
        // result, leaves the list empty.
        if (files != null && files.length > 0) {
            // sort the files by creation timestamp
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(getFileDate(f1), getFileDate(f2));
                }
            });

            // Because the files are in ascending timestamp order, each day's files end up oldest
            // first and new days are appended at the end of dates.
            for (File file : files) {
                add(file, false); // no computation of cycles limit and no notification
            }
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }
    /**
     * Looks up the day by position in dates, then the file by position in that day's vector;
     * out-of-range positions throw.
     */
    @Override
    public File getChild(int groupPosition, int childPosition) {
        return data.get(dates.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled row the list passes in; otherwise it inflates list_item.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item, null);
        }

        File file = getChild(groupPosition, childPosition);
        // This stays the shown time only if the reading or parsing below throws before millis is
        // reassigned.
        long millis = file.lastModified();

        String filename = file.toString();
        TextView text2 = (TextView) rowView.findViewById(R.id.text2);
        TextView text1 = (TextView) rowView.findViewById(R.id.text1);
        // A value of -1 marks an unknown count and becomes the row's tag.
        int countPhoneNumbers = -1;
        // The plain path is set first so that the row still shows something if reading the header
        // fails.
        text2.setText(filename);
        try {
            // read from file
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            // Only the first 100 characters are scanned, so count and date must appear that early;
            // a single read may also return fewer characters.
            char[] buffer = new char[100];
            isr.read(buffer);
            isr.close();
            String header = new String(buffer);
            int pos = header.indexOf("count=\"");
            // Requiring pos > 0 ignores a match at the very first character.
            if (pos > 0) {
                int startPos = pos + "count=\"".length();
                int endPos = header.indexOf('\"', startPos + 1);

                // For a header containing count="12", startPos points just past the opening quote,
                // endPos at the closing quote, and the parsed value is 12.
                countPhoneNumbers = Integer.parseInt(header.substring(startPos, endPos));
                // override
                CharSequence quantiumText = resources.getQuantityString(R.plurals.listentry_items, countPhoneNumbers, countPhoneNumbers);
                // The count both chooses the plural form and fills in its number; the result
                // replaces the plain path.
                text2.setText(new StringBuilder(quantiumText).append(' ').append(filename));
            }
            pos = header.indexOf("date=\"");
            if (pos > 0) {
                int startPos = pos + "date=\"".length();
                int endPos = header.indexOf('\"', startPos + 1);
                // The date attribute is taken directly as epoch milliseconds.
                millis = Long.parseLong(header.substring(startPos, endPos));
            } else { // old-fashion style
                // The timestamp is taken between the last '_' and ".vcf", e.g.
                // "a_export_86400000.vcf" gives 86400000.
                millis = Long.parseLong(filename.substring(filename.lastIndexOf('_') + 1, filename.lastIndexOf(".vcf")));
            }
        } catch (Exception e) {

        }
        // Any failure above is swallowed, and the row keeps whatever text and millis were set
        // before it.
        rowView.setTag(countPhoneNumbers);
        // Shows the local time, a dash, and the string resource that SimpleParser returns for this
        // file name.
        text1.setText(new StringBuilder(timeFormat.format(new Date(millis))).append(DASH).append(context.getString(SimpleParser.getTranslatedParserName(filename))));
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegates to getChildren, so a stale group position throws instead of returning 0.
        return getChildren(groupPosition).size();
    }

    @Override
    public Date getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Counts map entries, which equals dates.size() while both containers are updated
        // together.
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
            // A collapsed group shows its count after the date, for example the formatted date
            // followed by " (3)" for three files.
            textView.setText(new StringBuilder(dateFormat.format(getGroup(groupPosition))).append(BRACKED).append(getChildrenCount(groupPosition)).append(')'));
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Files the child under its local day, appending it to that day or creating the day at the end
     * of dates; when recompute is true, it also trims older same-type backups and notifies.
     */
    public void add(File child, boolean recompute) {
        long millis = getFileDate(child);

        // adding millisecond correction for timezone
        millis += TimeZone.getDefault().getOffset(millis);
        // now truncate the millis to get date without time
        millis = millis - (millis % (24 * 60 * 60 * 1000));
        // In a zone at UTC+2, the timestamp 82800000 (23:00 UTC on the first epoch day) becomes
        // 90000000 and truncates to 86400000; the UTC dateFormat shows that as the second day,
        // which is the local date.
        Date date = new Date(millis);
        Vector<File> rows;
        // Vector.contains compares Dates by equal millisecond values.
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
        if (recompute) {
            // The preference is stored as a string; a non-numeric value makes parseInt throw out
            // of add, and 0 or less turns trimming off.
            int limit = Integer.parseInt(preferences.getString("cyclecount", "0"));
            if (limit > 0) { // positive only
                File file;
                // Same-type files are counted down newest first, and the new file is kept without
                // being counted, so at most limit files of this type remain. With limit 3 and four
                // older files, the count goes 2, 1, 0, -1, and the two oldest are deleted.
                int countTotal = limit;
                int type = SimpleParser.getTranslatedParserName(child.toString());
                // Starting at size() - 2 skips the file just appended; walking backwards keeps the
                // lower indices valid after remove(i).
                for (int i = rows.size() - 2; i > -1; i--) { // starting from previous
                    // Type is compared by the resource id that SimpleParser returns for each file
                    // name.
                    if (type == SimpleParser.getTranslatedParserName(rows.get(i).toString())) {
                        countTotal--;
                        if (countTotal < 1) {
                            file = rows.remove(i);
                            // The backup is deleted from storage, not only from the list; the
                            // result of delete is ignored.
                            file.delete();
                        }
                    }
                }
                // Earlier days are then visited newest first; starting at dates.size() - 2 treats
                // the last entry in dates as the new file's day.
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
                    // Days emptied by trimming are dropped from both containers; removing index i
                    // does not move the smaller indices still to be visited.
                    if (day.size() == 0) {
                        data.remove(dates.get(i));
                        dates.remove(i);
                    }
                }
            }
            // Only this path notifies; callers that pass false, as reset does, must notify
            // themselves.
            notifyDataSetChanged();
        }
    }

    public void add(File child) {
        add(child, true); // recombine by default
    }

    public void remove(File child) {
        remove(child, true); // refresh the view by default
    }

    public void remove(File file, boolean refresh) {
        // Uses the same day-key steps as add; they must stay identical, or the file would be
        // looked up under the wrong day.
        long millis = getFileDate(file);

        // adding millisecond correction for timezone
        millis += TimeZone.getDefault().getOffset(millis);
        // now truncate the millis to get date without time
        millis = millis - (millis % (24 * 60 * 60 * 1000));
        Date date = new Date(millis);
        Vector<File> rows = data.get(date);
        // When the file is not listed, nothing changes and no notification is sent; matching uses
        // File.equals.
        if (rows != null && rows.remove(file)) {
            if (rows.size() == 0) { // check for empty day
                data.remove(date);
                // dates.remove here receives a Date object, so it removes the equal value rather
                // than an index.
                dates.remove(date);
            }
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public Vector<File> getChildren(int groupPosition) {
        // Returns the live vector, so changes made to it change the adapter's data.
        return data.get(dates.get(groupPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * remove selected vector of files
     *
     * @param list selected operations to remove (complete or partial)
     */
    public void remove(Vector<File> list) {
        for (File file : list) {
            // Passing false defers notification, so the list redraws once after the whole batch.
            remove(file, false);
        }
        notifyDataSetChanged();
    }

    private static final class BackupFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // indexOf > 0 requires "_export_" to come after at least one character of the name.
            return filename.endsWith(".vcf") && filename.indexOf("_export_") > 0;
        }

    } // internal class filter

    /**
     * The timestamp is the text between the last '_' and the first ".vcf". Any parse failure gives
     * 0, so such files sort as oldest and share one day key.
     */
    private static long getFileDate(File f) {
        try {
            String filename = f.toString();
            return Long.parseLong(filename.substring(filename.lastIndexOf('_') + 1, filename.indexOf(".vcf")));
        } catch (Exception e) {
            return 0;
        }
    }
}
