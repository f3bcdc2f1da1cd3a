/*
 * Reads the installed-app list and package manager that MainBackupActivity keeps in static fields,
 * so that screen must have filled them before this one opens. Labels are shown in list order, and
 * tapping a row streams that app's APK from its source path into the backup folder, reporting the
 * saved path or the exception message in a toast. It reuses the restore screen's layout with the
 * ad area hidden.
 */
package com.talverel.dev.easybackup;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps that MainBackupActivity collected and copies the APK of the one tapped
 * into <storage>/<app>/Apps/.
 */
public class BackupAppActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore layout's file list is reused here to hold app labels.
        setContentView(R.layout.activity_restore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Apps Backup");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.ad_layout).setVisibility(View.GONE);

        // Labels are added in appList order, so a tapped position maps straight back to the same
        // index in appList in onItemClick.
        List<String> labels = new ArrayList<>();
        for (ApplicationInfo info : MainBackupActivity.appList) {
            labels.add(info.loadLabel(MainBackupActivity.packageManager).toString());
        }
        ListView lv = (ListView) findViewById(R.id.filelist);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfo info = MainBackupActivity.appList.get(position);
        // The mkdirs result is ignored; if the folder cannot be made, opening the output stream
        // throws and the catch reports it.
        File dir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name) + "/Apps");
        dir.mkdirs();
        File apk = new File(dir, info.packageName + ".apk");
        // Both streams close through try-with-resources, and an existing file with the same
        // package name is overwritten.
        try (InputStream in = new FileInputStream(info.sourceDir); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KiB chunks until read returns -1 at end of stream; a 20,000-byte APK
            // takes reads of 8192, 8192 and 3616.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            AppHelper.ShowToast(this, "Saved to " + apk.getAbsolutePath(), 2);
        } catch (IOException e) {
            AppHelper.ShowToast(this, "Backup failed: " + e.getMessage(), 3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with a slide back to the left.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
