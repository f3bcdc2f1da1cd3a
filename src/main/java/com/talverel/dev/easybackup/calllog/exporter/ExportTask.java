/*
 * Wraps an Exporter in an AsyncTask: it shows the dialog, runs the export on a worker thread,
 * feeds progress into the dialog, then dismisses it and toasts the row count or the error. The
 * exporter, which the caller can fetch before execute, reports progress by calling back into this
 * task.
 */
package com.talverel.dev.easybackup.calllog.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.R;

/** Runs an Exporter off the main thread with the dialog's progress, then toasts the outcome. */
public class ExportTask extends AsyncTask<Void, Integer, Integer> {
    private final ProgressDialog dialog;
    private final Exporter exporter;
    private Exception error;

    /**
     * The exporter uses the dialog's context, so the dialog must have been built on an activity.
     */
    public ExportTask(ProgressDialog dialog, int id) {
        this.dialog = dialog;
        exporter = new Exporter(dialog.getContext(), id);
    }

    public Exporter getExporter() {
        return exporter;
    }

    /**
     * Called by Exporter on the worker thread; publishProgress hands the values to
     * onProgressUpdate on the main thread.
     */
    void progress(int done, int max) {
        publishProgress(done, max);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Any exception is kept and 0 is returned, so onPostExecute reports a failure toast
            // instead of the task crashing.
            return exporter.export(this);
        } catch (Exception e) {
            error = e;
            return 0;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values arrive as (done, max), and max is set first so the progress is not clamped to an
        // older max; row 3 of 10 sets max 10 and then progress 3.
        dialog.setMax(values[1]);
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer count) {
        dialog.dismiss();
        Context context = dialog.getContext();
        if (error == null) {
            // count picks the plural form and fills its placeholder before " saved" is appended.
            AppHelper.ShowToast(context, context.getResources().getQuantityString(R.plurals.listentry_items, count, count) + " saved", 2);
        } else {
            AppHelper.ShowToast(context, "Backup failed: " + error, 3);
        }
    }
}
