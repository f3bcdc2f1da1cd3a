/*
 * Lists the .xml backup files in the Sms folder under the app's storage directory, and tapping one
 * restores its messages into the device SMS content provider before the screen closes. Parsing
 * turns each sms element's child tags into column values, and a message is inserted only when no
 * stored message has the same address, body and date. Each completed restore appends a timestamped
 * line to log.txt beside the Sms folder. Ads are shown or hidden from stored preferences on each
 * resume, and back navigation shows a loaded interstitial first, closing the screen when that ad
 * is dismissed.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own click listener and file-name filter, so onCreate hands itself both to
 * the list view and to datadir.list.
 */
public class RestoreSMSActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, FilenameFilter {
	/**
	 * Reassigned on every resume and passed on to the consent process.
	 */
	public static Activity activity;
	File appdir;
	File datadir;
	ListView lv;
	ArrayAdapter<String> ad;
	String logmsg;
	Calendar cal;
	FileOutputStream log;

	AdView admob_banner_view;

	RelativeLayout rel_ad_layout;

	AdRequest interstitial_adRequest, banner_adRequest;
	InterstitialAd admob_interstitial;

	Toolbar toolbar;
	TextView txt_actionTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);

		ToolBarSetup();

		appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
		lv = (ListView) findViewById(R.id.filelist);
		lv.setOnItemClickListener(this);
		datadir = new File(appdir + "/Sms");
		if (datadir.isDirectory()) {
			// Entries are bare file names that passed accept; resSms joins the tapped name back
			// onto datadir.
			ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datadir.list(this));
			lv.setAdapter(ad);
		} else {
			AppHelper.ShowToast(RestoreSMSActivity.this, "Backup Folder not Found!", 4);
			// Without the Sms folder there is nothing to list, so the screen closes right away.
			finish();
		}
	}

	private void ToolBarSetup() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
		setSupportActionBar(toolbar);
		txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
		txt_actionTitle.setText("Restore SMS");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// Rows use simple_list_item_1, whose view is a TextView holding the file name.
		String fname = ((TextView) v).getText().toString();
		this.resSms(fname);
	}

	public void resSms(String fname) {
		FileInputStream reader = null;
		try {
			File file = new File(datadir + "/" + fname);
			reader = new FileInputStream(file);

			int size = (int) file.length();
			// An empty file returns here without calling finish, so the screen stays open, while
			// the finally block still closes the stream.
			if (size <= 0) {
				AppHelper.ShowToast(RestoreSMSActivity.this, "file empty/does not exit", 3);
				return;
			} else {
				this.parseSms(reader, fname);
			}
		} catch (XmlPullParserException e) {
			AppHelper.ShowToast(RestoreSMSActivity.this, "XmlPullParserException", 3);

			finish();
		} catch (FileNotFoundException e) {
			AppHelper.ShowToast(RestoreSMSActivity.this, "Could not find backup file!", 3);
			finish();
		} catch (IOException e) {
			AppHelper.ShowToast(RestoreSMSActivity.this, "Could not read from backup file!", 3);
			finish();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		// Reached after a completed parse, so the screen closes once the restore ends.
		finish();
	}


	private void parseSms(FileInputStream instream, String fil) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, getName returns tag names exactly as written, which the comparisons
		// below match.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding leaves the parser to detect it from the document.
		parser.setInput(instream, null);
		int eventType = parser.getEventType();
		ContentValues values = null;
		boolean failed = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();

					// The root element carries no values and is skipped.
					if (name.equals("smsfile")) {
					} else if (name.equals("sms")) {
						// Each sms element starts a fresh set of values; child tags before the
						// first sms are ignored while values is still null.
						values = new ContentValues();
					} else if (values != null) {
						// The child tag name becomes the column name, so <address>555</address>
						// puts "address"="555"; nextText moves to that child's end tag, so the
						// END_TAG case sees the child name and not "sms".
						values.put(name, parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("sms") && values != null) {
						String address = values.getAsString("address");
						String body = values.getAsString("body");

						String date = values.getAsString("date");

						String[] sel = new String[]{address, body, date};

						// Only insert messages that are not already on the device
						Cursor smser = getContentResolver().query(
								Uri.parse("content://sms"),
								new String[]{"_id"},
								"address =? and body=? and date=?",
								sel,
								null);

						// A null cursor skips only this message and withholds the success
						// toast. Parsing goes on with the rest.
						if (smser != null) {
							// A count of 0 means no matching message exists; a count of 1 or more
							// means it is already stored, so it is skipped.
							if (smser.getCount() == 0) {
								getContentResolver().insert(Uri.parse("content://sms"),
										values);
							}
							smser.close();
						} else {
							failed = true;
							JVRClass.ShowErrorToast(RestoreSMSActivity.this, "Could not read from back up file!");
						}
					}
					break;
			}
			eventType = parser.next();
		}
		// Opened in append mode, so each restore adds a line after earlier ones.
		log = new FileOutputStream(appdir + "/log.txt", true);
		cal = Calendar.getInstance();
		// Built as year.month.day/hour.minute.second without zero padding, with the zero-based
		// month shifted up by one.
		logmsg = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.HOUR_OF_DAY) + "." + cal.get(Calendar.MINUTE) + "." + cal.get(Calendar.SECOND);

		logmsg += "____" + getString(R.string.Restore) + "____" + getString(R.string.Sms) + "____" + fil;

		log.write((logmsg + "\n\n").getBytes());
		log.close();

		// The success toast appears only if every query returned a cursor.
		if (!failed)
			AppHelper.ShowToast(RestoreSMSActivity.this, "SMS restored successfully!", 2);
	}

	@Override
	public boolean accept(File dir, String file) {
		// The match is case-sensitive, so "backup.XML" is left out of the list.
		if (file.endsWith(".xml"))
			return true;
		return false;
	}

	//Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_no_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up button goes through onBackPressed so the same interstitial logic applies.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			activity = RestoreSMSActivity.this;
			AdMobConsent();

		} catch (Exception e) {
			String k = e.toString();
		}
	}

	private void AdMobConsent() {

		Boolean is_remove_ads_user = FastSave.getInstance().getBoolean("REMOVE_ADS");
		// Users who removed ads, and offline users, get the ad area hidden and nothing loaded.
		if (is_remove_ads_user) {
			rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
			rel_ad_layout.setVisibility(View.GONE);
		} else {
			if (JVRClass.isOnline(RestoreSMSActivity.this)) {
				boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
				if (is_eea_user) {
					boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");

					if (ads_consent_set) {
						LoadAd();
					} else {
						// EEA users without a stored consent choice go through the consent process
						// instead of loading ads.
						JVRClass.DoConsentProcess(RestoreSMSActivity.this, activity);
					}
				} else {
					LoadAd();
				}
			} else {
				rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
				rel_ad_layout.setVisibility(View.GONE);
			}
		}
	}

	private void LoadAd() {
		try {

			final Bundle extras = new Bundle();
			// The "npa" value of "1" asks for non-personalized ads; it is attached only when the
			// stored flag asks for them.
			extras.putString("npa", "1");

			Boolean is_none_pa_user = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
			if (is_none_pa_user) {
				banner_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();

				interstitial_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {

				banner_adRequest = new AdRequest.Builder().build();

				interstitial_adRequest = new AdRequest.Builder().build();
			}

			admob_banner_view = (AdView) findViewById(R.id.banner_ad);
			admob_banner_view.loadAd(banner_adRequest);

			admob_interstitial = new InterstitialAd(RestoreSMSActivity.this);
			admob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_ad_id);
			admob_interstitial.loadAd(interstitial_adRequest);
			// Only onAdClosed does anything: dismissing the interstitial closes the screen,
			// completing the back navigation that showed it.
			admob_interstitial.setAdListener(new AdListener() {


				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					BackScreen();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		Boolean is_remove_ads_user = FastSave.getInstance().getBoolean("REMOVE_ADS");
		// Users without ads leave directly; others see the interstitial if one has loaded, or
		// leave directly otherwise.
		if (is_remove_ads_user)
			BackScreen();
		else {
			ShowInterstitialAd();
		}
	}

	private void ShowInterstitialAd() {
		if (admob_interstitial != null) {
			if (admob_interstitial.isLoaded())
				admob_interstitial.show();
			else
				BackScreen();
		} else
			BackScreen();
	}

	private void BackScreen() {
		finish();
		// Zero animation ids suppress the exit transition.
		overridePendingTransition(0, 0);
	}
}
