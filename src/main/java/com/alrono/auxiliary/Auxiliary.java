/*
 * Decides at startup which of three prompts to offer (a recommended other app, an app update, or a
 * rating request), then builds their dialogs and handles the answers. The constructor reads cached
 * state from the private "serial" preferences and rolls random chances. When a feature's delay has
 * passed and the device is online, it also starts DataUpdator fetches. Their results come back
 * through onResult on a worker thread and are stored for later launches. The host activity then
 * calls showHighestPriority and routes ids accepted by isAuxiliaryDialog into one of the
 * onCreateDialog methods. Clicks from both the AlertDialog path and the custom-layout path funnel
 * into onClick(DialogInterface,int), which reports once to the listener.
 */
package com.alrono.auxiliary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrono.auxiliary.DataUpdator.ResultListener;
import com.alrono.dictionary.thfree.R;
import com.alrono.util.NetUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * One instance is both the fetch listener and the click and cancel listener for every dialog it
 * builds, so onCreateDialog must set dialogId and act before any click arrives.
 */
public class Auxiliary implements ResultListener, OnClickListener, OnCancelListener, View.OnClickListener {
	public interface AuxiliaryOnCompleteListener {
		public void auxiliaryCompleted();
	}
	
	/**
	 * Process-wide flag, set by every construction and cleared only by resetCreated.
	 */
	private static boolean created;
	public static boolean isCreated() {
		return created;
	}
	public static void resetCreated() {
		Auxiliary.created = false;
	}

	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	public static final int RESULT_PERFORM = Activity.RESULT_OK;
	/**
	 * Custom result codes that lie outside Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_NEXT_TIME = 398573;
	public static final int RESULT_NEVER = 398574;

	//placeholders replaced in the configured data urls
	private static final String APP_ID = "${app_id}";
	private static final String LANG = "${lang}";

	/**
	 * All persistent state lives here; onResult and the dismiss methods lock this object so that
	 * worker-thread and UI-thread edits commit one at a time.
	 */
	private final SharedPreferences pref;
	private final File cacheDir;
	private final String packageName;
	private final String baseUrl;
	
	//Recommendation
	public static final int REQUEST_RECOMMEND = 37983;
	/**
	 * Dialog ids reuse the matching request codes, so one number identifies a feature in either
	 * role.
	 */
	public static final int DIALOG_RECOMMEND = 37983;
	private static final String PREF_RECOMMENDATION_DATA = "com.alrono.auxiliary.recommendation_data";
	private static final String PREF_RECOMMENDATION_FIRST_TIME = "com.alrono.auxiliary.recommendation_first_time";
	private static final String PREF_RECOMMENDATION_NEW = "com.alrono.auxiliary.recommendation_new";
	private static final String PREF_RECOMMENDATION_TIME = "com.alrono.auxiliary.recommendation_time";
	private static final String PREF_RECOMMENDATION_CHANCE = "com.alrono.auxiliary.recommendation_chance";
	private final String recommendIcon;
	/**
	 * Kept in seconds; each check multiplies by 1000L to compare with millisecond timestamps, e.g.
	 * 86400 s becomes 86,400,000 ms.
	 */
	private static final int MIN_RECOMMEND_DELAY = 1*24*60*60;//1 day in seconds
	private static final int OP_RECOMMEND = 0;
	private static final int OP_RECOMMEND_ICON = 1;
	private boolean hasRecommendation;
	private boolean hasNewRecommendation;
	/**
	 * Recommendation fields without the leading chance, as package;name;icon;desc, or empty when
	 * nothing has been fetched.
	 */
	private String recommData;
	/**
	 * Density prefix placed before the icon file name in its download URL; stays null for
	 * densities not listed in the constructor.
	 */
	private String dpi;
	
	//Update
	public static final int REQUEST_UPDATE = 37984;
	public static final int DIALOG_UPDATE = 37984;
	private static final String PREF_UPDATE_SERVER_VERSION = "com.alrono.auxiliary.update_server_version";
	private static final String PREF_UPDATE_DATA = "com.alrono.auxiliary.update_data";
	private static final String PREF_UPDATE_NEW = "com.alrono.auxiliary.update_new";
	private static final String PREF_UPDATE_TIME = "com.alrono.auxiliary.update_time";
	private static final int MIN_UPDATE_DELAY = 3*24*60*60;//3 days in seconds
	private static final int OP_UPDATE = 2;
	/**
	 * Installed versionCode; stays 0 if the package lookup fails, which makes any positive server
	 * version count as an update.
	 */
	private int appVersion;
	private final int serverVersion;
	private boolean hasUpdate;
	/**
	 * Read once at construction, so text that onResult fetches later appears only in a new
	 * instance.
	 */
	private final String updateData;
	
	//Rating
	public static final int REQUEST_RATING = 37985;
	public static final int DIALOG_RATING = 37985;
	private static final String PREF_NOT_RATED = "com.alrono.auxiliary.rated";
	private boolean hasNotRated;
	
	private AuxiliaryOnCompleteListener listener;
	private Activity act;
	
	private int dialogId;
	private boolean customDialog;
	
	public boolean hasNewRecommendation() {
		return hasNewRecommendation;
	}

	public boolean hasUpdate() {
		return hasUpdate;
	}
	
	public boolean hasNotRated() {
		return hasNotRated;
	}

	public Auxiliary(Activity act, boolean hasPremium) {
		created = true;

        Random rand = new Random();
		pref = act.getSharedPreferences("serial", Context.MODE_PRIVATE);
		packageName = act.getPackageName();
		cacheDir = act.getCacheDir();

		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		switch (dm.densityDpi) {
	    case DisplayMetrics.DENSITY_HIGH:
	      dpi = "hdpi_";
	      break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	dpi = "mdpi_";
	      break;
	    case DisplayMetrics.DENSITY_LOW:
	    	dpi = "ldpi_";
	      break;
	    case DisplayMetrics.DENSITY_XHIGH:
	    	dpi = "xhdpi_";
	      break;
	    case DisplayMetrics.DENSITY_XXHIGH:
	    	dpi = "xxhdpi_";
	      break;
	    // Other densities leave dpi null.
	    default:
			break;
	}
	    
		Resources res = act.getResources();
		String appId = res.getString(R.string.aux_setting_app_id);
		baseUrl = res.getString(R.string.aux_setting_base_url);
		recommendIcon = res.getString(R.string.aux_setting_recommend_icon);

		// Both delay checks below share this one timestamp and connectivity result.
		long currentTime = System.currentTimeMillis();
		boolean isConnected = NetUtil.isConnected(act);
		
		//Recommendation
		{
			recommData = pref.getString(PREF_RECOMMENDATION_DATA, "");
			// With no stored data, hasNewRecommendation keeps its default false, which keeps the
			// getters below from tokenizing an empty string.
			if (recommData.equals("") == true) {
				hasRecommendation = false;
			} else {
				hasNewRecommendation = pref.getBoolean(PREF_RECOMMENDATION_NEW, false);
			}
			// Defaults to true, and onResult sets it back to true for each new recommendation, so
			// a fresh one skips the random roll once; dismissRecommendation clears it.
			boolean firstTime = pref.getBoolean(PREF_RECOMMENDATION_FIRST_TIME, true);//first time will always show
	
			Log.i(getClass().getSimpleName(), "hasNewRecommendation="+hasNewRecommendation+", chance="+pref.getInt(PREF_RECOMMENDATION_CHANCE, 0));
			if (hasNewRecommendation == true) {
				// chance is a percentage. E.g. chance 30 without premium hides the prompt when the
				// roll is below 70, so it shows on about 30% of launches; premium halves it to 15.
				// A chance of 0 never shows, and on the first time only the installed check or
				// chance 0 can hide it.
				int chance = pref.getInt(PREF_RECOMMENDATION_CHANCE, 0);
				{
					boolean alreadyInstalled = isPackageExists(getRecommendAppPackage(), act);
					if (alreadyInstalled == true) {
						Log.i(getClass().getSimpleName(), "Recommended app already installed, bypassing.");
					}
					if ((alreadyInstalled == true) ||
							(chance == 0) ||
							(firstTime == false && rand.nextInt(100) < (100 - (chance/(hasPremium ? 2 : 1)))) ) {
						hasNewRecommendation = false;
					}
				}
			}
			//check online new update
			if (((currentTime - pref.getLong(PREF_RECOMMENDATION_TIME, 0)) > MIN_RECOMMEND_DELAY * 1000L) && (isConnected == true)) {
				String lang = getLocale(res, R.string.aux_setting_recommend_lang, R.string.aux_setting_recommend_lang_default);
				String dataUrl = baseUrl + res.getString(R.string.aux_setting_recommend);
				// Fills the ${app_id} and ${lang} placeholders in the configured path.
				dataUrl = dataUrl.replace(APP_ID, appId).replace(LANG, lang);
				
				DataUpdator ru = new DataUpdator(OP_RECOMMEND, dataUrl);
				ru.updateData(this);
				// onResult needs act to check whether the fetched app is installed.
				this.act = act;
			}
		}
		
		
		//Update
		{
			serverVersion = pref.getInt(PREF_UPDATE_SERVER_VERSION, 0);
			updateData = pref.getString(PREF_UPDATE_DATA, null);
			try {
				appVersion = act.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// Compares against the cached server version, so an update found by an earlier fetch
			// is offered at once.
			hasUpdate = (serverVersion > appVersion);//current version update
			
			//check online new update
			if ((currentTime - pref.getLong(PREF_UPDATE_TIME, 0)) > MIN_UPDATE_DELAY * 1000L && (isConnected == true)) {
				String lang = getLocale(res, R.string.aux_setting_update_lang, R.string.aux_setting_update_lang_default);
				String dataUrl = baseUrl + res.getString(R.string.aux_setting_update);
				dataUrl = dataUrl.replace(APP_ID, appId).replace(LANG, lang);
				
				DataUpdator ru = new DataUpdator(OP_UPDATE, dataUrl);
				ru.updateData(this);
			}
		}
		
		//Rating
		{
			hasNotRated = pref.getBoolean(PREF_NOT_RATED, true);

			if (hasNotRated == true) {
				// Keeps the rating prompt only when the roll falls below the configured percent;
				// e.g. with 20, rolls 0 to 19 keep it, about one launch in five. Once
				// dismissRating stores false, this roll is skipped for good.
				if (rand.nextInt(100) >= res.getInteger(R.integer.aux_setting_rate_chance)) {
					hasNotRated = false;//not this time
				}
			}
		}
		
	}
    
    /**
     * Returns the device language when it appears in the semicolon-separated setting string,
     * otherwise the configured default; e.g. list "en;th" on a French device returns the default.
     * Only the language part is used, so en_US and en_GB both match "en".
     */
    private String getLocale(Resources res, int setting, int localeDefault) {
		String currentLocatelang = res.getConfiguration().locale.getLanguage();//en for both en_us and en_uk
		String defaultLang = res.getString(localeDefault);
		if (currentLocatelang.equals(localeDefault) == false) {
			StringTokenizer st = new StringTokenizer(res.getString(setting), ";");
			boolean match = false;
			while (st.hasMoreTokens()) {
				String tmp = st.nextToken();
				if (currentLocatelang.equals(tmp) == true) {
					match = true;
					break;
				}
			}
			if (match == false) {//no matching locale
				currentLocatelang = defaultLang;
			}
			return currentLocatelang;
		} else {
			return currentLocatelang;
		}
    	
    }

	/**
	 * Clears only the first-time flag; PREF_RECOMMENDATION_NEW stays as stored, so later launches
	 * still offer the same recommendation through the chance roll until a different one is
	 * fetched.
	 */
	void dismissRecommendation() {
		hasNewRecommendation = false;
		synchronized (pref) {
			pref.edit()		
				.putBoolean(PREF_RECOMMENDATION_FIRST_TIME, false)//dismiss automatically and skip first time flag.
				.commit();
		}
	}

	/**
	 * First field of recommData. DataUpdator joins lines with newlines, so a field that began a
	 * new line carries a leading newline, which each getter strips. Throws NoSuchElementException
	 * on empty data, so callers need a stored recommendation.
	 */
	String getRecommendAppPackage() {
		StringTokenizer st = new StringTokenizer(recommData, ";");
		String str = st.nextToken();
		if (str.startsWith("\n") == true) {
			str = str.substring(("\n").length());
		}
		return str;
	}

	/**
	 * Second field, the app name used as the dialog title.
	 */
	String getRecommendAppName() {
		StringTokenizer st = new StringTokenizer(recommData, ";");
		st.nextToken();
		String str = st.nextToken();
		if (str.startsWith("\n") == true) {
			str = str.substring(("\n").length());
		}
		return str;
	}
	
	/**
	 * Third field; names the file on the server and, with the aux_ prefix, the cached copy.
	 */
	String getRecommendAppIcon() {
		StringTokenizer st = new StringTokenizer(recommData, ";");
		st.nextToken();
		st.nextToken();
		String str = st.nextToken();
		if (str.startsWith("\n") == true) {
			str = str.substring(("\n").length());
		}
		return str;
	}

	private String getRecommendAppIconCacheName() {
		return "aux_" + getRecommendAppIcon();
	}

	/**
	 * Returns null when the name's canonical path lands outside the cache directory (e.g. a name
	 * with ../) or canonicalization fails; every caller skips the file on null.
	 */
	private File getCacheFile(String name) {
		File f = new File(cacheDir, name);
		try {
			String base = cacheDir.getCanonicalPath();
			if (f.getCanonicalPath().startsWith(base + File.separator)) return f;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fourth field; only four tokens are read, so the description must not contain ';'.
	 */
	String getRecommendAppDesc() {
		StringTokenizer st = new StringTokenizer(recommData, ";");
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String str = st.nextToken();
		if (str.startsWith("\n") == true) {
			str = str.substring(("\n").length());
		}
		return str;
	}
	
	//***** Update *****
	public void dismissUpdate() {
		// Clears only this instance's flag; the constructor recomputes hasUpdate from the stored
		// server version, so the prompt can return on a later launch.
		hasUpdate = false;
		synchronized (pref) {
			pref.edit()		
				.putBoolean(PREF_UPDATE_NEW, false)
				.commit();
		}
	}

	public String getUpdateContent() {
		return updateData;
	}

	//***** Rating *****
	public void dismissRating() {
		// Storing false makes every later constructor skip the rating roll.
		hasNotRated = false;
		synchronized (pref) {
			pref.edit()		
				.putBoolean(PREF_NOT_RATED, false)
				.commit();
		}
	}
	
	
	@Override
	public void onResult(int opId, int result, Object data) {
		// A failure changes nothing, so the stored time stays old and the next online launch
		// retries.
		if (result == ResultListener.RESULT_FAIL) return;
		
         // Runs on the DataUpdator thread, not the UI thread.
         switch (opId) {
         case OP_RECOMMEND:
        	 try {
				// recommData is kept without the leading chance field, so the rest is compared.
				String fetched = (String) data;
				// Fetched text is chance;package;name;icon;desc. Everything after the first ';' is
				// compared with the stored fields, so a change to the chance alone counts as
				// unchanged.
				if (recommData.equals(fetched.substring(fetched.indexOf(';') + 1)) == false) {
					 //remove old app icon
					 if (recommData.length() > 0) {
						 File f = getCacheFile(getRecommendAppIconCacheName());
						 if (f != null && f.exists() == true) f.delete();
					 }
					 
					 //parse data
					 StringTokenizer st = new StringTokenizer((String) data, ";");
					 String chanceStr = st.nextToken();
					 int chance = Integer.parseInt(chanceStr);
					 // Drops the chance token and one separator character, e.g. "30;pkg;..."
					 // becomes "pkg;...". A non-numeric chance has already thrown on parseInt,
					 // before anything is stored.
					 data = ((String)data).substring(chanceStr.length()+("\n").length());//skip the chance and its separator
					 
					 synchronized (pref) {
						 this.recommData = (String)data;
 
						 //check existing recommendation app, if already installed then don't set hasRecommendation flag.
						 String appPackage = getRecommendAppPackage();
						 if (isPackageExists(appPackage, act)) {
							 hasRecommendation = false;
							 hasNewRecommendation = false;
						 } else {
							 hasRecommendation = true;
							 hasNewRecommendation = true;
						 }
						 
						 // Resetting first-time lets the new recommendation skip the chance roll
						 // on the next launch.
						 pref.edit()
						 	 .putBoolean(PREF_RECOMMENDATION_FIRST_TIME, true)
							 .putInt(PREF_RECOMMENDATION_CHANCE, chance)
							 .putString(PREF_RECOMMENDATION_DATA, (String)data)
							 .putBoolean(PREF_RECOMMENDATION_NEW, hasNewRecommendation)
							 .putLong(PREF_RECOMMENDATION_TIME, System.currentTimeMillis())
							 .commit();
					 }
					 //download app icon
					 DataUpdator ru = new DataUpdator(OP_RECOMMEND_ICON,
							 	(baseUrl + recommendIcon + dpi + getRecommendAppIcon()),
							 	true);
					 ru.updateData(this);
				 } else {
					 // Unchanged data only restarts the one-day delay.
					 synchronized (pref) {
						 pref.edit()
							 .putLong(PREF_RECOMMENDATION_TIME, System.currentTimeMillis())
							 .commit();
					 }
				 }
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
        	 break;
         case OP_RECOMMEND_ICON:
        	 try {
				 // The cache name is recomputed from recommData, which by now holds the new icon
				 // name.
				 File f = getCacheFile(getRecommendAppIconCacheName());
				 if (f == null) break;
				 try {
					 // Overwrites any earlier file of that name; the finally block closes the
					 // stream even if the write fails.
					 BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(f));
					 try {
						 byte[] buffer = (byte[]) data;
						 bout.write(buffer, 0, buffer.length);
					 } finally {
						 bout.close();
					 }
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
        	 break;
         // Data is version;text. Only the version and the next token are kept, so the text must
         // not contain ';'.
         case OP_UPDATE:
        	 try {
	        	 StringTokenizer st = new StringTokenizer((String) data, ";");
	        	 int serverVersion = Integer.parseInt(st.nextToken());
	        	 // hasUpdate is only raised here, never cleared, while the stored version is
	        	 // replaced even when it is lower.
	        	 if (serverVersion > appVersion) {
	        		 hasUpdate = true;
	        	 }
	        	 {
		        	 synchronized (pref) {
		        		 pref.edit()
		        		 	 .putInt(PREF_UPDATE_SERVER_VERSION, serverVersion)
		        			 .putString(PREF_UPDATE_DATA, st.nextToken())
		        			 .putLong(PREF_UPDATE_TIME, System.currentTimeMillis())
		        			 .commit();
		        	 }
	        	 }
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
         }
	}
	
	/**
	 * Lets the host's onCreateDialog route only these three ids here.
	 */
	public static boolean isAuxiliaryDialog(int id) {
		switch (id) {
		case Auxiliary.DIALOG_RECOMMEND:
		case Auxiliary.DIALOG_UPDATE:
		case Auxiliary.DIALOG_RATING:
		return true;

		default:
			return false;
		}
	}
	
	public void showRecommendation(Activity ctx) {
		ctx.showDialog(DIALOG_RECOMMEND);
	}
	
	public void showUpdate(Activity ctx) {
		ctx.showDialog(DIALOG_UPDATE);
	}

	public void showRating(Activity ctx) {
		ctx.showDialog(DIALOG_RATING);
	}
	
	public boolean hasAnything() {
		return (hasNewRecommendation() || hasUpdate() || hasNotRated());
	}
	
	/**
	 * Shows at most one dialog, in the order recommendation, update, rating, and does nothing if
	 * none is pending.
	 */
	public void showHighestPriority(Activity ctx) {
		 if (hasNewRecommendation() == true) {
			 Log.i(getClass().getSimpleName(), "showHighestPriority:showRecommendation");
			 showRecommendation(ctx);
		 } else if (hasUpdate() == true) {
			 Log.i(getClass().getSimpleName(), "showHighestPriority:showUpdate");
			 showUpdate(ctx);
		 } else if (hasNotRated() == true) {
			 Log.i(getClass().getSimpleName(), "showHighestPriority:showRating");
			 showRating(ctx);
		 }
	}
    
    /**
     * Fires the listener without clearing it, unlike the click path.
     */
    public void complete() {
        if (listener != null) {
            listener.auxiliaryCompleted();
        }
    }
	
	/**
	 * For a caller-built dialog whose layout holds the given view ids. Buttons get string tags
	 * that onClick(View) maps back to dialog button codes, and customDialog makes the click path
	 * dismiss the dialog through the activity. Returns null for an unknown id.
	 */
	public Dialog onCreateDialog(Activity act, int id, Dialog dialog, int titleRes, int descRes, int performRes, int laterRes, int neverRes) {
		this.act = act;
		this.dialogId = id;
		customDialog = true;
		
		// create dialog
		dialog.setOnCancelListener(this);
		Button btnPerform = (Button) dialog.findViewById(performRes);
		btnPerform.setTag(PERFORM);
		btnPerform.setOnClickListener(this);
		Button btnLater = (Button) dialog.findViewById(laterRes);
		btnLater.setTag(LATER);
		btnLater.setText(R.string.aux_later);
		btnLater.setOnClickListener(this);
		
		switch (id) {
		case DIALOG_RECOMMEND: {
			TextView tv = (TextView) dialog.findViewById(titleRes);
			tv.setText(getRecommendAppName());
			TextView tvDesc = (TextView) dialog.findViewById(descRes);
			tvDesc.setText(getRecommendAppDesc());
			Button btnNever = (Button) dialog.findViewById(neverRes);
			// INVISIBLE hides the never button but keeps its space in the layout.
			btnNever.setVisibility(View.INVISIBLE);

			btnPerform.setText(R.string.aux_recommend_download);
			File f = getCacheFile(getRecommendAppIconCacheName());
			if (f != null && f.exists() == true) {
				String pathName = f.getAbsolutePath();
				Options options = new BitmapFactory.Options();
		        // Decodes at the file's own pixel size, since the icon was already fetched for
		        // this density.
		        options.inScaled = false;
				 Drawable d = new BitmapDrawable(act.getResources(), BitmapFactory.decodeFile(pathName, options));
				 // setCompoundDrawables needs bounds already set, so the intrinsic size is applied
				 // first.
				 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				 tv.setCompoundDrawables(d, null, null, null);
			 }
			break;
		}
		case DIALOG_UPDATE: {
			TextView tv = (TextView) dialog.findViewById(titleRes);
			tv.setText(R.string.aux_update_title);
			tv = (TextView) dialog.findViewById(descRes);
			tv.setText(getUpdateContent());

			btnPerform.setText(R.string.aux_update);
			Button btnNever = (Button) dialog.findViewById(neverRes);
			btnNever.setVisibility(View.INVISIBLE);
			break;
		}
		case DIALOG_RATING: {
			TextView tv = (TextView) dialog.findViewById(titleRes);
			tv.setText(R.string.aux_rating_title);
			tv = (TextView) dialog.findViewById(descRes);
			tv.setText(R.string.aux_rating_desc);

			btnPerform.setText(R.string.aux_rate);
			Button btnNever = (Button) dialog.findViewById(neverRes);
			btnNever.setText(R.string.aux_never);
			btnNever.setTag(NEVER);
			btnNever.setOnClickListener(this);
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * AlertDialog path; customDialog is false because the builder's buttons dismiss the dialog
	 * themselves. Only recommendations pass an icon name, and -1 as never means no negative
	 * button.
	 */
	public Dialog onCreateDialog(Activity act, int id) {
		this.act = act;
		this.dialogId = id;
		customDialog = false;
		switch (id) {
		case DIALOG_RECOMMEND:
			return onCreateDialog(act, getRecommendAppName(),
					getRecommendAppDesc(),
					getRecommendAppIconCacheName(),
					R.string.aux_recommend_download,
					R.string.aux_later,
					-1);
		case DIALOG_UPDATE:
			return onCreateDialog(act, act.getString(R.string.aux_update_title),
					getUpdateContent(),
					null,
					R.string.aux_update,
					R.string.aux_later,
					-1);
		case DIALOG_RATING:
			return onCreateDialog(act, act.getString(R.string.aux_rating_title),
					act.getString(R.string.aux_rating_desc),
					null,
					R.string.aux_rate,
					R.string.aux_later,
					R.string.aux_never);
		default:
			return null;
		}
	}

	/**
	 * A null name or a missing cache file leaves the dialog without an icon.
	 */
	private Dialog onCreateDialog(Context ctx, String title, String desc, String iconName, int perform, int later, int never) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setOnCancelListener(this);
		builder.setPositiveButton(perform, this);
		builder.setNeutralButton(later, this);
		if (never != -1) builder.setNegativeButton(never, this);
		builder.setMessage(desc);
		if (iconName != null) {
			File f = getCacheFile(iconName);
			if (f != null && f.exists() == true) {
				String pathName = f.getAbsolutePath();
				Options options = new BitmapFactory.Options();
		        options.inScaled = false;
				 Drawable d = new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeFile(pathName, options));
				 builder.setIcon(d);
			 }
		}
		return builder.create();
	}

	private void showMarket(Activity act, String appPackageName) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		act.startActivity(marketIntent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * read as false.
	 */
	private boolean isPackageExists(String targetPackage, Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        
        boolean installed=false;
        try {
               packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
               installed=true;
        } catch (NameNotFoundException e) {
              installed=false;
        }
        return installed;
}

	//***** Dialog Handling *****/
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Dispatches on the dialogId saved at creation, not on the dialog argument, which is null
		// when called from onClick(View).
		switch (dialogId) {
		case DIALOG_RECOMMEND:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showMarket(act, getRecommendAppPackage());
				dismissRecommendation();
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				dismissRecommendation();
			}
			break;
		case DIALOG_UPDATE:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Accepting an update does not dismiss it, so the prompt can come back until the
				// installed version catches up.
				showMarket(act, packageName);
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				dismissUpdate();
			}
			break;
		case DIALOG_RATING:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showMarket(act, packageName);
				dismissRating();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dismissRating();
			}
			break;
		}
		if (customDialog == true) {
			act.dismissDialog(dialogId);
		}
		
		// The listener fires on the first answer only; it is cleared so further clicks do not
		// report again.
		if (listener != null) {
			listener.auxiliaryCompleted();
			listener = null;//only set once
		}
	}
	
	  @Override
	public void onCancel(DialogInterface dialog) {
		  // Back or an outside touch counts as Later.
		  onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}
	  
	  
	//Button Handling
	private final static String PERFORM = "PERFORM";
	private final static String LATER = "LATER";
	private final static String NEVER = "NEVER";
	
    @Override
    public void onClick(View v) {
    	Object tag = v.getTag();
    	int which;
    	// Reference comparison works because the tags are these same constant objects, set in
    	// onCreateDialog.
    	if (tag == PERFORM) {
			which = DialogInterface.BUTTON_POSITIVE;
    	} else if (tag == LATER) {
			which = DialogInterface.BUTTON_NEUTRAL;
    	} else if (tag == NEVER) {
			which = DialogInterface.BUTTON_NEGATIVE;
    	} else {
    		// Any other tag means the view was not wired by onCreateDialog.
    		throw new IllegalStateException(tag + " is not a valid tag (PERFORM, LATER, or NEVER)!");
    	}

    	onClick(null, which);
    }

	public AuxiliaryOnCompleteListener getListener() {
		return listener;
	}

	public void setListener(AuxiliaryOnCompleteListener listener) {
		this.listener = listener;
	}
    
}
