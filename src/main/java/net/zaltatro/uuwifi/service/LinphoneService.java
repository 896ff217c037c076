/*
 * Runs in the background to keep a repeating keep-alive broadcast scheduled and to send crash logs
 * to the feedback API. onCreate schedules the alarm and hooks the crash handler so each new log
 * file is uploaded. When storage write permission is granted, it also zips and uploads logs left
 * over from earlier runs. onDestroy cancels that alarm and unhooks the listener, so the two must
 * stay paired. Each start command applies the stored language to the resources before loading
 * country data.
 */
package net.zaltatro.uuwifi.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.common.CrashHandler;
import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.Receiver.KeepAliveReceiver;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinphoneService extends Service {
	/**
	 * Shared by onCreate, which schedules it, and onDestroy, which cancels it. Request code 0 with
	 * FLAG_UPDATE_CURRENT makes each creation reuse one matching PendingIntent, so rescheduling
	 * replaces the alarm rather than adding another.
	 */
	private PendingIntent alarmIntent;
	public Handler mHandler = new Handler();
	/**
	 * Dispatches on the intent action; only ACTION_APP_VERSION_ANDFIX leads anywhere.
	 */
	private BroadcastReceiver actionReceiver = new AndFixActionReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.getInstance().info("********** onCreate **********");
		AppLogger.getInstance().info("******* init AlarmManager ********");
		 Intent keepAliveIntent = new Intent(this, KeepAliveReceiver.class);
		 alarmIntent = PendingIntent.getBroadcast(this, 0, keepAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		 AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 // The first broadcast comes 6*1000 = 6 000 ms from now, then one every 1*60*1000 = 60 000
		 // ms. RTC uses wall-clock time and does not wake a sleeping device, so a due broadcast
		 // waits until the device wakes.
		 alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+6*1000, 1*60*1000, alarmIntent);
		// Crash logs written while the service is alive are uploaded as soon as the handler
		// reports them ready.
		CrashHandler.getInstance().setListener(new CrashHandler.CrashListener() {
			@Override
			public void onLogReady(File logFile) {
				uploadCrashFile(logFile);
			}
		});

		// FileUtils.deleteFile is called on the AppInfo.getArchiveDir() path, and leftover crash
		// files are uploaded, only when storage write permission is granted; otherwise both wait
		// for a later onCreate.
		int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED){
			FileUtils.deleteFile(AppInfo.getArchiveDir());
			uploadCrashFiles();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@TargetApi(14)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// A resource flag decides whether swiping the app away from recent tasks also ends this
		// sticky service.
		if (getResources().getBoolean(R.bool.kill_service_with_task_manager)) {
			AppLogger.getInstance().debug("Task removed, stop service");
			stopSelf();
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public synchronized void onDestroy() {
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Cancels through the same PendingIntent that onCreate scheduled; without this the
		// keep-alive broadcast keeps firing after the service is gone.
		alarmManager.cancel(alarmIntent);
		// onCreate sets the listener again when the service is recreated.
		CrashHandler.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The language first, so the country names the sync task reads are in it.
		applyLanguage();
		startSyncTask();
		return START_STICKY;
	}

	private void startSyncTask() {
		CountryManager.getInstance().loadCountryData();
	}

	private void applyLanguage() {
		// The handled codes are "default", "en", "zh" and "tw", and a missing key reads as
		// "default", which follows the system locale. An unknown code matches no case, so the
		// current locale is kept but still re-applied.
		String phoneLanguage = SharedPrefs.getString(AppInfo.getAppContext(), "setting_language", "default");
		// An empty stored value skips the update entirely.
		if (!TextUtils.isEmpty(phoneLanguage)) {
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			switch (phoneLanguage) {
				case "default":
					configuration.locale = Locale.getDefault();
					break;
				case "en":
					configuration.locale = Locale.US;
					break;
				case "zh":
					configuration.locale = Locale.SIMPLIFIED_CHINESE;
					break;
				case "tw":
					configuration.locale = Locale.TAIWAN;
					break;
			}
			// Changes this service's Resources in place, so later string lookups through
			// getResources use the chosen locale.
			resources.updateConfiguration(configuration, displayMetrics);
		}
	}

	/**
	 * Returns without uploading when the AppInfo.getCrashDir() path is missing, not a directory
	 * or empty, when permission is missing, or when zipping throws or returns null.
	 */
	private void uploadCrashFiles() {
		// dir.list() is read only when the path is a directory, so a missing path keeps the empty
		// list and takes the early return.
		File dir = new File(AppInfo.getCrashDir());
		List<String> files = new ArrayList<>();
		if (dir.isDirectory()) {
			files = Arrays.asList(dir.list());
		}
		if (files.size() == 0) {
			AppLogger.getInstance().debug("uploadCrashFile crash file null");
			return;
		}
		File file = null;
		try {
			// The name is the crash log prefix, an underscore, the current time to the second and
			// ".zip".
			String zipName = AppConstants.PathConstants.crashLogPrefix + "_"
					+ DateUtil.formatDate(new Date(), "yyyy-MM-dd_hh-mm-ss") + ".zip";
			// Checked again here, so this method does not depend on its caller having checked.
			int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// An IOException is printed and leaves file null, which ends the method below.
			file = FileUtils.zipDirectory(AppConstants.PathConstants.crashDir, zipName, "crash");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (file == null) {
			return;
		}
		uploadCrashFile(file);
	}

	/**
	 * Runs on TaskExecutor, off the caller's thread. Any Throwable from sendFeedback leaves an
	 * empty reply, which is logged. Only a JSON "code" of 0 deletes the zip and the crash dir
	 * path. Any other code or an unparsable reply keeps both.
	 */
	private void uploadCrashFile(final File file) {
		if (file == null) {
			return;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Credentials are read on the worker thread at upload time; absent keys are sent
				// as empty strings.
				String account = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, "");
				String password = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.passwordKey, "");
				String title = AppInfo.getAppTag() + " crash log";
				String feedbackStr = "";
				try {
					feedbackStr = ApiClient.getInstance().sendFeedback(account, password, "AC", title, file);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				if (TextUtils.isEmpty(feedbackStr)) {
					AppLogger.getInstance().error("uploadCrashFile callback null");
					return;
				}
				try {
					JSONObject feedBackJson = new JSONObject(feedbackStr);
					// A missing or non-numeric "code" also throws JSONException, so the files are
					// kept just as for an unparsable reply.
					int feedbackCode = feedBackJson.getInt("code");
					if (feedbackCode == 0) {
						file.delete();
						// Clearing the crash dir as well keeps the same logs from being zipped and
						// sent again on the next onCreate.
						FileUtils.deleteFile(AppInfo.getCrashDir());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class AndFixActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "ACTION_APP_VERSION_ANDFIX":
					AppLogger.getInstance().debug("ACTION_APP_VERSION_ANDFIX");
					handleAndFixAction(intent);
					break;
			}
		}
	}

	private void handleAndFixAction(Intent intent) {

	}
}
