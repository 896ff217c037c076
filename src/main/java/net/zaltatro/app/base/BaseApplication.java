/*
 * Application base class that holds process-wide static state: the application context, a list of
 * live activities, a debug flag and a set of storage path strings. onCreate stores the context,
 * resets the activity list and derives the paths from the package name. setupDirectories can later
 * replace those paths using a custom name. The activity base classes add and remove themselves
 * through the protected static methods, and finishAllActivities closes every activity that is
 * listed.
 */
package net.zaltatro.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 应用Application基类
 * 
 */

public abstract class BaseApplication extends Application {

	
	/**
	 * Defaults to true, so the registry logs each add and remove until setDebug(false) is called.
	 */
	private static boolean debugEnabled = true;
	private static String rootDir;
	private static Context mContext;
	/**
	 * Newest activity first, since addActivity inserts at index 0.
	 */
	private static List<Activity> activities;
	private static String commonDir;
	private static String crashDir;
	private static String archiveDir;
	private static String upgradeDir;
	private static String logDir;
	
	protected static void addActivity(Activity activity){
		if(activity!=null){
			if(debugEnabled){
				Log.d("Application", "add acititvy : "+activity.getClass().getSimpleName());
			}
			
			// Creates the list lazily if an add arrives before onCreate has set it up.
			if(activities==null){
				activities=new ArrayList<Activity>();
			}
			activities.add(0, activity);
		}
	}
	
	protected static void removeActivity(Activity activity){
		if(activity!=null){
			if(debugEnabled){
				Log.d("Application", "remove acititvy : "+activity.getClass().getSimpleName());
			}
			
			if(activities==null){
				// A Stack is created only so that contains() below has a list to search; the list
				// starts empty, so nothing is removed.
				activities=new Stack<Activity>();
			}
						
			if(activities.contains(activity)){
	            // Removes only the first equal entry and stops, so an activity added twice keeps
	            // one entry in the list.
	            for (Iterator<Activity> iterator = activities.iterator(); iterator.hasNext();) {  
	                Activity item = iterator.next();  
	                if (activity.equals(item)) {  
	                    iterator.remove();  
	                    return;  
	                }  
	            }		
			}

		}
	}

	
	public static void finishAllActivities(){
		if(activities!=null){
			// finish() only asks each activity to close. Entries registered by the base activity
			// classes leave the list later, when their onDestroy calls removeActivity.
			for(Activity activity:activities){
				if(activity!=null){
					activity.finish();
				}
			}
		}
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext(){
		return mContext;
	}
	
	public static boolean isDebug() {
		return debugEnabled;
	}

	protected static void setDebug(boolean debug) {
		BaseApplication.debugEnabled = debug;
	}
	
	public static String getRootDir(){
		return rootDir;
	}
	
	protected void setupDirectories(String customRootDirName) {
		// There are three cases. A name that contains a separator is used as a full path, so
		// "/data/x" becomes "/data/x/". A plain name "Foo" is placed under external storage as
		// "<external>/Foo/". An empty or null name picks an app-specific directory, as chosen
		// below.
		if (!TextUtils.isEmpty(customRootDirName)) {
			if (customRootDirName.contains(File.separator)) {
				if (customRootDirName.endsWith(File.separator)) {
					rootDir = customRootDirName;
				} else {
					rootDir = customRootDirName + File.separator;
				}
			} else {
				rootDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()+ File.separator + customRootDirName
						+ File.separator;
			}
		} else {
		
			File sdPath = null;

			if (Environment.isExternalStorageEmulated()) {
				// The parent of the app's external Downloads files directory is the app's external
				// files root, so ".../files/Download" gives ".../files/". When that directory is
				// unavailable, internal storage is used instead.
				sdPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				if(sdPath!=null){
					rootDir = sdPath.getParent() + File.separator;
				}else{
					rootDir= getFilesDir().getAbsolutePath()+ File.separator;
				}				
			} else {
				rootDir= getFilesDir().getAbsolutePath()+ File.separator;				
			}	
		}
		
		// Log holds Crash and Common, while Archive and Upgrade sit beside Log under the root.
		// Only strings are built here; no directory is created.
		logDir=rootDir+"Log"+File.separator;
		crashDir=logDir+"Crash"+File.separator;
		commonDir=logDir+"Common"+File.separator;
		archiveDir=rootDir+"Archive"+File.separator;
		upgradeDir=rootDir+"Upgrade"+File.separator;		
	}
	
	public static String getLogDir() {
		return logDir;
	}

	public static String getCommonDir() {
		return commonDir;
	}

	public static String getCrashDir() {
		return crashDir;
	}

	public static String getArchiveDir() {
		return archiveDir;
	}

	public static String getUpgradeDir() {
		return upgradeDir;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		activities=new ArrayList<Activity>();
		// Runs before any activity registers, so the static paths are set once the application
		// exists; a subclass can call setupDirectories afterwards to replace all of them.
		initDirectories();
	}
	
	private void initDirectories(){
		String appDirName=null;
		
		List<String> pkgParts=Arrays.asList(getPackageName().split("\\."));
		// Last package segment, upper-cased, e.g. "net.zaltatro.app" gives "APP".
		appDirName=pkgParts.get(pkgParts.size()-1).toUpperCase();
		
		if(debugEnabled){
			Log.d("Application", "app dir name:"+appDirName);
		}
		
		// Uses the same layout as setupDirectories but is always rooted on external storage, for
		// example "<external>/APP/Log/Crash/".
		rootDir= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + appDirName+ File.separator;
		logDir=rootDir+"Log"+File.separator;
		crashDir=logDir+"Crash"+File.separator;
		commonDir=logDir+"Common"+File.separator;
		archiveDir=rootDir+"Archive"+File.separator;
		upgradeDir=rootDir+"Upgrade"+File.separator;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	
}
