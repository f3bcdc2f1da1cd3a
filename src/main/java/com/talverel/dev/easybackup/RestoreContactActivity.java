/*
 * Lists backup files and restores contacts from a chosen one. Tapping a listed file opens it in an
 * external viewer and stores it in st_path. resContact later reads that file as XML and writes
 * each contact to the Contacts provider in its own batch, recording an outcome code in success.
 * Leaving via back or the toolbar home button starts duplicate-contact removal and asks each
 * syncable account to sync contacts. Each resume decides from stored flags and connectivity
 * whether to load a native banner ad, which is bound to a reused view once it arrives.
 */
package com.talverel.dev.easybackup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.talverel.dev.easybackup.calllog.BackupContactListAdapter;
import com.talverel.dev.easybackup.removeduplicatecontacts.RemoveService;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The static fields DIR and restore_contact_activity are written here and can be read from outside
 * while this screen is alive.
 */
public class RestoreContactActivity extends AppCompatActivity {

    File appdir;
    /**
     * Outcome code written by resContact and parseContacts; it stays 0 until one of them runs.
     */
    int success;
    /**
     * Set when a list child is tapped and read by resContact, so a file must be chosen before a
     * restore runs.
     */
    File st_path;
    /**
     * Built from the stored storage location, falling back to the standard Contacts folder when
     * that setting is missing or empty.
     */
    public static File DIR;
    TextView empty_txt;
    /**
     * Static handle to the live instance; onDestroy clears it only if it still points to that
     * instance.
     */
    public static Activity restore_contact_activity;
    ExpandableListView expListView;
    public BackupContactListAdapter listAdapter;
    /**
     * Accepts names such as "abc_export_2.vcf" but rejects "_export_2.vcf", because indexOf must
     * find the marker after at least one leading character.
     */
    private static final class BackupFileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".vcf")              // standard vcard file
                    && name.indexOf("_export_") > 0;  // backup file
        }
    }

    Toolbar toolbar;
    TextView txt_actionTitle;
    SimpleArcDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_restore);
        // Stored before the ad code runs, because AdMobConsent passes this static reference on to
        // the consent process.
        restore_contact_activity=this;
        ToolBarSetup();

        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Restoring BackUp Please wait..");
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        // Makes only the last path level; if the storage root itself is missing, mkdir fails and
        // nothing here reports it.
        appdir=new File(AppHelper.STORAGE_LOCATION+"/"+getString(R.string.app_name));
        if (!appdir.isDirectory())
            appdir.mkdir();
        // Overwrites the shared default each time, so the fallback below always points at this
        // app's Contacts folder.
        AppHelper.STANDARD_DIRNAME=AppHelper.STORAGE_LOCATION+"/"+getString(R.string.app_name)+"/Contacts/";
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        String strPath=prefs.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        // An empty stored value would give a File for the empty path, so it is replaced with the
        // default folder.
        if(TextUtils.isEmpty(strPath))strPath=AppHelper.STANDARD_DIRNAME;
        DIR = new File(strPath);

        expListView = (ExpandableListView)findViewById(R.id.lvExp);
        empty_txt = (TextView)findViewById(R.id.empty);
        listAdapter = new BackupContactListAdapter(this, prefs);
        // The empty-state text depends on files in AppHelper.DIR; listFiles returns null if that
        // path is not a readable directory, and that case also shows the text.
        File[] list = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        if(list!=null && list.length > 0)
            empty_txt.setVisibility(View.GONE);
        else
            empty_txt.setVisibility(View.VISIBLE);

        expListView.setAdapter(listAdapter);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Records the tapped file here so a later resContact call reads the same file.
                st_path = listAdapter.getChild(groupPosition, childPosition);
                // The MIME type comes from the platform extension map; if it has no entry for vcf,
                // the intent carries a null type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Returning true below marks the click as handled, so the list takes no default
                // action.
                intent.setDataAndType(Uri.fromFile(st_path), mimeType);
                startActivity(intent);

                return true;
            }
        });
    }

    private void removeDuplicateContacts() {
        /* Removing the duplicate contacts is time consuming so it's best to pass this
           off to our IntentService instead */
        startService(RemoveService.createRemoveDuplicateContactsIntent(this));
    }

    /**
     * Asks every account on the device that is syncable for contacts to push or pull right away.
     */
    private void requestSyncForAccounts() {
        AccountManager am = AccountManager.get(this);
        Account[] acnts = am.getAccounts();
        for(Account acnt : acnts){
            // getIsSyncable returns a positive value for syncable, 0 for not syncable and a
            // negative value when unknown, so only the first case gets a request.
            if(ContentResolver.getIsSyncable(acnt, ContactsContract.AUTHORITY)>0){
                Bundle b = new Bundle();
                // A manual sync ignores the user's auto-sync setting and any backoff, so it runs
                // even when auto-sync is off.
                b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(acnt,ContactsContract.AUTHORITY, b);
            }
        }
    }
    /**
     * Sets success to report the outcome: 1 for an empty file, 2 if not found, 3 on other I/O
     * or parse errors, and 4, 5 or 6 from parseContacts. The activity finishes on every path
     * except the empty-file return.
     */
    public void resContact(){
        // Try-with-resources closes the stream on every path, including the early return for an
        // empty file.
        try (FileInputStream fileis=new FileInputStream(st_path)) {
            if((int) st_path.length()<=0) {
                success = 1;
                return;
            }
            // parseContacts catches its own parse and read errors, so the IOException handler
            // below only sees failures from opening or closing the stream.
            parseContacts(fileis);
        }
        catch (FileNotFoundException e) {
            success=2;
            finish();
        }
        catch (IOException e) {
            success=3;
            finish();
        }
        // Reached after parsing and after either catch, so the exception paths call finish twice.
        finish();
    }

    /**
     * The file is read as XML, not vCard text. Each contact element must hold acctype before its
     * data tags, because every data row links to index 0 of the batch. ops is cleared after each
     * contact, so index 0 is that contact's RawContacts insert.
     */
    private void parseContacts(FileInputStream file){
        try{
            XmlPullParser parser= Xml.newPullParser();
            // Declared outside the loop, so a contact without an accname tag reuses the previous
            // contact's account name.
            String acntname="";

            ArrayList<ContentProviderOperation> ops=new ArrayList<ContentProviderOperation>();

            // Namespace processing is off, so getName returns tag names as written, prefix
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);

            //open *.vcf file
            parser.setInput(file, null);
            int eventType=parser.getEventType();

            // If a batch fails, the method returns with code 4 or 5, and contacts from earlier
            // batches stay written. A parse or read error prints a stack trace and sets code 3.
            while(eventType!=XmlPullParser.END_DOCUMENT){
                // Reset on each event, so tag names never carry over between iterations.
                String currentTag=null;

                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag=parser.getName();

                        if(currentTag.equals("contactfile")){
                            //nothing necessary here!
                        }else if(currentTag.equals("contact")){
                            //nothing necessary here!
                        }else if(currentTag.equals("accname")){
                            // nextText reads the element's text and leaves the parser on its end
                            // tag. The next() call at the bottom then moves past it without a
                            // second END_TAG event for this element.
                            acntname=parser.nextText();
                            if(acntname.equals("null")){
                                Log.i("","MYTAG here");
                                acntname=null; // in case of phone account
                            }
                        }else if(currentTag.equals("acctype")){
                            // The literal text "null" becomes a real null. With a null name and
                            // type, the raw contact is stored with no account.
                            String acnttype=parser.nextText();
                            if(acnttype.equals("null"))
                                acnttype=null;
                            // Must be the first operation of each contact's batch. For example,
                            // accname "null", acctype "null", name "Ann" and phone "123" give [raw
                            // contact, name row, phone row], and both data rows take op 0's new
                            // row id.
                            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME,acntname)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, acnttype).build());

                            Log.i("","MYTAG str1="+acntname+" str2="+acnttype);
                        }else if(currentTag.equals("name")){
                            // A second name tag in the same contact adds a second name row rather
                            // than replacing the first.
                            ops.add(ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,parser.nextText())
                                    .build());
                        }else if(currentTag.equals("phone")){
                            // Only the number is set, with no phone type column.
                            ops.add(ContentProviderOperation.
                                    newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,parser.nextText())
                                    .build());
                        }else if(currentTag.equals("note")){
                            ops.add(ContentProviderOperation.
                                    newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE,parser.nextText())
                                    .build());
                        }else if(currentTag.equals("email")){
                            // Email.DATA is the column that holds the address itself.
                            ops.add(ContentProviderOperation.
                                    newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, parser.nextText())
                                    .build());
                        }else if(currentTag.equals("org")){
                            // Only the company is stored; other organization fields stay empty.
                            ops.add(ContentProviderOperation.
                                    newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, parser.nextText())
                                    .build());
                        }else if(currentTag.equals("address")){
                            // Stores the whole address as one formatted string, with no split into
                            // street, city and so on.
                            ops.add(ContentProviderOperation.
                                    newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, parser.nextText())
                                    .build());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the closing contact tag writes to the provider, so a file cut off
                        // inside a contact leaves that contact's operations unapplied.
                        if(parser.getName().equals("contact")){
                            try {
                                Log.i("","MYTAG ops="+ops.toString());
                                // applyBatch runs all operations for one contact together, so the
                                // back references resolve within that batch.
                                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                                // Clearing after a successful write keeps index 0 free for the
                                // next contact's RawContacts insert.
                                ops.clear();
                            } catch (RemoteException e) {
                                success = 4;
                                return;
                            } catch (OperationApplicationException e) {
                                success = 5;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // next() moves to the following event. Tags with no matching branch, and their
                // text, are skipped one event at a time.
                eventType=parser.next();
            }
            // Set only when END_DOCUMENT is reached with no batch failure.
            success = 6;
        }
        catch(XmlPullParserException e){
            success = 3;
            e.printStackTrace();
        }
        catch(IOException e){
            success = 3;
            e.printStackTrace();
        }
    }



    /**
     * Sets a dialog to a horizontal 0 to 100 bar with an empty message.
     */
    private void checkProgressDialog(ProgressDialog pd){
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.setMax(100);
        pd.setMessage("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated so the toolbar has a menu; returning true makes it shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_no_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //onClickEvents on Toolbar Menu
        int id = item.getItemId();
        // The up arrow takes the same path as the back button, including duplicate removal and the
        // sync requests.
        if(id == android.R.id.home){
            onBackPressed();
        }
        // The superclass result is returned for every item, including home after it has been
        // handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (fb_banner_ad_view != null) {
            fb_banner_ad_view.unregisterView();
            fb_banner_ad_view.destroy();
        }
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed later.
        if (restore_contact_activity == this) restore_contact_activity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Duplicate removal runs in a separate service, so it can continue after this activity
        // finishes.
        removeDuplicateContacts();
        requestSyncForAccounts();
        finish();
        // Called right after finish so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //-------------------- Toolbar Customization ----------------------------------
    private void ToolBarSetup() {
        // The custom centered title lives in the toolbar layout, so the built-in title is turned
        // off below.
        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        //replace default title with custom layout
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Restore Contact");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume(){
        // super.onResume and the ad setup share one try. Any exception is caught, and toString
        // only builds a string, so nothing is shown or logged.
        try {
            super.onResume();
            AdMobConsent();
        }
        catch(Exception cn){
            cn.toString();
        }
    }

    private void AdMobConsent(){
        // 1. IF "REMOVE_ADS" is set in Preferences then remove ads
        // 2. IF "EEA_USER" then show consent
        //            1. IF "ADS_CONSENT_SET" is false then show trigger ads consent
        //            2. IF "ADS_CONSENT_SET" is true then show ads
        // 3. IF "EEA_USER" is false then showads without consent
        if(FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            // The paid no-ads flag is checked first, so it hides the ad area even when online.
            fb_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
        else if(JVRClass.isOnline(this)){
            // For flagged users the ad loads only after consent has been recorded; otherwise the
            // consent flow gets this activity and its static reference.
            if(FastSave.getInstance().getBoolean("EEA_USER",false)){
                if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    LoadFBNativeBannerAd();
                else
                    JVRClass.DoConsentProcess(this,restore_contact_activity);
            }
            else{
                // Show ads without ads consent
                LoadFBNativeBannerAd();
            }
        }
        else{
            fb_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
    }

    // ==================================================================================================
    // Loading FB Native Banner Ad
    // ==================================================================================================
    @Nullable
    private NativeBannerAd fb_banner_ad_view;
    private RelativeLayout mAdChoicesContainer;
    @Nullable private AdChoicesView mAdChoicesView;
    /**
     * Guards addView so the shared ad view is attached once; adding a view that already has a
     * parent throws IllegalStateException.
     */
    private boolean isAdViewAdded;
    private LinearLayout mAdView;
    private RelativeLayout fb_ad_layout;
    LayoutInflater fb_inflater;

    /**
     * Called on every qualifying resume. Each call builds a fresh ad request, and the result is
     * shown only when onAdLoaded fires later.
     */
    private void LoadFBNativeBannerAd(){
        fb_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.VISIBLE);
        fb_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once: only the first view is attached, so later loads fill that same view
        if (mAdView == null) mAdView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false);
        // Looked up each time, but since mAdView is reused it always finds the same container.
        mAdChoicesContainer = (RelativeLayout) mAdView.findViewById(R.id.ad_choices_container);

        // Releases the previous ad before replacing it, so only one ad object stays registered
        // with the view.
        if (fb_banner_ad_view != null) {
            fb_banner_ad_view.unregisterView();
            fb_banner_ad_view.destroy();
        }
        fb_banner_ad_view = new NativeBannerAd(this, JVRHelper.fb_native_banner_id);
        fb_banner_ad_view.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }
            @Override
            public void onError(Ad ad, AdError adError) {}
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks from an ad that a later load has replaced or from after the
                // field was cleared.
                if (fb_banner_ad_view == null || fb_banner_ad_view != ad) {
                    return;
                }
                if (!isAdViewAdded) {
                    isAdViewAdded = true;
                    fb_ad_layout.addView(mAdView);
                }
                // Unregister last ad
                fb_banner_ad_view.unregisterView();
                // Add the AdChoices icon if needed
                if (mAdChoicesView == null) {
                    // Built only for the first loaded ad and kept for later loads.
                    mAdChoicesView = new AdChoicesView(RestoreContactActivity.this, fb_banner_ad_view, true);
                    mAdChoicesContainer.addView(mAdChoicesView, 0);
                }
                // The AdChoices container is hidden after every load, including the first.
                mAdChoicesContainer.setVisibility(View.GONE);
                // Fills the reused view with this ad's text and registers it for clicks.
                NativeBannerInflateAd(fb_banner_ad_view, mAdView, RestoreContactActivity.this);
                // Returning false leaves touches unconsumed, so the ad's own click handling still
                // gets them.
                fb_banner_ad_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            v.getId();
                        }
                        return false;
                    }
                });
            }
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onLoggingImpression(Ad ad) { }
        });
        // MediaCacheFlag.ALL asks for all media to be cached before onAdLoaded is called.
        fb_banner_ad_view.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Copies the ad's text into the inflated view's fields and registers that view with the ad.
     */
    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView)adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout when there is no call to action, so the
        // rest of the row stays in place.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        nativeAdSponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is in the list, so other parts of the ad view are not
        // registered as click targets.
        clickableViews.add(nativeAdCallToAction);
        // Registration ties clicks and impressions to adView, with the icon view showing the
        // advertiser icon.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }
}
