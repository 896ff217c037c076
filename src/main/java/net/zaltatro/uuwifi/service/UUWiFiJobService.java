/*
 * Job service whose periodic job only broadcasts "ACTION_TIMER" through IntentUtil. onStartJob
 * returning false tells the scheduler the work is already finished. onStopJob returning false asks
 * for no retry of a stopped run.
 */
package net.zaltatro.uuwifi.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;

public class UUWiFiJobService extends JobService {
	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.getInstance().debug("****** onCreate *******");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		AppLogger.getInstance().debug("******* onStartJob *********");
		IntentUtil.sendAction("ACTION_TIMER");
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		AppLogger.getInstance().info("******* onStopJob *********");
		return false;
	}
}
