/*
 * Browses one storage root chosen at launch and lists the current directory in a ListView. The
 * user can open entries by type, walk up and down folders, and rename, delete, share, inspect,
 * create, copy or move them. FileOper holds the current directory; updateListView reloads it on a
 * worker thread, and mHandler, on the main thread, publishes its data source as mPopulateList,
 * which both adapters read. Checked rows are kept by position in FileAdapter, and showSelectButton
 * turns their count into flags that onCreateOptionsMenu applies to menu items by index. Copy and
 * cut record the checked items with their source directory, and paste runs an AsyncTask that
 * writes them into whichever directory is shown at that moment.
 */
package com.talverel.dev.easybackup.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.JVRClass;
import com.talverel.dev.easybackup.JVRHelper;
import com.talverel.dev.easybackup.R;
import com.talverel.dev.easybackup.filemanager.oper.FileOper;
import com.talverel.dev.easybackup.filemanager.oper.ImageLoadTask;
import com.talverel.dev.easybackup.filemanager.util.LinuxShell;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity keeps all browsing state in its own fields, so the nested adapters, listeners and
 * tasks read and change it directly rather than through parameters. Instance fields are declared
 * throughout the class, next to the code that uses them.
 */
public class FileManagerMainActivity extends AppCompatActivity
{
    ListView d_list;
    Button dialog_paste;
    Button dialog_cancel;
    /**
     * Armed by the first back press at the browsing root, which shows a tip; while true, a back
     * press at the root finishes the activity.
     */
    private boolean isAgainBackKey = false;
    /**
     * Set before a reload that changes directory, and on the first resume. The handler then shows
     * the new path, scrolls to the top and sets it back to false, so plain refreshes keep the
     * scroll position and path label.
     */
    private boolean isAllUpdate = false;

    int sel_position;
    boolean go;
    MaterialEditText new_name_edit;
    
    private static final int ACTION_MODE = 17;
    private static final int NORMAL_MODE = 16;
    /**
     * Click handling branches on this mode: NORMAL_MODE opens or enters the clicked entry,
     * ACTION_MODE records it in FileOper's multi-select list instead.
     */
    private int mCurrentMode = NORMAL_MODE;

    /**
     * Codes for the message updateListView sends to mHandler. LOAD_FAIL is the starting value and
     * is replaced by LOAD_SUCCESS only when populateList returns without throwing.
     */
    private static final int LOAD_FAIL = 0;
    private static final int LOAD_SUCCESS = 1;
    private static final int DELETE_FAIL = 2;

    private TextView tv_current_path;
    private ListView mListView;
    /**
     * Owns the current directory path and its loaded listing; navigation, reloads and every path
     * built in this class go through it.
     */
    private FileOper mFileOper;
    /**
     * The listing currently shown. It stays null until the first successful load, and getCount and
     * the click handlers treat null as no rows.
     */
    private List<FileInfo> mPopulateList;
    private FileAdapter mAdapter;
    private OnFileItemClickListener mItemClickListener;

    /**
     * Adapter and FileOper built by Copy_Paste_Dialog, separate from the main list's mAdapter and
     * mFileOper.
     */
    PFileAdapter pAdapter;
    private FileOper pFileOper;

    TextView txt_actionTitle;
    ActionBar actionBar;

    /**
     * This handler is created as a field while the activity is built on the main thread, so it
     * runs there. updateListView's worker thread posts here, and only this code swaps
     * mPopulateList. The position-based selection is then cleared, which notifies the adapter and
     * rebuilds the menu. LOAD_FAIL has no case, so a failed load leaves the list unchanged.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOAD_SUCCESS:
                    // The reference is swapped here on the main thread, the same thread on which
                    // the adapter reads it in getView.
                    mPopulateList = mFileOper.getDataSource();
                    // Must follow the swap: selection is stored by position, so any checked
                    // positions would otherwise point at different files in the new list. This
                    // call also notifies the adapter, which redraws the rows.
                    mAdapter.removeSelection();

                    if (isAllUpdate)
                    {
                        int sel = mFileOper.getCurrentDir().split("/").length;
                        // Only navigation loads rewrite the path label; a plain refresh leaves it
                        // as it is.
                        tv_current_path.setText(mFileOper.getCurrentDir());
                        // Scrolls the newly entered folder to its first row instead of keeping the
                        // previous folder's scroll offset.
                        mListView.setSelection(0);
                        isAllUpdate = !isAllUpdate;
                    }
                    break;
                
                case DELETE_FAIL:
                    String string_remove = getResources().getString(R.string.tips_remove_finished);
                    JVRClass.ShowSuccessToast( FileManagerMainActivity.this, string_remove);
                    break;
            }
        }
    };

    private static final int NEW_PICTURE = 1;
    private static final int SELECT_PHOTO = 2;
    private Uri fileUri;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    public static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * The browsing root picked in onCreate. OnBackSelect treats it as the top level, and
     * Copy_Paste_Dialog starts its own FileOper there.
     */
    File extStore;

    File rootsd = Environment.getExternalStorageDirectory();
    private String m_chosenDir = "";
    private boolean m_newFolderEnabled = true;


    /**
     * Static handles set to this instance in onCreate; file_manager_main_activity is passed on to
     * the consent flow in AdMobConsent.
     */
    public static Activity file_manager_main_activity;

    /**
     * Kept from the last onCreateOptionsMenu so copy, cut, refresh and the paste tasks can toggle
     * the paste item directly without waiting for a menu rebuild.
     */
    MenuItem item_paste , item_share ;
    public static ArrayList<String> listSelectPaht = new ArrayList<String>();
    static public FileManagerMainActivity ActivityContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.filemanager_activity_main);
        file_manager_main_activity = this;
        setUpActionBar();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        FileManagerMainActivity.ActivityContext = this;


        // The value picks the browsing root: 0 is primary external storage, 1 is the first
        // removable volume (primary external storage when none is found), 2 is the public
        // Downloads folder. Any other value leaves extStore null.
        if (AppHelper.Internal_Click == 0) {
            extStore = Environment.getExternalStorageDirectory();
        } else if (AppHelper.Internal_Click == 1) {
            // Removable volume roots, filtered as getExternalStorageDirectories describes; the
            // first one becomes the root.
            String[] folders = getExternalStorageDirectories();
            extStore = folders.length > 0 ? new File(folders[0]) : Environment.getExternalStorageDirectory();
        } else if (AppHelper.Internal_Click == 2) {
            extStore = Environment.getExternalStoragePublicDirectory(   Environment.DIRECTORY_DOWNLOADS );

        }

        // FileOper starts at the root given as a string; OnBackSelect later compares the current
        // directory with this same string to detect the top level.
        mFileOper = new FileOper(extStore.toString());
        // initData must run first because initView attaches the adapter and the click listener
        // that initData creates.
        initData();
        initView();

        // Floating button showing how many items wait to be pasted. Copy and cut show it with that
        // count; refresh and both paste tasks hide it and reset it to zero.
        fab = (CounterFab) findViewById(R.id.fab);
        fab.hide();
        fab.setCount(0);
        fab.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       Paste_File();
                                   }
                               }
        );
    }

    /**
     * Menu flags written by showSelectButton and read by onCreateOptionsMenu. mState and
     * mShow_Menu are 1 while any row is checked, mShow_info is 1 when exactly one is, and
     * mShow_share is 1 when that single row is not a folder.
     */
    public int mState = 0;
    public int mShow_Menu = 0;
    public int mShow_info= 0;
    public int mShow_share= 0;

    /**
     * Uses the layout's toolbar as the action bar and hides the built-in title in favour of the
     * custom title TextView. It also shows the up arrow, which onOptionsItemSelected routes to
     * OnBackSelect.
     */
    private void setUpActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("File Manager");
        txt_actionTitle.setTextSize(16);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initData()
    {
        mAdapter    = new FileAdapter(this);

        mItemClickListener   =   new OnFileItemClickListener();
    }

    private void initView()
    {
        tv_current_path = (TextView) findViewById(R.id.tv_current_path);

        mDialog = new SimpleArcDialog(this);
        mDialog.setConfiguration(new ArcConfiguration(this));

        mListView = (ListView) findViewById(R.id.lv_file_show);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                FileInfo lFileInfo = mPopulateList.get(position);
                String curr_path = mFileOper.getCurrentDir() + "/" + lFileInfo.getFileName();
                // A long press acts like a normal click while not in multi-select mode
                if (mCurrentMode == NORMAL_MODE)
                {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
                return true;
            }
        });
    }

    /**
     * Recomputes the menu flags from the checked rows and asks for a menu rebuild. Example: no
     * rows checked sets mState, mShow_Menu and mShow_info to 0. One file checked gives 1, 1, 1 and
     * mShow_share 1. Three rows checked give mState 1 and mShow_info 0.
     */
    public void showSelectButton() {
        ArrayList<FileInfo> selectedItems = mAdapter.getCheckedItems();

        if (selectedItems.size() == 0) {
            mState = 0;
            mShow_Menu = 0;
            mShow_info = 0;
        }else{
            mState = 1;
            mShow_Menu = 1;

            // mShow_share is written only on this path, so with zero or several rows it keeps its
            // last value; onCreateOptionsMenu reads it only when mShow_info is 1, so that older
            // value has no effect.
            if(selectedItems.size()==1){

                mShow_info = 1;
                FileInfo file = selectedItems.get(0);
                if ((file.getFileType() == FileInfo.Type.FOLDER) ||
                        (file.getFileType() == FileInfo.Type.FOLDER_FULL) ) {
                    mShow_share = 0;
                }else{
                    mShow_share = 1;
                }

            }else{
                mShow_info = 0;
            }
        }
        // Makes the platform call onCreateOptionsMenu again so the new flags take effect.
        invalidateOptionsMenu();
    }

    /**
     * Items are addressed by their position in the action_file menu resource, from 0 to 10, so
     * reordering or adding items there changes which actions these indices show or hide.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_file, menu);
        
        // Held in fields so other methods can change the paste item's visibility between rebuilds.
        item_paste = menu.findItem(R.id.action_paste);
        item_share = menu.findItem(R.id.action_share);

        // With a selection, every index except 4 is shown. Without one, only 6, 8 and 10 stay
        // visible, and index 4 depends on a pending copy or cut.
        if(mState == 1){

            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);

            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(true);
            menu.getItem(6).setVisible(true);
            menu.getItem(7).setVisible(true);
            menu.getItem(8).setVisible(true);
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(true);

        }else{

            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);

            menu.getItem(5).setVisible(false);
            menu.getItem(6).setVisible(true);
            menu.getItem(7).setVisible(false);
            menu.getItem(8).setVisible(true);
            menu.getItem(9).setVisible(false);
            menu.getItem(10).setVisible(true);

            // cut_copy_process is set by Copy_File and Cut_File and cleared by refresh and by both
            // paste tasks.
            if(cut_copy_process) {
                menu.getItem(4).setVisible(true);
            }else {
                menu.getItem(4).setVisible(false);
            }
        }

        // Runs after the branch above and overrides indices 0, 7 and 9. Example: with two rows
        // checked, mState 1 shows 0 to 10 except 4, then mShow_info 0 hides 0, 7 and 9 again.
        if(  mShow_info == 1 ){
            menu.getItem(7).setVisible(true);
            menu.getItem(9).setVisible(true);

            if(  mShow_share == 1 ){
                menu.getItem(0).setVisible(true);
            }

        }else{

            menu.getItem(0).setVisible(false);
            menu.getItem(7).setVisible(false);
            menu.getItem(9).setVisible(false);
        }

        // return true so that the menu pop up is opened
        return true;
    }

    /**
     * Dispatches menu actions by item id; most act on mAdapter's checked rows and on the directory
     * FileOper currently shows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_selectAll:
                mAdapter.select_All(true);
                break;

            case R.id.action_rename:
                Rename_File();
                break;

            case R.id.action_copy:
                Copy_File();
                break;

            case R.id.action_cut:
                Cut_File();
                break;

            case R.id.action_paste:
                Paste_File();
                break;

            case R.id.action_refresh:
                Refresh_File_List();
                break;

            case R.id.action_delete:
                Delete_File_Dialog();
                break; 

            case R.id.menu_create_folder:
                // New folders go into the directory currently shown.
                Create_New_Folder(FileManagerMainActivity.this, mFileOper.getCurrentDir());
                break;

            case R.id.action_info:
                File_Info_Dialog();
                break;

            case R.id.action_share:
                Share_File();
                break;

            case R.id.action_exit:
                onbackad = true;
                BackScreen();
                break;
                
            // The up arrow goes through OnBackSelect, so it walks up one directory and leaves the
            // screen only from the root after a second press.
            case android.R.id.home: {
                OnBackSelect();
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shares the first checked row, with its path built from the current directory and its file
     * name.
     */
    private void Share_File() {
        FileInfo file = mAdapter.getCheckedItems().get(0);
        String new_curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();
        Share_Dialog(this , new_curr_path);
        
    }

    /**
     * Renames the first checked row; its current name both prefills the dialog and serves as the
     * hint.
     */
    private void Rename_File() {
        FileInfo file = mAdapter.getCheckedItems().get(0);
        String new_curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();
        
        String name = file.getFileName();
        Open_Rename_Dialog(this, new_curr_path, name);
    }

    /**
     * Drops any pending copy or cut, clears the selection, hides the paste item and counter
     * button, then reloads. The path label and scroll position are kept because isAllUpdate is not
     * set.
     */
    private void Refresh_File_List() {
        cut_copy_process=false;
        mAdapter.removeSelection();
        Copy_Dir = "";
        Cut_Dir = "";
        item_paste.setVisible(false);

        fab.hide();
        fab.setCount(0);

        // The menu is rebuilt right after the reload starts, so it reflects the cleared flags
        // before the new listing arrives.
        updateListView();
        
        invalidateOptionsMenu();
    }
    
    /**
     * The copy flag is set by whichever of Copy_File or Cut_File ran last, so a cut after a copy
     * makes paste move the cut items.
     */
    private void Paste_File() {
        if (copy) {
            new Copy_Paste_Asynk(this).execute("");
        }else {
            new Cut_Paste_Asynk(this).execute("");
        }
    }
    
    /**
     * Snapshots the checked rows together with their source directory. The directory is needed
     * because file names are relative and the user navigates elsewhere before pasting.
     */
    private void Cut_File() {


        copy = false;
        cut_copy_process = true;
        // getCheckedItems builds a new list, so later changes to the selection leave the pending
        // items unchanged.
        selectedCutItems = mAdapter.getCheckedItems();
        Cut_Dir = mFileOper.getCurrentDir();

        item_paste.setVisible(true);

        fab.show();
        fab.setCount(selectedCutItems.size());
    }

    /**
     * Same as Cut_File but marks the pending operation as a copy and keeps its own item list and
     * source directory.
     */
    private void Copy_File() {

        copy = true;
        cut_copy_process = true;
        selectedCopyItems = mAdapter.getCheckedItems();
        Copy_Dir = mFileOper.getCurrentDir();

        item_paste.setVisible(true);

        fab.show();
        fab.setCount(selectedCopyItems.size());
        
    }

    /**
     * Pending clipboard state. copy picks the task Paste_File runs, cut_copy_process keeps the
     * paste item visible, and each item list is paired with the directory its names are relative
     * to.
     */
    boolean copy = false;
    boolean cut_copy_process = false;
    ArrayList<FileInfo> selectedCopyItems;
    String Copy_Dir;

    ArrayList<FileInfo> selectedCutItems;
    String Cut_Dir;
    
    private void Share_Dialog(Context context , String current_path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(current_path));
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(shareIntent, "Share file"));
    }

    Dialog delete_Dialog,rename_file_Dialog;
    Button delete_yes,rename_file_yes;
    Button delete_no,rename_file_no;
    
    /**
     * Asks for confirmation before deleting every checked row. Only the positive button calls
     * Delete_Images; the other button closes the dialog with no change.
     */
    private void Delete_File_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // The callback fires for any button, so the enum's name is checked to act
                        // only on the positive one.
                        if (which.name().equals("POSITIVE")){
                            
                            Delete_Images();
                        } 

                    }
                })
                .show();
    }

    /**
     * Deletes every checked row on the main thread, whole trees included, and asks the media
     * scanner about each removed path so its index can drop the entry.
     */
    private void Delete_Images() {

        ArrayList<FileInfo> selectedItems = mAdapter.getCheckedItems();
        for(int i = 0 ; i < selectedItems.size(); i++){

            FileInfo file = selectedItems.get(i);
            String curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();

            File deleteImg = new File(curr_path);
            deleteRecursive(deleteImg);
            

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deleteImg));
            sendBroadcast(intent);
        }

        // The reload is posted to the main thread 500 ms later instead of running at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateListView();
            }
        }, 500);
    }

    /**
     * Prompts for a name of 2 to 50 characters, refusing empty input, then creates that folder
     * inside currentDir. Example: currentDir /storage/emulated/0 and input Docs give
     * /storage/emulated/0/Docs through makePath.
     */
    private void Create_New_Folder(FileManagerMainActivity filemanagerMainActivity, String currentDir) {

        new MaterialDialog.Builder(this)
                .title("Create New Folder")
                .content("Please enter new folder name.")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 50)
                .positiveText(R.string.craete)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String new_folder_name = input.toString();
                        // CreateFolder's result is not checked; the list reloads either way, so an
                        // existing name leaves the listing as it was.
                        CreateFolder( currentDir, new_folder_name);

                        updateListView();
                    }
                })   .show();
    }


    public static void shareMultiple(List<File> files, Context context) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(shareIntent, "Share file"));
    }
    
    /**
     * Shows the first checked row's name as the title, then its path, size, modified time and type
     * name, separated by blank lines.
     */
    private void File_Info_Dialog(){

        FileInfo file = mAdapter.getCheckedItems().get(0);
        String full_path = mFileOper.getCurrentDir() + "/" + file.getFileName();

        String current_name = file.getFileName();
        String current_path = mFileOper.getCurrentDir() + "/" + current_name;

        String current_size = file.getFileSize();
        String current_modified = file.getFileTime();
        String current_Type = String.valueOf(file.getFileType());
        
        // For folders the size value is followed by the files label, as in the list rows.
        if ((file.getFileType() == FileInfo.Type.FOLDER) || ((file.getFileType() == FileInfo.Type.FOLDER_FULL)) ){
            current_size = file.getFileSize() + " " + getResources().getString(R.string.files);
        }

        new MaterialDialog.Builder(this)
                .title(current_name)
                .content(current_path + "\n\n" + current_size + "\n\n"+ current_modified+"\n\n"+current_Type+"\n\n" )
                .positiveText("ok")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")){

                        }
                    }
                })  .show();
    }

    /**
     * Returns false when the path already exists. Otherwise it returns mkdir's result, which is
     * also false when the parent is missing, since only one level is created.
     */
    public boolean CreateFolder(String sd, String folder) {

        File file = new File(makePath(sd, folder));
        if (file.exists()) {
            return false;
        }
        return file.mkdir();
    }

    /**
     * Adds a separator only when base lacks one. Example: "/sdcard/" and "a" give "/sdcard/a";
     * "/sdcard" and "a" also give "/sdcard/a".
     */
    public static String makePath(String base, String name) {
        return (base.endsWith(File.separator)) ? base + name : base
                + File.separator + name;
    }

    /**
     * Handles ListView item clicks and the long presses initView forwards in NORMAL_MODE. Each
     * file type is opened with a matching viewer intent, and folders are entered.
     */
    private class OnFileItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Before the first load there are no rows to map the position onto.
            if (mPopulateList == null)
            {
                return;
            }

            FileInfo lFileInfo = mPopulateList.get(position);
            switch (mCurrentMode)
            {
                case NORMAL_MODE:
                    // Built from the current directory and the row's name; every case below opens
                    // this path.
                    final File file = new File(mFileOper.getCurrentDir() + "/" + lFileInfo.getFileName());
                    switch (lFileInfo.getFileType())
                    {
                        case XML:
                        case HTML:
                            // XML files are opened as HTML too; a missing viewer gives an error
                            // toast instead of an uncaught exception.
                            if (file.exists())
                            {
                                Intent it = new Intent();
                                it.setAction(android.content.Intent.ACTION_VIEW);
                                it.setDataAndType(Uri.fromFile(file), "text/html");
                                try
                                {
                                    startActivity(it);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    String string = getResources().getString(R.string.tips_hasnt_html_viewver);
                                    JVRClass.ShowErrorToast( FileManagerMainActivity.this, string);
                                }
                            }
                            break;
                        case TEXT:
                        case WORD:
                            Intent it = new Intent();
                            it.setAction(android.content.Intent.ACTION_VIEW);
                            it.setDataAndType(Uri.fromFile(file), "text/plain");
                            try
                            {
                                startActivity(it);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                it.setType("text/*");
                                try
                                {
                                    startActivity(it);
                                }
                                catch (ActivityNotFoundException e2)
                                {
                                    JVRClass.ShowErrorToast( FileManagerMainActivity.this, getResources().getString(R.string.tips_hasnt_text_viewver));
                                }
                            }
                            break;
                        case PDF:
                            if (file.exists())
                            {
                                Intent pdfIntent = new Intent();

                                pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                try
                                {
                                    startActivity(pdfIntent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    String string = getResources().getString(R.string.tips_hasnt_pdf_viewver);
                                    JVRClass.ShowErrorToast( FileManagerMainActivity.this, string);
                                }
                            }
                            break;

                        // Files of unknown type get a chooser with five labels instead of a direct
                        // intent.
                        case DEFAULT:
                            String[] items = new String[]{
                                    getString(R.string.open_text),
                                    getString(R.string.open_audio),
                                    getString(R.string.open_image),
                                    getString(R.string.open_video),
                                    getString(R.string.open_other)
                            };
                            new AlertDialog.Builder(FileManagerMainActivity.this)
                                    .setItems(items, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            switch (which)
                                            {
                                                // Index 4 is the last label; it opens the file with
                                                // a wildcard type so the system offers any installed
                                                // viewer.
                                                case 4:
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(Uri.fromFile(file), "*/*");
                                                    startActivity(intent);
                                                    break;
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                        case IMAGE:
                            Intent fullImageIntent = new Intent(); 
                            fullImageIntent.setAction(Intent.ACTION_VIEW);
                            fullImageIntent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(fullImageIntent); 
                            break;

                        case MUSIC:
                            Intent intent_audio = new Intent();
                            intent_audio.setAction(android.content.Intent.ACTION_VIEW);
                            intent_audio.setDataAndType(Uri.fromFile(file), "audio/*");
                            startActivity(intent_audio);
                            break;

                        case VIDEO:
                            Intent intent_video = new Intent();
                            intent_video.setAction(android.content.Intent.ACTION_VIEW);
                            intent_video.setDataAndType(Uri.fromFile(file), "video/*");
                            startActivity(intent_video);
                            break;

                        case APK:
                            if (file.exists()) {
                                Intent intent_apk = new Intent();
                                intent_apk.setAction(Intent.ACTION_VIEW);
                                intent_apk.addCategory(Intent.CATEGORY_DEFAULT);
                                // From Android N on, the APK goes out as a FileProvider content
                                // URI with a read grant and ACTION_INSTALL_PACKAGE. The authority,
                                // the package name plus .provider, must match the provider
                                // declared in the manifest.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // File URIs can't be shared from Android N on, so use a FileProvider URI
                                    Uri path = FileProvider.getUriForFile(FileManagerMainActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                    intent_apk = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    intent_apk.setDataAndType(path, "application/vnd.android.package-archive");
                                    intent_apk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    intent_apk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                }

                                startActivity(intent_apk);
                            }

                            break;
                        case FOLDER_FULL:
                        case FOLDER:

                            isAllUpdate = true;

                            // Readable folders are entered directly. An unreadable one is entered
                            // only when LinuxShell.isRoot() returns true; otherwise an error toast
                            // is shown.
                            if (file.canRead())
                            {
                                mFileOper.setNextDir(lFileInfo.getFileName(), false);
                                updateListView();
                            }
                            else if(LinuxShell.isRoot()){
                                mFileOper.setNextDir(lFileInfo.getFileName(), false);
                                updateListView();
                            }
                            else{
                                String toastMes = getResources().getString(R.string.tips_cantread_folder);
                                JVRClass.ShowErrorToast( FileManagerMainActivity.this, toastMes);
                            }

                            break;
                        
                        default:
                            break;
                    }
                    break;
                case ACTION_MODE:
                    // Toggles membership by reading the clicked row's flag icon: a visible flag
                    // means the entry is already selected, so it is removed.
                    if (view.findViewById(R.id.iv_multiselect_flag).getVisibility() == View.VISIBLE)
                    {
                        mFileOper.mMultiSelectData.remove(lFileInfo);
                    }
                    else
                    {
                        mFileOper.mMultiSelectData.add(lFileInfo);
                    }
                    // Redraws so that getView updates each row's flag from mMultiSelectData.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Reloads the current directory off the main thread and reports to mHandler. The message
     * starts as LOAD_FAIL and becomes LOAD_SUCCESS only if populateList returns. The finally block
     * sends it in both cases, and the handler acts only on success.
     */
    private void updateListView() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = LOAD_FAIL;
                try {
                    mFileOper.populateList();
                    msg.what = LOAD_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }
    
    /**
     * The back key is handled as a back press; returning false leaves the event unconsumed.
     * Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        OnBackSelect();
        return false;
    }

    /**
     * Row adapter for the main list. Besides binding FileInfo rows, it owns the checkbox
     * selection, stored by position in mSparseBooleanArray, and the select-all flag.
     */
    private class FileAdapter extends BaseAdapter
    {
        private Context context;

        /**
         * Maps row position to checked state; positions never put read as false.
         */
        private SparseBooleanArray mSparseBooleanArray;

        public FileAdapter(Context context)
        {
            this.context = context;
            mSparseBooleanArray = new SparseBooleanArray();
        }

        @Override
        public int getCount()
        {
            // Zero rows until the first load publishes mPopulateList.
            return mPopulateList == null ? 0 : mPopulateList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mPopulateList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Replaces the array to clear all positions at once, turns off select-all and rebuilds
         * the menu for the empty selection.
         */
        public void removeSelection() {
            checked_All = false;
            mSparseBooleanArray = new SparseBooleanArray();
            notifyDataSetChanged();
            showSelectButton();
        }

        /**
         * Binds one row, reusing a recycled view's holder when there is one, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder h;
            if (convertView == null)
            {
                convertView = LayoutInflater.from( FileManagerMainActivity.this).inflate(R.layout.file_list_item, null);

                h = new ViewHolder();
                h.ivMultiselectFlag = (ImageView) convertView.findViewById(R.id.iv_multiselect_flag);
                h.ivFileType = (ImageView) convertView.findViewById(R.id.iv_file_type);
                h.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                h.tvFileTime = (TextView) convertView.findViewById(R.id.tv_file_time);
                h.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                h.selectCheckBox = (CheckBox)convertView.findViewById(R.id.selectCheckBox);
                h.r_main_view = (RelativeLayout)convertView.findViewById(R.id.r_main_view);

                convertView.setTag(h);
            }
            else
            {
                h = (ViewHolder) convertView.getTag();
            }

            final FileInfo fileInfo = mPopulateList.get(position);

            if (fileInfo == null) {
                h.ivMultiselectFlag.setVisibility(View.GONE);
            } else {
                // The flag is hidden first, then shown if any entry in mMultiSelectData has this
                // row's file name; matching is by name alone.
                if (mFileOper.mMultiSelectData != null)
                {
                    h.ivMultiselectFlag.setVisibility(View.GONE);
                    for (FileInfo multiFileInfo : mFileOper.mMultiSelectData)
                    {
                        if (fileInfo.getFileName().equals(multiFileInfo.getFileName()))
                        {
                            h.ivMultiselectFlag.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                switch (fileInfo.getFileType())
                {
                    case FOLDER:
                        h.ivFileType.setImageResource(R.drawable.folder);
                        break;
                    case FOLDER_FULL:
                        h.ivFileType.setImageResource(R.drawable.folder_full);
                        break;
                    case CONFIG:
                        h.ivFileType.setImageResource(R.drawable.config);
                        break;
                    case DEFAULT:
                        h.ivFileType.setImageResource(R.drawable.blanc);
                        break;
                    case TEXT:
                        h.ivFileType.setImageResource(R.drawable.text);
                        break;
                    case WORD:
                        h.ivFileType.setImageResource(R.drawable.word);
                        break;
                    case EXCEL:
                        h.ivFileType.setImageResource(R.drawable.excel);
                        break;
                    case PDF:
                        h.ivFileType.setImageResource(R.drawable.pdf);
                        break;
                    case PPT:
                        h.ivFileType.setImageResource(R.drawable.ppt);
                        break;
                    // Each bind of an image row starts a new ImageLoadTask that loads the picture
                    // from its full path into this row's icon view.
                    case IMAGE:


                        String filePath = mFileOper.getCurrentDir() + "/" + fileInfo.getFileName();

                        ImageLoadTask loadBitmap = new ImageLoadTask( FileManagerMainActivity.this , h.ivFileType);
                        loadBitmap.execute(filePath);   

                        
                        break;
                    case MUSIC:
                        h.ivFileType.setImageResource(R.drawable.music);
                        break;
                    case HTML:
                        h.ivFileType.setImageResource(R.drawable.html);
                        break;
                    case XML:
                        h.ivFileType.setImageResource(R.drawable.xml32);
                        break;
                    // sourceDir and publicSourceDir point at the archive so loadIcon can read its
                    // resources from the file. Any failure is caught and the icon view is left
                    // unchanged, such as a null PackageInfo for an archive that can't be parsed or
                    // an icon that isn't a BitmapDrawable.
                    case APK:
                        // Show the icon stored inside the APK archive
                        try{
                            PackageManager pm = context.getPackageManager();
                            String courant_apk = mFileOper.getCurrentDir() + "/" + fileInfo.getFileName();
                            PackageInfo info = pm.getPackageArchiveInfo(courant_apk, PackageManager.GET_ACTIVITIES);
                            ApplicationInfo appInfo = info.applicationInfo;
                            appInfo.sourceDir = courant_apk;
                            appInfo.publicSourceDir = courant_apk;

                            Drawable icon = appInfo.loadIcon(pm);
                            BitmapDrawable bitmapDrawable = ((BitmapDrawable) icon);
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            h.ivFileType.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        
                        }
                        
                        break;
                    // Jar and zip archives share one icon.
                    case JAR:case ZIP:
                        h.ivFileType.setImageResource(R.drawable.zip);
                        break;
                    case TAR:
                        h.ivFileType.setImageResource(R.drawable.tar);
                        break;

                    default:
                        break;
                }

                String name = fileInfo.getFileName();
                h.tvFileName.setText(name);
                h.tvFileTime.setText(fileInfo.getFileTime());

                // For folders the size field is followed by the files label.
                if ((fileInfo.getFileType() == FileInfo.Type.FOLDER) ||
                        (fileInfo.getFileType() == FileInfo.Type.FOLDER_FULL) ) {
                    h.tvFileSize.setText(fileInfo.getFileSize() + getResources().getString(R.string.files));
                } else {
                    h.tvFileSize.setText(fileInfo.getFileSize());
                }

                // setChecked fires whatever listener is attached, and that listener stores the
                // value under the box's tag. The recycled box's listener is detached first, so
                // these interim values are not stored. The final checked state comes from
                // mSparseBooleanArray below.
                h.selectCheckBox.setOnCheckedChangeListener(null);
                if (checked_All){
                    h.selectCheckBox.setTag(position);
                    h.selectCheckBox.setChecked(true);
                }else{
                    h.selectCheckBox.setTag(position);
                    h.selectCheckBox.setChecked(false);
                    h.selectCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
                }


                // Reattaching the listener here means later taps on the box record their state
                // under this row's position.
                h.selectCheckBox.setTag(position);
                h.selectCheckBox.setChecked(mSparseBooleanArray.get(position));
                h.selectCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

                // A tap on the row body, outside the checkbox, ends select-all and goes through
                // ClickOnItemList with this row's position.
                h.r_main_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checked_All = false;
                        ClickOnItemList(position);
                    }
                });
            }

            return convertView;
        }

        View.OnClickListener mMainCliclListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
               
            }
        };
        
        
        /**
         * True after select_All(true); cleared by removeSelection and by a tap on a row body.
         */
        boolean checked_All;
        /**
         * Example: with 12 rows, select_All(true) puts true at positions 0 to 11. showSelectButton
         * then sees more than one checked row, so the menu shows the multi-selection items.
         */
        public void select_All(boolean b) {
            checked_All = b;
            // Every row of the list, not only the drawn ones, so copy, cut and delete take them all
            for (int i = 0; i < getCount(); i++) mSparseBooleanArray.put(i, b);
            notifyDataSetChanged();
            showSelectButton();
        }

        /**
         * Selection is stored by row position, not by file. The result maps positions onto the
         * current mPopulateList, so the selection must be cleared whenever the list reloads with
         * different contents. Every load does that through removeSelection, as do
         * OnBackSelect, Refresh, rename and paste.
         */
        public ArrayList<FileInfo> getCheckedItems() {
            ArrayList<FileInfo> mTempArry = new ArrayList<FileInfo>();

            // Walks every row position, not only the visible ones, and keeps the list's order.
            for (int i = 0; i < getCount(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    mTempArry.add(mPopulateList.get(i));
                }
            }

            return mTempArry;
        }

        /**
         * The box's tag holds its row position, set in getView. Example: checking row 3 stores
         * true at 3, and showSelectButton then counts the new selection and rebuilds the menu.
         */
        CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
                showSelectButton();
            }
        };


        /**
         * Caches the row's child views on the row view through setTag.
         */
        class ViewHolder
        {
            ImageView ivMultiselectFlag;
            ImageView ivFileType;
            TextView tvFileName;
            TextView tvFileTime;
            TextView tvFileSize;

            CheckBox selectCheckBox;
            RelativeLayout r_main_view;
        }
    }

    private void ClickOnItemList(final int position)  {
        if (mPopulateList == null) {
            return;
        }

        FileInfo lFileInfo = mPopulateList.get(position);
        switch (mCurrentMode) {
            case NORMAL_MODE:
                final File file = new File(mFileOper.getCurrentDir() + "/" + lFileInfo.getFileName());
                switch (lFileInfo.getFileType()) {
                    case XML:
                    case HTML:
                        if (file.exists()) {
                            Intent it = new Intent();
                            it.setAction(android.content.Intent.ACTION_VIEW);
                            it.setDataAndType(Uri.fromFile(file), "text/html");
                            try {
                                startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                String string = getResources().getString(R.string.tips_hasnt_html_viewver);
                                JVRClass.ShowErrorToast( FileManagerMainActivity.this, string);
                            }
                        }
                        break;
                    case TEXT:
                    case WORD:
                        Intent it = new Intent();
                        it.setAction(android.content.Intent.ACTION_VIEW);
                        it.setDataAndType(Uri.fromFile(file), "text/plain");
                        try {
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            it.setType("text/*");
                            try {
                                startActivity(it);
                            } catch (ActivityNotFoundException e2) {
                                JVRClass.ShowErrorToast( FileManagerMainActivity.this, getResources().getString(R.string.tips_hasnt_text_viewver));
                            }
                        }
                        break;
                    case PDF:
                        if (file.exists()) {
                            Intent pdfIntent = new Intent();

                            pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            try {
                                startActivity(pdfIntent);
                            } catch (ActivityNotFoundException e) {
                                String string = getResources().getString(R.string.tips_hasnt_pdf_viewver);
                                JVRClass.ShowErrorToast( FileManagerMainActivity.this, string);
                            }
                        }
                        break;

                    case DEFAULT:
                        String[] items = new String[]{
                                getString(R.string.open_text),
                                getString(R.string.open_audio),
                                getString(R.string.open_image),
                                getString(R.string.open_video),
                                getString(R.string.open_other)
                        };
                        new AlertDialog.Builder(FileManagerMainActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 4:
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(file), "*/*");
                                                startActivity(intent);
                                                break;
                                        }
                                    }
                                })
                                .create()
                                .show();
                        break;
                    case IMAGE:
                        Intent intent_image = new Intent();
                        intent_image.setAction(android.content.Intent.ACTION_VIEW);
                        intent_image.setDataAndType(Uri.fromFile(file), "image/*");
                        startActivity(intent_image);
                        
                        break;

                    case MUSIC:
                        Intent intent_audio = new Intent();
                        intent_audio.setAction(android.content.Intent.ACTION_VIEW);
                        intent_audio.setDataAndType(Uri.fromFile(file), "audio/*");
                        startActivity(intent_audio);
                        break;

                    case VIDEO:
                        Intent intent_video = new Intent();
                        intent_video.setAction(android.content.Intent.ACTION_VIEW);
                        intent_video.setDataAndType(Uri.fromFile(file), "video/*");
                        startActivity(intent_video);
                        break;

                    case APK:
                        if (file.exists()) {
                            Intent intent_apk = new Intent();
                            intent_apk.setAction(Intent.ACTION_VIEW);
                            intent_apk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent_apk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent_apk);
                        }

                        break;
                    case FOLDER_FULL:case FOLDER:

                        isAllUpdate = true;

                        if (file.canRead()) {
                            mFileOper.setNextDir(lFileInfo.getFileName(), false);

                            updateListView();

                        } else{
                            
                            if(LinuxShell.isRoot()){
                                mFileOper.setNextDir(lFileInfo.getFileName(), false);
                                updateListView();
                                
                            } else {
                                String toastMes = getResources().getString(R.string.tips_cantread_folder);
                                JVRClass.ShowSuccessToast( FileManagerMainActivity.this, toastMes);
                            
                            }
                        }
                        break;
                    default:

                        break;
                }
                break;
            case ACTION_MODE:
                mFileOper.mMultiSelectData.add(lFileInfo);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Collects candidate removable storage roots, first from the app's per-volume directories,
     * then from the shell mount table if none qualify. Finally it drops entries with a path-shape
     * filter that depends on the Android version.
     */
    public String[] getExternalStorageDirectories() {

        List<String> results = new ArrayList<String>();

        //Method 1 for KitKat & above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // One app-specific directory per shared storage volume, available from KitKat on.
            File[] externalDirs = this.getExternalFilesDirs(null);

            for (File file : externalDirs) {
                // Trims the app-specific tail to get the volume root. Example:
                // /storage/ABCD-1234/Android/data/<package>/files becomes /storage/ABCD-1234.
                String path = file.getPath().split("/Android")[0];

                boolean addPath = false;

                // From Lollipop the volume must be removable; on KitKat it only has to be mounted,
                // so the primary volume can pass too.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addPath = Environment.isExternalStorageRemovable(file);
                }
                else {
                    addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
                }

                if (addPath) {
                    results.add(path);
                }
            }
        }

        // Fallback: runs mount through sh, filtered to vold block devices. waitFor runs before the
        // output is read, and any exception leaves output empty.
        if (results.isEmpty()) { //Method 2 for all versions
            String output = "";
            try {
                final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                process.waitFor();
                final InputStream is = process.getInputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    output = output + new String(buffer, 0, read);
                }
                is.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (!output.trim().isEmpty()) {
                String devicePoints[] = output.split("\n");
                for (String voldPoint: devicePoints) {
                    // Takes the third space-separated field of each matching line.
                    results.add(voldPoint.split(" ")[2]);
                }
            }
        }

        //Remove paths which may not be an external memory card, like OTG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < results.size(); i++) {
                // From Marshmallow, keeps only paths ending in four hex digits, a dash and four
                // hex digits. Example: /storage/abcd-1234 stays and /storage/usbotg is removed.
                // The i-- after a removal rechecks the element that shifted into slot i.
                if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    results.remove(i--);
                }
            }
        } else {
            // Before Marshmallow, keeps only paths containing ext or sdcard, ignoring case.
            for (int i = 0; i < results.size(); i++) {
                if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
                    results.remove(i--);
                }
            }
        }

        // May be empty, in which case onCreate falls back to primary external storage.
        String[] storageDirectories = new String[results.size()];
        for(int i=0; i<results.size(); ++i) storageDirectories[i] = results.get(i);

        return storageDirectories;
    }

    /**
     * Walks up one directory. At the root it shows the quit tip instead, and on the second press
     * there it finishes. The root test is an exact string match against extStore.
     */
    private void OnBackSelect()
    {
        // Clearing first keeps the position-based selection from pointing into the parent's
        // listing.
        mAdapter.removeSelection();
        String currentDir  =   mFileOper.getCurrentDir();
        String ExistingPath = extStore.toString();

        if(!currentDir.equals(ExistingPath)){

            // isAllUpdate makes the handler update the path label and scroll to the top of the
            // parent folder.
            mFileOper.toPreviousDir(currentDir);
            isAllUpdate = true;

            updateListView();
        }else{

            if(currentDir.equals(ExistingPath)){

                if(isAgainBackKey)
                {
                    onbackad = true;
                    BackScreen();
                }
                else
                {
                    String message = getResources().getString(R.string.tips_quit);
                    JVRClass.ShowInfoToast( this, message);
                    isAgainBackKey = true;
                }
                
            }

        }
        
    }

    /**
     * Creates one directory level. Returns true only when the directory was created here, and
     * false if the path exists or mkdir fails.
     */
    private boolean createSubDir(String newDir) {  

        File root = new File(newDir);  
       
        if (!root.exists()) {  
            return root.mkdir();  
        }  
        return false;  
    }  

    /**
     * Recursive copy. Each directory is created before its children, so single-level mkdir is
     * enough. An existing target file is truncated and overwritten by FileOutputStream. Data moves
     * in 1 KB chunks. A target that is the source itself or lies inside it copies nothing.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation
            , File targetLocation)
            throws IOException
    {

        // Appending a slash to both paths makes the prefix test match whole path segments.
        // Example: source /a/b and target /a/b/c give "/a/b/c/", which starts with "/a/b/", so
        // nothing is copied. Target /a/bc gives "/a/bc/", which doesn't, so the copy proceeds.
        if ((targetLocation.getPath() + "/").startsWith(sourceLocation.getPath() + "/"))
        {
            return;
        }
        if (sourceLocation.isDirectory())
        {
            if (!targetLocation.exists())
            {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++)
            {

                // Children keep their names under the target, so the tree shape is copied level by
                // level.
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        }
        else
        {

            // try-with-resources closes both streams even when read or write throws; the
            // IOException then goes to the caller.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation))
            {
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

        }
    }
    
    /**
     * Copies the file or tree, asks the media scanner to index the target, then deletes the
     * source. If the copy throws IOException, the method leaves before the delete, so the source
     * stays. Children of a directory go through the copy method; the whole source tree is deleted
     * once at the end. A target that is the source itself or lies inside it moves nothing.
     */
    public void moveDirectoryOneLocationToAnotherLocation(File sourceLocation
            , File targetLocation)
            throws IOException
    {

        // Same segment-wise prefix test as the copy method; when it matches, nothing is copied,
        // scanned or deleted.
        if ((targetLocation.getPath() + "/").startsWith(sourceLocation.getPath() + "/"))
        {
            return;
        }
        if (sourceLocation.isDirectory())
        {
            if (!targetLocation.exists())
            {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++)
            {

                // Children use the copy method, so they are neither scanned nor deleted one by
                // one; the whole source tree goes in one deleteRecursive at the end.
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        }
        else
        {

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation))
            {
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

        }
        // Only the top target path is sent to the media scanner.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetLocation));
        sendBroadcast(intent);
        // Reached only when every copy above returned without throwing; deleteRecursive ignores
        // individual delete failures.
        deleteRecursive(sourceLocation);
        
    }

    /**
     * Reads the DATA column of the first row the content URI returns; the activity manages the
     * cursor's lifecycle.
     */
    public String getPath(Uri uri) {  
        String[] projection = { MediaStore.Images.Media.DATA };  
        Cursor cursor = managedQuery(uri, projection, null, null, null);  
        startManagingCursor(cursor);  
        int column_index = cursor  
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();  
        return cursor.getString(column_index);  
    }
    
    /**
     * Formats the current time as year, month and day digits, then an underscore, then hours,
     * minutes and seconds joined by underscores, in the default time zone.
     */
    private String currentDateFormat() {  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");  
        String currentTimeStamp = sdf.format(new Date());  
        return currentTimeStamp;  
    }

    /**
     * Finds the image's MediaStore row by its absolute path and builds a content URI from the row
     * id. An unindexed file that exists gets a new row holding only its path, and the URI from
     * insert is returned. A missing file gives null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup as getImageContentUri, against the video table.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Chunk size in bytes for copyToDirectory and moveToDirectory.
     */
    private static final int BUFFER = 2048;

    /**
     * Custom-layout confirmation for deleting one path through deleteTarget. Yes deletes, toasts,
     * reloads and closes the dialog; no only closes it.
     */
    private void Delete_Dialog(Context context, String get_current_path) {
        delete_Dialog = new Dialog(context, R.style.TransparentBackground);
        delete_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_Dialog.setContentView(R.layout.dialog_delete_alert);

        delete_yes    =   (Button)delete_Dialog.findViewById(R.id.dialog_clear_btn_yes);
        delete_no     =   (Button)delete_Dialog.findViewById(R.id.dialog_clear_btn_no);

        delete_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTarget(get_current_path);
                JVRClass.ShowSuccessToast( FileManagerMainActivity.this, "Deleted successfully!");
                updateListView();
                delete_Dialog.dismiss();
            }
        });

        delete_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_Dialog.dismiss();
            }
        });
        delete_Dialog.show();
    }

    /**
     * Builds a dialog with its own FileOper at the browsing root and a PFileAdapter. Its paste
     * button shows a toast with the path of the row at sel_position and closes the dialog.
     */
    private void Copy_Paste_Dialog(Context context) {
        ad_copy_paste_Dialog = new Dialog(context, R.style.TransparentBackground);
        ad_copy_paste_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_copy_paste_Dialog.setContentView(R.layout.dialog_update_file);

        dialog_paste    =   (Button)ad_copy_paste_Dialog.findViewById(R.id.dialog_clear_btn_yes);
        dialog_cancel   =   (Button)ad_copy_paste_Dialog.findViewById(R.id.dialog_clear_btn_no);

        pFileOper = new FileOper(extStore.toString());
        pAdapter = new PFileAdapter();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 3000);
        
        dialog_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FileInfo file = mPopulateList.get(sel_position);
                File moveImg   =   new File(mFileOper.getCurrentDir() + "/" + file.getFileName() );
                String curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();

                JVRClass.ShowSuccessToast( FileManagerMainActivity.this , curr_path);

                ad_copy_paste_Dialog.dismiss();
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_copy_paste_Dialog.dismiss();
            }
        });
        ad_copy_paste_Dialog.show();
    }

    /**
     * Plain row adapter over the same mPopulateList, without checkboxes. Its multi-select flags
     * come from pFileOper while image paths use mFileOper's current directory, and APK rows get a
     * fixed icon.
     */
    private class PFileAdapter extends BaseAdapter
    {

        public PFileAdapter()
        {

        }

        @Override
        public int getCount()
        {
            // Zero rows until mPopulateList is first published.
            return mPopulateList == null ? 0 : mPopulateList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mPopulateList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder h;
            if (convertView == null)
            {
                convertView = LayoutInflater.from( FileManagerMainActivity.this).inflate(R.layout.file_list_item, null);

                h = new ViewHolder();
                h.ivMultiselectFlag = (ImageView) convertView.findViewById(R.id.iv_multiselect_flag);
                h.ivFileType = (ImageView) convertView.findViewById(R.id.iv_file_type);
                h.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                h.tvFileTime = (TextView) convertView.findViewById(R.id.tv_file_time);
                h.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                convertView.setTag(h);
            }
            else
            {
                h = (ViewHolder) convertView.getTag();
            }

            FileInfo fileInfo = mPopulateList.get(position);

            // The flag is hidden first, then shown if pFileOper's multi-select list holds an entry
            // with this row's name.
            if (pFileOper.mMultiSelectData != null)
            {
                h.ivMultiselectFlag.setVisibility(View.GONE);
                for (FileInfo multiFileInfo : pFileOper.mMultiSelectData)
                {
                    if (fileInfo.getFileName().equals(multiFileInfo.getFileName()))
                    {
                        h.ivMultiselectFlag.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            switch (fileInfo.getFileType())
            {

                case FOLDER:
                    h.ivFileType.setImageResource(R.drawable.folder);
                    break;
                case FOLDER_FULL:
                    h.ivFileType.setImageResource(R.drawable.folder_full);
                    break;
                case CONFIG:
                    h.ivFileType.setImageResource(R.drawable.config);
                    break;
                case DEFAULT:
                    h.ivFileType.setImageResource(R.drawable.blanc);
                    break;
                case TEXT:
                    h.ivFileType.setImageResource(R.drawable.text);
                    break;
                case WORD:
                    h.ivFileType.setImageResource(R.drawable.word);
                    break;
                case EXCEL:
                    h.ivFileType.setImageResource(R.drawable.excel);
                    break;
                case PDF:
                    h.ivFileType.setImageResource(R.drawable.pdf);
                    break;
                case PPT:
                    h.ivFileType.setImageResource(R.drawable.ppt);
                    break;
                case IMAGE:
                    String filename = mFileOper.getCurrentDir() + "/" + fileInfo.getFileName();
                    ImageLoadTask loadBitmap = new ImageLoadTask( FileManagerMainActivity.this , h.ivFileType);
                    loadBitmap.execute(filename);   
                    
                    break;
                case MUSIC:
                    h.ivFileType.setImageResource(R.drawable.music);
                    break;
                case HTML:
                    h.ivFileType.setImageResource(R.drawable.html);
                    break;
                case XML:
                    h.ivFileType.setImageResource(R.drawable.xml32);
                    break;
                case APK:
                    h.ivFileType.setImageResource(R.drawable.ic_backup_dark);
                    break;
                case JAR:case ZIP:
                    h.ivFileType.setImageResource(R.drawable.zip);
                    break;
                case TAR:
                    h.ivFileType.setImageResource(R.drawable.tar);
                    break;

                default:
                    break;
            }

            String name = fileInfo.getFileName();
            h.tvFileName.setText(name);
            h.tvFileTime.setText(fileInfo.getFileTime());

            if ((fileInfo.getFileType() == FileInfo.Type.FOLDER) ||
                    (fileInfo.getFileType() == FileInfo.Type.FOLDER_FULL) ) {
                h.tvFileSize.setText(fileInfo.getFileSize() + getResources().getString(R.string.files));
            } else {
                h.tvFileSize.setText(fileInfo.getFileSize());
            }

            return convertView;
        }

        class ViewHolder
        {
            ImageView ivMultiselectFlag;
            ImageView ivFileType;
            TextView tvFileName;
            TextView tvFileTime;
            TextView tvFileSize;
        }

    }

    // Copies a file or a whole directory into the given output directory
    public int copyToDirectory(String myInputFile, String myOutputDir) {  
    
        // Both paths are taken relative to the primary external storage root. Example:
        // "/DCIM/a.jpg" becomes that root followed by /DCIM/a.jpg.
        File     inputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                myInputFile); 

        File  outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), myOutputDir);  
            

        byte data[] = new byte[BUFFER];
        
        if (inputFile.isFile() && outputDir.isDirectory() && outputDir.canWrite()) {

            // The substring keeps the leading slash, so "/DCIM/a.jpg" yields "/a.jpg" and the
            // output path is myOutputDir + "/a.jpg" with no separator added.
            String filename = myInputFile.substring(
                    myInputFile.lastIndexOf("/"), myInputFile.length());
            File mOutPutFile = new File(myOutputDir + filename);
            try {
                BufferedOutputStream mOutput = new BufferedOutputStream(
                        new FileOutputStream(mOutPutFile));  
                BufferedInputStream mInput = new BufferedInputStream(new FileInputStream(inputFile));  
                int count;  
                while ((count = mInput.read(data, 0, BUFFER)) != -1) {  
                    mOutput.write(data, 0, count);  
                }  
                mOutput.flush();  
                mInput.close();  
                mOutput.close();  
            } catch (FileNotFoundException e) {  
                Log.e("FileNotFoundException", e.getMessage());  
                return -1;  
            } catch (IOException e) {  
                Log.e("IOException", e.getMessage());  
                return -1;  
            }  
        } // 2. copy directory to directory  
        else if (inputFile.isDirectory() && outputDir.isDirectory() && outputDir.canWrite()) {
            String[] children = inputFile.list();  
            String strPath = myInputFile.substring(
                    myInputFile.lastIndexOf("/"), myInputFile.length());
            String mOutputDir = myOutputDir + strPath; 
            int childLength = children.length;  
            // mkdir must create the folder here; if it already exists, the method returns -1
            // before copying any child.
            if (new File(mOutputDir).mkdir()) {  
                for (int i = 0; i < childLength; i++) {
                    copyToDirectory(myInputFile + "/" + children[i], mOutputDir);  
                }  
            } else {  
                return -1;  
            }  
               
        } 
        else if (!(outputDir.canWrite())){

            try {
                File newFile = new File(outputDir.getPath());  
                FileWriter fileWriter = new FileWriter(newFile, true);  
                BufferedWriter bufferWriter = new BufferedWriter(fileWriter);  
                PrintWriter printWriter = new PrintWriter(bufferWriter,
                        true);  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
               
        }    
        return 0 ;  
    }
    
    /**
     * Takes absolute paths. Each file is copied, then scanned; a directory is recreated and moved
     * child by child. The source is deleted only when this call reaches its end; a target that is
     * not a writable folder, or a child that fails to move, returns -1 first.
     */
    public int moveToDirectory(String myInputFile, String myOutputDir) {

        // Paths are used as given, unlike copyToDirectory.
        File inputFile = new File(myInputFile);  
        File outputDir = new File(myOutputDir);  

        byte data[] = new byte[BUFFER];

        String filename = null;

        if (inputFile.isFile() && outputDir.isDirectory() && outputDir.canWrite()) {

            // Keeps the leading slash. Example: "/sdcard/a/b.txt" gives "/b.txt", written to
            // myOutputDir + "/b.txt".
            filename = myInputFile.substring(
                    myInputFile.lastIndexOf("/"), myInputFile.length());
            File mOutPutFile = new File(myOutputDir + filename);
            try {
                BufferedOutputStream mOutput = new BufferedOutputStream(
                        new FileOutputStream(mOutPutFile));  
                BufferedInputStream mInput = new BufferedInputStream(
                        new FileInputStream(inputFile));  
                int count;
                while ((count = mInput.read(data, 0, BUFFER)) != -1) {  
                    mOutput.write(data, 0, count);  
                }

                mOutput.flush();
                mInput.close();
                mOutput.close();

                // Scans the new file once the streams are closed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(myOutputDir + filename)));
                sendBroadcast(intent);

            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.getMessage());
                return -1;
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
                return -1;
            }
            
        } // 2. copy directory to directory   
        else if (inputFile.isDirectory() && outputDir.isDirectory()
                && outputDir.canWrite()) {

            // inputFile.list() names every child; each is moved recursively into the new folder.
            String[] children = inputFile.list();

            String strPath = myInputFile.substring(
                    myInputFile.lastIndexOf("/"), myInputFile.length());
            String mOutputDir = myOutputDir + strPath;

            int childLength = children.length;
            // The target folder must not exist yet; an existing one returns -1 and nothing is
            // moved.
            if (new File(mOutputDir).mkdir()) {
                for (int i = 0; i < childLength; i++) {
                    // A failing child stops the loop and returns -1 before the source is deleted,
                    // though children already moved stay moved.
                    if (moveToDirectory(myInputFile + "/" + children[i], mOutputDir) != 0) {
                        return -1;
                    }
                }
            } else {
                return -1;
            }

        } else {

            return -1;

        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(myOutputDir + filename)));
        sendBroadcast(intent);

        // Only reached after every step above succeeded.
        deleteRecursive(new File(myInputFile));

        return 0;
    }
    
    /**
     * Depth first: children go before their parent because File.delete removes a directory only
     * when it is empty. The results of delete are not checked.
     */
    static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
        
    } 
    
    /**
     * Returns 0 when the target is gone and -1 otherwise; a file must be writable, a directory
     * readable. Example: a folder holding one file lists one name. That file is deleted, then the
     * now-empty folder is deleted and 0 is returned.
     */
    public int deleteTarget(String myTargetName) {

        // if target is a file, delete it  

        File myTarget = new File(myTargetName);

        if (myTarget.exists() && myTarget.isFile() && myTarget.canWrite()) {
            myTarget.delete();
            return 0;
        } else if (myTarget.exists() && myTarget.isDirectory()
                && myTarget.canRead()) {
            String[] mFiles = myTarget.list();
            if (mFiles != null && mFiles.length == 0) {
                myTarget.delete();
                return 0;
            } else if (mFiles != null && mFiles.length > 0) {
                for (int i = 0; i < mFiles.length; i++) {
                    File myChild = new File(myTarget.getAbsolutePath() + "/"
                            + mFiles[i]);
                    if (myChild.isDirectory()) {
                        deleteTarget(myChild.getAbsolutePath());
                    } else if (myChild.isFile()) {
                        myChild.delete();
                    }
                }
            }
            // Reached for non-empty folders after their children were handled; File.delete removes
            // the folder only if it is now empty.
            if (myTarget.exists() && myTarget.delete()) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Prompts for a new name of 2 to 50 characters, prefilled with the current one. On submit it
     * renames, clears the position-based selection, then reloads.
     */
    private void Open_Rename_Dialog(Context context , String get_current_path, String current_name) {
        
        new MaterialDialog.Builder(this)
                .title("Rename file")
                .content("Please enter new file name.")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 50)
                .positiveText(R.string.submit)
                .input(current_name, current_name, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String newname = input.toString();
                        
                        renameTarget(get_current_path, newname);
                        mAdapter.removeSelection();
                        updateListView();
                    }
                })   .show();
    }

    public int renameTarget(String myRenameTarget, String myRenameFile) {

        File myTarget = new File(myRenameTarget);
        String extension = "";
        // Files keep their extension, if they have one and the new name doesn't already end with it
        if (myTarget.isFile() && myRenameTarget.lastIndexOf(".") > myRenameTarget.lastIndexOf("/")) {
            // The dot must come after the last slash, so /sdcard/my.dir/readme has no extension.
            // Directories keep an empty extension, and every name ends with "", so they get the
            // name as typed.
            extension = myRenameTarget.substring(myRenameTarget.lastIndexOf("."), myRenameTarget.length());
        }

        if (myRenameFile.length() < 1) {
            return -1;
        }

        String dirName  = myRenameTarget.substring(0, myRenameTarget.lastIndexOf("/"));
        String newPath = dirName+"/"+myRenameFile+(myRenameFile.endsWith(extension) ? "" : extension);
            
        File newFile = new File(newPath);  

        if (myTarget.renameTo(newFile)) {
            return 0;
        }

        return -1;
    }

    /**
     * Reloads on every resume so changes made outside the screen show up. On the first resume
     * mPopulateList is still null, so isAllUpdate makes that load also fill the path label.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();

            if (mPopulateList == null) {
                isAllUpdate = true;
            }

            updateListView();

            AdMobConsent();

        } catch (Exception e) {
            e.toString();
        }
    }

    private RelativeLayout fb_ad_layout;
    LayoutInflater fb_inflater;
    @Nullable
    private NativeBannerAd fb_banner_ad_view;
    private LinearLayout mAdView;
    @Nullable
    private AdChoicesView mAdChoicesView;
    private RelativeLayout mAdChoicesContainer;
    public static final int REQUEST_DIRECTORY = 0;
    public static final int SELECT_VIDEO_REQUEST = 4;
    /**
     * Keeps mAdView from being added to the ad layout more than once across loads.
     */
    private boolean isAdViewAdded;

    boolean onbackad;
    /**
     * Chooses the ad path from stored flags. Ads removed or no network hides the ad layout. A user
     * flagged EEA with consent stored, or any user not flagged EEA, loads the banner. An EEA user
     * without stored consent goes to the consent process instead.
     */
    private void AdMobConsent() {

        boolean isAdRemove = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        
        if(!isAdRemove) {

            if((JVRClass.isOnline( FileManagerMainActivity.this ))){

                 boolean isEEAUser = FastSave.getInstance().getBoolean("EEA_USER", false);
                
                //If user from EEA area and dialog not lunched but user not set consent 
                if (isEEAUser) {

                    boolean consent_form = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);

                    if (consent_form) {
    
                        //If user from EEA area, but user is set to perfrom action for consent
                        LoadFBNativeBannerAd();

                    } else {
                     JVRClass.DoConsentProcess(   FileManagerMainActivity.this, file_manager_main_activity);

                    }

                } else {

                    //If user is from non eea area, show ad directly
                    LoadFBNativeBannerAd();
                }
            } else {

                //If Network not available
                fb_ad_layout = (RelativeLayout) this.findViewById(R.id.ad_layout);
                fb_ad_layout.setVisibility(View.GONE);
            }

        } else {
         
            //If User purchased to Remove Ad
            fb_ad_layout = (RelativeLayout) this.findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
            
        }

    }

    /**
     * Shows the ad layout, inflates the ad view once, releases any previous ad and starts loading
     * a new one; the view is filled and attached in onAdLoaded.
     */
    private void LoadFBNativeBannerAd() {

        fb_ad_layout = (RelativeLayout) this.findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.VISIBLE);
        
        fb_inflater = (LayoutInflater) getSystemService( FileManagerMainActivity.this.LAYOUT_INFLATER_SERVICE);
        // Inflated once: only the first view is attached, so later loads fill that same view
        if (mAdView == null) mAdView = (LinearLayout) fb_inflater.inflate( R.layout.fb_native_banner_ad_unit, fb_ad_layout, false);
        mAdChoicesContainer = (RelativeLayout) mAdView.findViewById(R.id.ad_choices_container);
        
        // The previous ad is released before it is replaced.
        if (fb_banner_ad_view != null) {
            fb_banner_ad_view.unregisterView();
            fb_banner_ad_view.destroy();
        }
        // Create a native banner ad request with the placement ID
        fb_banner_ad_view  = new NativeBannerAd(this, JVRHelper.fb_native_banner_id);

        fb_banner_ad_view.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Ad loaded callback
                // Make sure to unregister a view before 
                // registering a new one
                if (fb_banner_ad_view == null || fb_banner_ad_view != ad) {
                    return;
                }

                if (!isAdViewAdded) {
                    isAdViewAdded = true;
                    fb_ad_layout.addView(mAdView);
                }

                fb_banner_ad_view.unregisterView();

                // Add the AdChoices icon
                if (mAdChoicesView == null) {
                    // Created once and kept; the container holding it is hidden right after.
                    mAdChoicesView = new AdChoicesView( FileManagerMainActivity.this , fb_banner_ad_view, true);
                    mAdChoicesContainer.addView(mAdChoicesView, 0);
                }

                mAdChoicesContainer.setVisibility(View.GONE);

                // Create native UI using the ad metadata.   
                NativeBannerInflateAd(fb_banner_ad_view, mAdView, FileManagerMainActivity.this);

                 // Returning false leaves every touch unconsumed, so the ad's own click handling
                 // still runs.
                 fb_banner_ad_view.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View view, MotionEvent motionEvent) {
                         switch (motionEvent.getAction()) {
                             case MotionEvent.ACTION_DOWN:
                                 int id = view.getId();
                                 break;
                         }

                         return false;
                     }
                 });

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }

        });

        // Initiate a request to load an ad.
        fb_banner_ad_view.loadAd( NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Copies the ad's call to action, advertiser name, social context and sponsored label into the
     * inflated views. It then registers the view with the icon, with the call-to-action button as
     * the only clickable view.
     */
    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd, View adView, Context context) {

        // Get the native ad title.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);

        // Get the native ad social context.
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);

        // Get the sponsored label
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        // Get the native ad icon 
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_icon_view);

        // Get the call to action button.
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Call to action button text, hidden when the ad has none
        nativeAdCallToAction.setText( nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // Ad title
        nativeAdTitle.setText( nativeBannerAd.getAdvertiserName());

        // Social context
        nativeAdSocialContext.setText( nativeBannerAd.getAdSocialContext());

        // Sponsored label
        sponsoredLabel.setText( nativeBannerAd.getSponsoredTranslation());

        // Register the ad view, its icon and the clickable views with the ad

        List< View> clickableViews = new ArrayList< View>();
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Passing 0 and 0 right after finish turns off the exit animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);

    }

    Dialog ad_copy_paste_Dialog;
    CounterFab fab;
    
    /**
     * Copies the pending items into the directory shown when paste is pressed, behind the progress
     * dialog.
     */
    private class Copy_Paste_Asynk extends AsyncTask<String, Void, String> {

        private Context context;

        public Copy_Paste_Asynk(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the progress dialog is up while
            // files are copied.
            mDialog.show();
        }

        /**
         * Runs on a worker thread. The destination is whatever directory is shown when paste is
         * pressed. An IOException on one item is printed and the item's name returned for an
         * error toast, and the loop goes on with the next item.
         */
        @Override
        protected String doInBackground(final String... args) {

            // Keeps only the last failing name. Example: pasting a, b and c where a and c fail
            // yields "c" for the toast.
            String failed = null;
            for(int i = 0; i< selectedCopyItems.size(); i++) {
                FileInfo file = selectedCopyItems.get(i);
                
                String current_path = Copy_Dir + "/" + file.getFileName();
                File sourceFile   =   new File(current_path);
                
                String new_curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();
                File targetFile   =   new File(new_curr_path);
                
                try
                {
                    
                     copyDirectoryOneLocationToAnotherLocation(sourceFile, targetFile);  
                    
                } catch (IOException e)
                {
                    e.printStackTrace();
                    failed = file.getFileName();
                }
            }
            
            return failed;
        }

        /**
         * Runs back on the main thread. It hides the counter, ends the pending copy, reloads,
         * clears the item list and the selection, and hides paste. It then closes the progress
         * dialog and toasts a failed name if there was one.
         */
        @Override
        protected void onPostExecute(String result) {

            fab.hide();
            fab.setCount(0);

            cut_copy_process = false;
            updateListView();
            selectedCopyItems.clear();
            Copy_Dir = "";
            mAdapter.removeSelection();
            item_paste.setVisible(false);

            mDialog.cancel();
            if (result != null) {
                JVRClass.ShowErrorToast( FileManagerMainActivity.this, "Could not paste " + result);
            }
        }
    }

    /**
     * Moves the pending cut items into the directory shown when paste is pressed; a source is
     * deleted only after its copy finished without IOException.
     */
    private class Cut_Paste_Asynk extends AsyncTask<String, Void, String> {

        private Context context;

        public Cut_Paste_Asynk(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            
            // As in the copy task, only the last failing name is kept for the toast.
            String failed = null;
            for(int i = 0; i< selectedCutItems.size(); i++) {
                FileInfo file = selectedCutItems.get(i);
                
                String current_path = Cut_Dir + "/" + file.getFileName();
                File sourceFile   =   new File(current_path);
                
                String new_curr_path = mFileOper.getCurrentDir() + "/" + file.getFileName();
                File targetFile   =   new File(new_curr_path);
                
                try
                {
                     moveDirectoryOneLocationToAnotherLocation(sourceFile, targetFile);  
                    
                } catch (IOException e)
                {
                    e.printStackTrace();
                    failed = file.getFileName();
                }
            }
            
            return failed;
        }

        /**
         * Same cleanup as the copy task, applied to the cut state.
         */
        @Override
        protected void onPostExecute(String result) {

            fab.hide();
            fab.setCount(0);

            cut_copy_process = false;
            updateListView();
            selectedCutItems.clear();
            Cut_Dir = "";
            mAdapter.removeSelection();
            item_paste.setVisible(false);

            mDialog.cancel();
            if (result != null) {
                JVRClass.ShowErrorToast( FileManagerMainActivity.this, "Could not paste " + result);
            }
        }
    }

    /**
     * Progress dialog created in initView and shown by both paste tasks while they run.
     */
    SimpleArcDialog mDialog;

    
}
