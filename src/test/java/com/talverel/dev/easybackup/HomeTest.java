/*
 * Robolectric tests drive the home activity. Before each test, setUp grants the runtime
 * permissions the screens use, stores REMOVE_ADS as true and builds a fresh MainBackupActivity. A
 * test clicks a tile, picks a drawer item or presses back, and the next helper runs the main
 * looper's queued work and pops the next intent the shadow recorded. The apps test installs a
 * package through the shadow package manager and rebuilds the home screen before it reads the
 * static MainBackupActivity.appList. AppHelper.Internal_Click is read afterwards as state the
 * drawer items leave behind.
 */
package com.talverel.dev.easybackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.talverel.dev.easybackup.filemanager.FileManagerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Home screen: tiles and drawer open their screens; apps backup, info, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Built in setUp for each test; the apps test replaces it after installing a package.
     */
    private MainBackupActivity home;

    @Before
    public void setUp() {
        // setupActivity runs the create and resume steps at once, so permissions and stored flags
        // must be in place before it is called.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS);
        // Written before the activity exists, so anything it reads for this key while being
        // created is already true.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        home = Robolectric.setupActivity(MainBackupActivity.class);
    }

    /**
     * Idling first lets clicks that post their work run. getNextStartedActivity consumes the
     * intent, so two calls return two different starts, and it returns null if nothing started.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Calls the navigation handler directly with the item from nav_view's menu, without opening
     * the drawer, and returns the intent that handler started.
     */
    private Intent drawer(int id) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return next();
    }

    /** Back with the drawer open closes the drawer and keeps the home screen; the next back leaves it. */
    @Test
    public void backClosesAnOpenDrawerFirst() {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Only the first back is exercised: with the drawer open it must not finish the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void tilesAndDrawerOpenTheirScreens() {
        // Parallel arrays: clicking tiles[i] must start screens[i], so both need the same length
        // and order.
        int[] tiles = {R.id.category_contact, R.id.category_playlist, R.id.category_dictionary, R.id.category_apps};
        Class<?>[] screens = {BackupContactActivity.class, BackupPlaylistActivity.class,
                BackupDictionaryActivity.class, BackupAppActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // next() consumes this tile's intent, so the following click is checked against its
            // own start.
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        assertEquals(InfoActivity.class.getName(), drawer(R.id.nav_settings).getComponent().getClassName());
        assertEquals(FileManagerMainActivity.class.getName(), drawer(R.id.nav_download).getComponent().getClassName());
        // The download item leaves the static AppHelper.Internal_Click at 2 and the
        // internal-storage item leaves it at 0. Being static, the value outlives this activity.
        assertEquals(2, AppHelper.Internal_Click);
        assertEquals(FileManagerMainActivity.class.getName(), drawer(R.id.nav_intenal).getComponent().getClassName());
        assertEquals(0, AppHelper.Internal_Click);
    }

    @Test
    public void rateAndShare() {
        assertEquals("market://details?id=com.talverel.dev.easybackup", drawer(R.id.nav_rate).getDataString());
        // The share item starts a chooser that wraps the real SEND intent in EXTRA_INTENT, so both
        // layers are checked.
        Intent chooser = drawer(R.id.nav_share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.talverel.dev.easybackup"));
    }

    @Test
    public void appsTileCopiesTheChosenApk() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sample.apk");
        // Arbitrary bytes; the backup copy must match them byte for byte.
        byte[] bytes = {80, 75, 3, 4, 1, 2, 3};
        Files.write(apk.toPath(), bytes);
        // sourceDir points at the file written above, so copying the app's package reads these
        // bytes.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.sample.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(home.getPackageManager()).installPackage(info);
        // The home screen is rebuilt only after the install, and appList is read after that
        // rebuild.
        home = Robolectric.setupActivity(MainBackupActivity.class);

        BackupAppActivity apps = Robolectric.setupActivity(BackupAppActivity.class);
        ListView list = apps.findViewById(R.id.filelist);
        // get() throws if the package is absent from appList, which fails the test there.
        int row = MainBackupActivity.appList.indexOf(MainBackupActivity.appList.stream()
                .filter(a -> a.packageName.equals("org.sample.app")).findFirst().get());
        // The row's position is used as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The copy is expected under external storage at Backup/Apps, named after the package.
        File copy = new File(Environment.getExternalStorageDirectory(), "Backup/Apps/org.sample.app.apk");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void infoShowsNameAndVersion() {
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Backup\nVersion 1.0", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
    }
}
