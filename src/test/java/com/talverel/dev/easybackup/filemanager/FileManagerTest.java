/*
 * Robolectric tests for the file manager activity, the storage home screen and the FileOper and
 * FileInfo helpers, run on a tall screen. setUp fills external storage with a folder holding one
 * file, an empty folder, files of several types and sizes and a real JPEG, then builds
 * FileManagerMainActivity with AppHelper.Internal_Click reset to 0. Listing and pasting finish
 * through work posted back to the main thread, so every action is followed by settle, which
 * alternates real sleeps with main-looper idling. Rows are found by their shown name among the
 * list's child views, so only rows that are laid out can be tapped or checked. Menus, dialogs and
 * started intents are read through Robolectric shadows.
 */
package com.talverel.dev.easybackup.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.HomeStorageActivity;
import com.talverel.dev.easybackup.R;
import com.talverel.dev.easybackup.filemanager.oper.FileOper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1200dp height lets every row of the root listing be laid out as a child view, which row()
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FileManagerTest {
    private File root;
    private FileManagerMainActivity a;

    @Before
    public void setUp() throws Exception {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        // Static and left set by other screens, so it is reset before the activity is built. The
        // removable-root and storage-home tests set it themselves.
        AppHelper.Internal_Click = 0;
        root = Environment.getExternalStorageDirectory();
        // Docs holds one file, so it shows "1 files". b.pdf's 1536 bytes give 1536 / 1024 = 1.5,
        // shown as "1.5 KB".
        write("Docs/a.txt", 10);
        new File(root, "Empty").mkdirs();
        write("b.pdf", 1536);
        write("c.mp3", 20);
        write("e.apk", 30);
        write("f.xyz", 5);
        // A real 400 by 300 JPEG, so the row can decode a thumbnail narrower than the source.
        try (FileOutputStream out = new FileOutputStream(new File(root, "d.jpg"))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new File(root, "b.pdf").setLastModified(1577966400000L); // 2020-01-02 12:00 UTC
        // setup() takes the activity through create, start, resume and visible before the first
        // listing settles.
        a = Robolectric.buildActivity(FileManagerMainActivity.class).setup().get();
        settle();
    }

    /**
     * Creates the parent folders and writes the given number of zero bytes.
     */
    private void write(String path, int size) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /** Lets the list's worker thread, paste tasks and posted reloads finish. */
    private void settle() throws InterruptedException {
        // Three rounds: each sleep gives the background thread real time, and each idle runs
        // posted messages, including those delayed up to 600 ms.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private ListView list() {
        return a.findViewById(R.id.lv_file_show);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads adapter items, so it covers every row, including those not laid out, unlike row().
        for (int i = 0; i < list().getCount(); i++) names.add(((FileInfo) list().getItemAtPosition(i)).getFileName());
        return names;
    }

    /**
     * Searches only the laid-out children. The error lists every name to show what was there.
     */
    private View row(String name) {
        ListView lv = list();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_file_name)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    private void tap(String name) throws InterruptedException {
        row(name).findViewById(R.id.r_main_view).performClick();
        settle();
    }

    private void check(String... names) throws InterruptedException {
        // Every box is clicked before a single settle, so the whole selection is made before the
        // listing reloads.
        for (String n : names) row(n).findViewById(R.id.selectCheckBox).performClick();
        settle();
    }

    private void menu(int id) throws InterruptedException {
        shadowOf(a).clickMenuItem(id);
        settle();
    }

    private boolean shown(int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(id).isVisible();
    }

    private MaterialDialog dialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(String input) throws InterruptedException {
        // A null input leaves the field as it is, as for a confirm dialog without a text box.
        if (input != null) dialog().getInputEditText().setText(input);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private Intent opened() {
        // Consumes the recorded intent, so each call returns the next start.
        return shadowOf(a).getNextStartedActivity();
    }

    private int resOf(String name) {
        return shadowOf(((ImageView) row(name).findViewById(R.id.iv_file_type)).getDrawable()).getCreatedFromResId();
    }

    private String text(String name, int id) {
        return ((TextView) row(name).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNamesIconsSizesAndTimes() {
        // Folders come first, then files, each group sorted by name.
        assertEquals(Arrays.asList("Docs", "Empty", "b.pdf", "c.mp3", "d.jpg", "e.apk", "f.xyz"), names());
        assertEquals(root.getPath(), ((TextView) a.findViewById(R.id.tv_current_path)).getText().toString());
        assertEquals(R.drawable.folder_full, resOf("Docs"));
        assertEquals(R.drawable.folder, resOf("Empty"));
        assertEquals(R.drawable.pdf, resOf("b.pdf"));
        assertEquals(R.drawable.music, resOf("c.mp3"));
        assertEquals(R.drawable.blanc, resOf("f.xyz"));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row("d.jpg").findViewById(R.id.iv_file_type)).getDrawable()).getBitmap();
        assertTrue(thumb.getWidth() < 400);
        // A folder's size column shows its entry count rather than a byte size.
        assertEquals("1 files", text("Docs", R.id.tv_file_size));
        assertEquals("1.5 KB", text("b.pdf", R.id.tv_file_size));
        assertTrue(text("b.pdf", R.id.tv_file_time).startsWith("2020-01-02"));
    }

    @Test
    public void openFolderThenBackClimbsToRootThenLeavesAfterHint() throws Exception {
        tap("Docs");
        assertEquals(new File(root, "Docs").getPath(), ((TextView) a.findViewById(R.id.tv_current_path)).getText().toString());
        assertEquals(Arrays.asList("a.txt"), names());
        // Back inside a subfolder climbs one level and reloads, instead of leaving the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(root.getPath(), ((TextView) a.findViewById(R.id.tv_current_path)).getText().toString());
        assertEquals(7, names().size());
        // At the root, the first back only shows the quit hint. The second one finishes.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.tips_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    private void assertView(Intent it, String action, String type, Uri data) {
        assertEquals(action, it.getAction());
        assertEquals(type, it.getType());
        assertEquals(data, it.getData());
    }

    @Test
    public void openingFilesStartsTheIntentForTheirType() throws Exception {
        tap("b.pdf");
        assertView(opened(), Intent.ACTION_VIEW, "application/pdf", Uri.fromFile(new File(root, "b.pdf")));
        tap("c.mp3");
        assertView(opened(), Intent.ACTION_VIEW, "audio/*", Uri.fromFile(new File(root, "c.mp3")));
        tap("d.jpg");
        assertView(opened(), Intent.ACTION_VIEW, "image/*", Uri.fromFile(new File(root, "d.jpg")));
        // A long click on the apk builds an install intent with a content URI from the app's
        // provider instead of a file URI.
        row("e.apk").findViewById(R.id.r_main_view).performLongClick();
        Intent apk = opened();
        assertView(apk, Intent.ACTION_INSTALL_PACKAGE, "application/vnd.android.package-archive",
                Uri.parse("content://com.talverel.dev.easybackup.provider/external/e.apk"));
        // The read grant lets the installer open the content URI.
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        tap("f.xyz");
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 4, 4);
        assertView(opened(), Intent.ACTION_VIEW, "*/*", Uri.fromFile(new File(root, "f.xyz")));
        tap("Docs");
        tap("a.txt");
        assertView(opened(), Intent.ACTION_VIEW, "text/plain", Uri.fromFile(new File(root, "Docs/a.txt")));
    }

    @Test
    public void textWithNoViewerShowsATip() throws Exception {
        // With strict checking, starting an intent that no activity handles throws, so opening the
        // text file takes the no-viewer branch and shows the tip.
        shadowOf(a.getApplication()).checkActivities(true);
        tap("Docs");
        tap("a.txt");
        assertEquals(a.getString(R.string.tips_hasnt_text_viewver), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removableRootWithoutACardOpensTheInternalStorage() throws Exception {
        // A value of 1 with no removable card mounted still lists the internal storage root.
        AppHelper.Internal_Click = 1;
        a = Robolectric.buildActivity(FileManagerMainActivity.class).setup().get();
        settle();
        assertEquals(root.getPath(), ((TextView) a.findViewById(R.id.tv_current_path)).getText().toString());
    }

    private int count(CounterFab fab) throws Exception {
        // CounterFab keeps the count in a private field named count, read here by reflection. The
        // test breaks if the library renames that field.
        Field f = CounterFab.class.getDeclaredField("count");
        f.setAccessible(true);
        return f.getInt(fab);
    }

    @Test
    public void selectingRowsOffersTheirActionsAndSelectAllChecksEveryRow() throws Exception {
        // With nothing selected, the copy action stays hidden.
        assertFalse(shown(R.id.action_copy));
        check("b.pdf");
        assertTrue(shown(R.id.action_copy) && shown(R.id.action_delete) && shown(R.id.action_info)
                && shown(R.id.action_rename) && shown(R.id.action_share));
        // Once a folder joins the selection of two, cut stays available while info and share hide.
        check("Docs");
        assertTrue(shown(R.id.action_cut) && !shown(R.id.action_info) && !shown(R.id.action_share));
        menu(R.id.action_selectAll);
        for (String n : names()) assertTrue(n, ((CheckBox) row(n).findViewById(R.id.selectCheckBox)).isChecked());
    }

    @Test
    public void copyThenPasteWithTheCounterButton() throws Exception {
        check("Docs", "b.pdf");
        menu(R.id.action_copy);
        CounterFab fab = a.findViewById(R.id.fab);
        assertEquals(2, count(fab));
        tap("Empty");
        fab.performClick();
        settle();
        assertEquals(Arrays.asList("Docs", "b.pdf"), names());
        assertTrue(new File(root, "Empty/Docs/a.txt").isFile() && new File(root, "Docs/a.txt").isFile());
        assertEquals(1536, new File(root, "Empty/b.pdf").length());
        assertTrue(new File(root, "b.pdf").exists());
        assertEquals(0, count(fab));
    }

    @Test
    public void selectAllCopiesEveryFileOfAFolderLongerThanTheScreen() throws Exception {
        // Two-digit numbers make the names sort as f10 to f49, so f10 is the first row and f49 the
        // last.
        for (int i = 0; i < 40; i++) write("Empty/f" + (10 + i) + ".txt", 1);
        tap("Empty");
        // Fewer laid-out rows than files shows that select all and copy must act on the data, not
        // only on visible views.
        assertTrue(list().getChildCount() < 40);
        check("f10.txt");
        menu(R.id.action_selectAll);
        menu(R.id.action_copy);
        CounterFab fab = a.findViewById(R.id.fab);
        // All 40 files are counted, including rows never laid out.
        assertEquals(40, count(fab));
        // Back climbs to the root, where Docs can be tapped.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        tap("Docs");
        fab.performClick();
        settle();
        // 41 is the original a.txt plus the 40 copies.
        assertEquals(41, new File(root, "Docs").list().length);
        assertTrue(new File(root, "Docs/f49.txt").isFile());
    }

    @Test
    public void checksSurviveScrollingAway() throws Exception {
        for (int i = 0; i < 40; i++) write("Empty/f" + (10 + i) + ".txt", 1);
        tap("Empty");
        check("f10.txt");
        // Scrolling checked rows away and back must keep both checks and add no others, so the
        // count after copy is 2.
        list().setSelection(39);
        settle();
        check("f49.txt");
        list().setSelection(0);
        settle();
        menu(R.id.action_copy);
        assertEquals(2, count(a.findViewById(R.id.fab)));
    }

    @Test
    public void cutThenPasteMoves() throws Exception {
        check("Docs", "c.mp3");
        menu(R.id.action_cut);
        tap("Empty");
        a.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(Arrays.asList("Docs", "c.mp3"), names());
        assertTrue(new File(root, "Empty/Docs/a.txt").isFile() && new File(root, "Empty/c.mp3").isFile());
        // A cut removes the sources after the paste.
        assertFalse(new File(root, "Docs").exists() || new File(root, "c.mp3").exists());
    }

    @Test
    public void pasteIntoTheSourceFolderKeepsEveryFile() throws Exception {
        check("Docs", "b.pdf");
        menu(R.id.action_copy);
        // The paste lands in the folder the items came from. The unchanged sizes below show the
        // files were neither truncated nor lost, for a copy and then for a cut.
        a.findViewById(R.id.fab).performClick();
        settle();
        check("Docs", "b.pdf");
        menu(R.id.action_cut);
        a.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(10, new File(root, "Docs/a.txt").length());
        assertEquals(1536, new File(root, "b.pdf").length());
        // Cutting Docs and pasting it into itself must leave Docs holding only a.txt.
        check("Docs");
        menu(R.id.action_cut);
        tap("Docs");
        a.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(new File(root, "Docs").list()));
    }

    @Test
    public void moveOntoAFileKeepsTheSource() {
        // Moving onto a file returns -1, and the source keeps its 1536 bytes.
        assertEquals(-1, a.moveToDirectory(new File(root, "b.pdf").getPath(), new File(root, "c.mp3").getPath()));
        assertEquals(1536, new File(root, "b.pdf").length());
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        check("Docs", "f.xyz");
        menu(R.id.action_delete);
        // The negative button cancels, so Docs survives. The second delete is confirmed.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertTrue(new File(root, "Docs").exists());
        menu(R.id.action_delete);
        answer(null);
        assertFalse(new File(root, "Docs").exists() || new File(root, "f.xyz").exists());
        assertEquals(Arrays.asList("Empty", "b.pdf", "c.mp3", "d.jpg", "e.apk"), names());
    }

    @Test
    public void deleteLeavesNoRowTickedAndNoOneFileAction() throws Exception {
        check("c.mp3");
        menu(R.id.action_delete);
        answer(null);
        for (String n : names()) assertFalse(n, ((CheckBox) row(n).findViewById(R.id.selectCheckBox)).isChecked());
        // After the delete no row stays ticked, and the single-file actions info and rename are
        // hidden.
        assertFalse(shown(R.id.action_info) || shown(R.id.action_rename));
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        check("b.pdf");
        menu(R.id.action_rename);
        // The dialog starts with the full name. Answering "report" gives report.pdf, because the
        // extension is kept.
        assertEquals("b.pdf", dialog().getInputEditText().getText().toString());
        answer("report");
        assertTrue(new File(root, "report.pdf").isFile());
        assertFalse(new File(root, "b.pdf").exists());
        assertTrue(names().contains("report.pdf"));
    }

    @Test
    public void newFolder() throws Exception {
        menu(R.id.menu_create_folder);
        answer("Music");
        assertTrue(new File(root, "Music").isDirectory());
        // The new folder sorts among the folders: Docs, Empty, Music.
        assertEquals(Arrays.asList("Docs", "Empty", "Music"), names().subList(0, 3));
    }

    @Test
    public void infoShowsPathSizeTimeAndType() throws Exception {
        check("Docs");
        menu(R.id.action_info);
        String info = dialog().getContentView().getText().toString();
        // The info text starts with the path, a blank line, "1  files" with two spaces, and
        // another blank line. It also names the type FOLDER_FULL.
        assertTrue(info, info.startsWith(new File(root, "Docs").getPath() + "\n\n1  files\n\n"));
        assertTrue(info, info.contains("FOLDER_FULL"));
    }

    @Test
    public void shareSendsTheFileUri() throws Exception {
        check("b.pdf");
        menu(R.id.action_share);
        Intent chooser = opened();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share carries the file URI in EXTRA_STREAM inside a chooser.
        assertEquals(Uri.fromFile(new File(root, "b.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refreshRereadsTheFolderAndDropsAPendingPaste() throws Exception {
        check("b.pdf");
        menu(R.id.action_copy);
        // Written on disk after the copy, so only a reread of the folder can show it.
        write("g.txt", 1);
        menu(R.id.action_refresh);
        assertTrue(names().contains("g.txt"));
        // Refresh also drops the pending copy, hiding both the counter button and the paste
        // action.
        assertFalse(((CounterFab) a.findViewById(R.id.fab)).isShown() || shown(R.id.action_paste));
    }

    @Test
    public void exitFinishes() throws Exception {
        menu(R.id.action_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void storageHomeShowsUsedAndTotalAndNoCard() throws Exception {
        // 262144 blocks with 131072 free and available. With the shadow's 4096-byte blocks that is
        // 1 GB in total and 512 MB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        HomeStorageActivity h = Robolectric.buildActivity(HomeStorageActivity.class).setup().get();
        assertEquals("512 MB/1 GB", ((TextView) h.findViewById(R.id.int_st_size_txt)).getText().toString());
        assertEquals("Memory card not inserted.", ((TextView) h.findViewById(R.id.ext_st_size_txt)).getText().toString());
        // Granted after the screen is built but before the internal card opens the file manager.
        shadowOf(h.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS);
        // The internal card click must leave the static value at 0, whatever it was before.
        AppHelper.Internal_Click = 2;
        h.findViewById(R.id.card_view_int).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileManagerMainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppHelper.Internal_Click);
    }

    @Test
    public void typeComesFromTheExtension() {
        // The type comes from the last extension, case-insensitively, so x.PDF is PDF and a.b.txt
        // is TEXT. A name without a dot is DEFAULT.
        assertEquals(FileInfo.Type.PDF, FileInfo.typeOf("x.PDF"));
        assertEquals(FileInfo.Type.TEXT, FileInfo.typeOf("a.b.txt"));
        assertEquals(FileInfo.Type.IMAGE, FileInfo.typeOf("p.jpeg"));
        assertEquals(FileInfo.Type.APK, FileInfo.typeOf("app.apk"));
        assertEquals(FileInfo.Type.TAR, FileInfo.typeOf("t.tar"));
        assertEquals(FileInfo.Type.DEFAULT, FileInfo.typeOf("README"));
    }

    @Test
    public void listingPutsFoldersFirstThenFilesEachByName() throws Exception {
        write("Zeta/z", 1);
        write("alpha/z", 1);
        write("B.txt", 1);
        FileOper op = new FileOper(root.getPath());
        op.populateList();
        List<String> got = new ArrayList<>();
        for (FileInfo f : op.getDataSource()) got.add(f.getFileName());
        // Case is ignored: the folders alpha, Docs, Empty, Zeta come first, then the files, where
        // b.pdf precedes B.txt because p sorts before t.
        assertEquals(Arrays.asList("alpha", "Docs", "Empty", "Zeta", "b.pdf", "B.txt", "c.mp3", "d.jpg", "e.apk", "f.xyz"), got);
    }

    @Test
    public void climbingStopsAtTheRoot() {
        FileOper op = new FileOper(root.getPath());
        // setNextDir appends the names without checking they exist, so the current path becomes
        // root/Docs/Sub.
        op.setNextDir("Docs", false);
        op.setNextDir("Sub", false);
        op.toPreviousDir(op.getCurrentDir());
        assertEquals(new File(root, "Docs").getPath(), op.getCurrentDir());
        // Sub goes up to Docs, Docs to the root, and a third climb stays at the root given to the
        // constructor.
        op.toPreviousDir(op.getCurrentDir());
        op.toPreviousDir(op.getCurrentDir());
        assertEquals(root.getPath(), op.getCurrentDir());
    }

    @Test
    public void renameKeepsTheExtensionOfFilesOnly() throws Exception {
        write("v1.0/x", 1);
        // A file's extension is appended when the new name lacks it, so "new.name" gives
        // new.name.pdf. A name that already ends in .pdf is not doubled.
        assertEquals(0, a.renameTarget(new File(root, "b.pdf").getPath(), "new.name"));
        assertTrue(new File(root, "new.name.pdf").isFile());
        write("budget-2024.pdf", 1);
        assertEquals(0, a.renameTarget(new File(root, "budget-2024.pdf").getPath(), "budget-2025.pdf"));
        assertTrue(new File(root, "budget-2025.pdf").isFile());
        // A folder keeps no extension: v1.0 becomes v2, and its contents move with it. An empty
        // name returns -1.
        assertEquals(0, a.renameTarget(new File(root, "v1.0").getPath(), "v2"));
        assertTrue(new File(root, "v2/x").isFile());
        assertEquals(-1, a.renameTarget(new File(root, "c.mp3").getPath(), ""));
    }
}
