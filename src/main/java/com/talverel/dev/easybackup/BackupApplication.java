/*
 * Runs once when the process starts, before any activity, so FastSave is ready whenever a screen
 * reads flags such as ad removal or consent.
 */
package com.talverel.dev.easybackup;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Initialises FastSave, which every screen reads.
 */
public class BackupApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
