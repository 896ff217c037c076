/*
 * Wraps the app's network calls to a cloud HTTP API and to a device reached by IP address. Most
 * cloud methods follow one pattern: read the app id, append query parameters to the base URL, turn
 * off cookies and retries, add Basic auth where needed, apply the SSL socket factory, and return
 * the raw response body without parsing it. Two methods differ: sendFeedback uploads a multipart
 * form through HttpUploader, and activateDevice posts multipart data asynchronously, reporting
 * progress and outcome by broadcast. Device commands are JSON strings sent to port 8090 over a new
 * DeviceSocketClient, and every command shares the seq counter. The synchronous methods block the
 * calling thread and leave parsing to the caller.
 */
package net.zaltatro.uuwifi;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.DeviceSocketClient;
import net.zaltatro.uuwifi.util.HttpUploader;
import net.zaltatro.uuwifidata.R;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * A process-wide singleton reached only through getInstance. Methods declared to throw Throwable
 * pass xUtils request failures such as timeouts and HTTP errors straight to the caller.
 */
public class ApiClient {
	
	/**
	 * Created lazily by getInstance and never replaced after that.
	 */
	private static ApiClient instance;
	private Gson gson = new Gson();
	
	/**
	 * Sequence number for device messages, shared by every device command whatever the target IP.
	 * It is pre-incremented, so the first command carries 1 and the next carries 2. It is never
	 * reset while the process lives.
	 */
	private int seq = 0;
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private ApiClient() {
		
	}
	
	/**
	 * Double-checked creation. The outer check skips the lock once the instance exists. The inner
	 * check, done under the class lock, stops two threads that both saw null from each building an
	 * instance.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}
	
	/** ============================== Cloud API ============================== **/
	
	public String initApp() throws Throwable {
		String appId = AppConfig.getAppId();
		String version = AppInfo.getVersionName();
		String lang = DeviceConfig.getLanguageCode();
		String os = DeviceConfig.getOsType();
		// The device id comes from DeviceConfig's manufacturer plus the OS type. loginSession
		// builds the same id from Build.MANUFACTURER instead.
		String dev = AppConfig.buildDeviceId(DeviceConfig.getManufacturer(), os);
		// All values go into the query string unencoded, and token is sent as an empty value.
		String url = AppConfig.getBaseUrl() + "app?appid=" + appId
				+"&type=A&ver=" + version + "&lang=" + lang + "&os=" + os
				+"&dev=" + dev +"&token=" ;
		
		AppLogger.getInstance().info("app init --> url:" + url);
		RequestParams requestParams = new RequestParams(url);
		// The connect timeout is 3 seconds, and a retry count of 0 means a single attempt, so one
		// network failure reaches the caller at once.
		requestParams.setConnectTimeout(3*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		// Blocks until the server replies and returns the body text; any transport or HTTP failure
		// is thrown instead.
		String result = org.xutils.x.http().postSync(requestParams,String.class);
		return result;
	}

	/**
	 * Declared synchronized, like bindDevice, unbindDevice, getAnnouncement, getDayUsage and
	 * sendFeedback. These methods therefore run one at a time on the singleton, while the
	 * unsynchronized methods can run alongside them.
	 */
	public synchronized String getAppVersion(String type, String vid) throws Throwable {
		String appId = AppConfig.getAppId();

		// type and vid are Uri-encoded, but appId is appended as returned.
		String path = AppConfig.getBaseUrl() + "app?appid=" + appId
				+"&type=" + Uri.encode(type) + "&vid=" + Uri.encode(vid);
		
		AppLogger.getInstance().info("app version --> url:" + path);
		RequestParams requestParams = new RequestParams(path);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	/**
	 * The "user" resource picks its action by HTTP method: POST here registers, GET in verifyUser
	 * checks a code, and PUT in resetUser resets. ccode is appended as decimal digits, and phone
	 * is appended without encoding.
	 */
	public String registerUser(int ccode, String phone) throws Throwable {
		String appId = AppConfig.getAppId();
		String lang = DeviceConfig.getLanguageCode();
		String path = AppConfig.getBaseUrl() + "user?appid=" + appId
				+ "&ccode=" + ccode + "&phonenum=" + phone + "&lang=" + lang;
		RequestParams requestParams = new RequestParams(path);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		// Logs the whole RequestParams string, not just the URL.
		AppLogger.getInstance().info("user register --> url:" + requestParams.toString());
		String result = org.xutils.x.http().postSync(requestParams, String.class);
		return result;
	}
	
	public String verifyUser(String uid, String checkcode) throws Throwable {
		String appId = AppConfig.getAppId();

		String path = AppConfig.getBaseUrl() + "user?appid=" + appId
				+"&uid=" + uid + "&checkcode=" + checkcode;
		RequestParams requestParams = new RequestParams(path);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		AppLogger.getInstance().info("user verify --> uid:" + uid);
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	public String resetUser(String uid) throws Throwable {
		String appId = AppConfig.getAppId();
		String lang = DeviceConfig.getLanguageCode();
		
		String url = AppConfig.getBaseUrl() + "user?appid=" + appId
				+"&uid=" + uid + "&lang=" + lang;
		
		RequestParams requestParams = new RequestParams(url);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);

		AppLogger.getInstance().info("user reset --> url:" + requestParams.toString());
		// PUT on the same "user" path that registerUser posts to; only the HTTP method tells the
		// two actions apart.
		String callback = org.xutils.x.http().requestSync(HttpMethod.PUT, requestParams, String.class);
		return callback;
	}
	
	/**
	 * The "account" resource is read with GET here, changed with PUT in alterAccount, and receives
	 * activateDevice's multipart POST. User credentials travel in the Authorization header, not
	 * the query.
	 */
	public String queryAccount(String uid, String upwd, String objs) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String path = AppConfig.getBaseUrl() + "account?appid="+ appId 
				+"&objs=" + Uri.encode(objs);
		
		AppLogger.getInstance().info("account query --> url: " + path);
		RequestParams requestParams = new RequestParams(path);
		requestParams.setConnectTimeout(3*1000);
		// Adds the Accept and Basic Authorization headers built from uid and upwd.
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	public String alterAccount(String uid, String upwd, String oldpwd, String newpwd) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl() + "account?appid=" + appId
				+"&oldpwd=" + Uri.encode(oldpwd) + "&newpwd=" + Uri.encode(newpwd)
				+"&dayMaxData=&monthMaxData=";
		RequestParams requestParams = new RequestParams(url);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		AppLogger.getInstance().info("account alter --> uid:" + uid);
		// Logs only uid before the PUT, so the passwords never reach the log.
		String callback = org.xutils.x.http().requestSync(HttpMethod.PUT, requestParams, String.class);
		return callback;
	}
	
	public String loginSession(String uid, String upwd) throws Throwable {
		String appId = AppConfig.getAppId();
		String lang = DeviceConfig.getLanguageCode();
		// The push token is looked up by Build.MANUFACTURER, and like the other values it is
		// Uri-encoded before being appended.
		String token = AppConfig.getPushToken(Build.MANUFACTURER);
		String dev = AppConfig.buildDeviceId(Build.MANUFACTURER, DeviceConfig.getOsType());
		
		String url = AppConfig.getBaseUrl() + "session?appid=" + appId
				+ "&lang=" + Uri.encode(lang) + "&token=" + Uri.encode(token)
				+ "&dev=" + Uri.encode(dev);
		
		AppLogger.getInstance().info("session login --> url:" + url);
		RequestParams requestParams = new RequestParams(url);
		requestParams.setConnectTimeout(3*1000);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		// POST to "session" opens a session; logoutSession sends DELETE to the same path to close
		// it.
		String result = org.xutils.x.http().postSync(requestParams, String.class);
		return result;
	}
	
	public String logoutSession(String uid, String upwd) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl() + "session?appid=" + appId;
		
		AppLogger.getInstance().info("session logout --> url: " + url);
		RequestParams requestParams = new RequestParams(url);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);

		// DELETE with the same Basic credentials that loginSession used.
		String callback = org.xutils.x.http().requestSync(HttpMethod.DELETE, requestParams, String.class);
		return callback;
	}
	
	/**
	 * The "uuwifi" resource binds with POST here and unbinds with DELETE in unbindDevice. The user
	 * is identified by the auth header and the device by vid and vpwd in the query.
	 */
	public synchronized String bindDevice(String uid, String upwd, String vid, String vpwd) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl() + "uuwifi?appid=" + appId
				+"&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd);
		
		RequestParams requestParams = new RequestParams(url);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		AppLogger.getInstance().info("device bind --> vid: " + vid);
		String callback = org.xutils.x.http().postSync(requestParams, String.class);
		
		return callback;
	}
	
	public synchronized String unbindDevice(String uid, String upwd, String vid, String vpwd) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String path = AppConfig.getBaseUrl() + "uuwifi?appid=" + appId
				+ "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd);
		
		AppLogger.getInstance().info("device unbind --> vid: " + vid);
		RequestParams requestParams = new RequestParams(path);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		// Same URL and headers as bindDevice; only the HTTP method differs.
		String callback = org.xutils.x.http().requestSync(HttpMethod.DELETE, requestParams, String.class);
		
		return callback;
	}
	
	/**
	 * Sends only device credentials, with no Authorization header.
	 */
	public String getDeviceInfo(String vid, String vpwd, String objs) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String path = AppConfig.getBaseUrl() + "device?appid=" + appId 
				+"&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd)
				+ "&objs=" + Uri.encode(objs);
		
		AppLogger.getInstance().info("device info --> vid:" + vid + "; objs:" + objs);
		RequestParams requestParams = new RequestParams(path);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}

	public String getMyDataPackage(String uid, String upwd, String vid, String vpwd) throws Throwable {
		String appId = AppConfig.getAppId();
		
		// Unlike most authenticated calls, this puts uid and upwd in the query string and adds no
		// header.
		String url = AppConfig.getBaseUrl()+"myDataPackage?appid=" + appId
				+ "&uid=" + Uri.encode(uid)
				+ "&upwd=" + Uri.encode(upwd)
				+"&vid=" + Uri.encode(vid)
				+"&vpwd=" + Uri.encode(vpwd) ;
		
		RequestParams requestParams = new RequestParams(url);
		requestParams.setConnectTimeout(3*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		AppLogger.getInstance().info("my data package --> uid:" + uid + "; vid:" + vid);
		
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
		
	}

	public String getDataPackage(String vid, String uid, String lastPkgId) throws Throwable {
		String appId = AppConfig.getAppId();
		
		// None of these values are encoded, so they are appended exactly as passed.
		String url = AppConfig.getBaseUrl()
				+"datapackage?appid=" + appId
				+ "&uid=" + uid
				+"&vid=" + vid
				+"&lastpkgId=" + lastPkgId ;
		RequestParams requestParams = new RequestParams(url);
		requestParams.setConnectTimeout(3*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		// Logs the full request, including lastPkgId.
		AppLogger.getInstance().info("data package url:" + requestParams.toString());
		
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	public synchronized String getAnnouncement(String uid, String upwd, String vid, String vpwd, int localId) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl()+"announcement?appid=" + appId
				+ "&vid=" + Uri.encode(vid)
				+ "&vpwd=" + Uri.encode(vpwd)
				+"&uid=" + Uri.encode(uid)
				+"&upwd=" + Uri.encode(upwd)
				+"&localId=" + Uri.encode(""+localId);

		RequestParams requestParams = new RequestParams(url);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		AppLogger.getInstance().info("announcement --> uid:" + uid + "; vid:" + vid + "; localId:" + localId);
		
		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	/**
	 * Sends uid both in the query and inside the auth header, while upwd goes only in the header.
	 * lastDate and pageNum are stringified the same way as localId in getAnnouncement.
	 */
	public synchronized String getDayUsage(String uid, String upwd, String vid, String vpwd, long lastDate, int pageNum) throws Throwable {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl()+"dayUsage?appid=" + appId
				+"&uid=" + Uri.encode(uid)
				+ "&vid=" + Uri.encode(vid)
				+ "&vpwd=" + Uri.encode(vpwd)
				+"&lastDate=" + Uri.encode(""+lastDate)
				+"&pageNum=" + Uri.encode(""+pageNum);

		RequestParams requestParams = new RequestParams(url);
		this.addAuthHeaders(requestParams, uid, upwd);
		requestParams.setConnectTimeout(2*1000);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		AppLogger.getInstance().info("day usage -> uid:" + uid + "; vid:" + vid
				+ "; lastDate:" + lastDate + "; pageNum:" + pageNum);

		String result = org.xutils.x.http().getSync(requestParams, String.class);
		return result;
	}
	
	/**
	 * Throws nothing itself and returns whatever HttpUploader.upload returns.
	 */
	public synchronized String sendFeedback(String uid, String upwd, String title, String content, File icon) {
		String appId = AppConfig.getAppId();

		String ver = DeviceConfig.getAppVersion(AppInfo.getAppContext());
		String appType = AppInfo.getAppContext().getString(R.string.oemname) + "_A";
		String os = "Android" + Build.VERSION.RELEASE;
		// tid is the app id with its colons removed plus a yyyyMMddHHmmssSSS timestamp, which adds
		// 17 characters. For example, app id "ab:cd" gives "abcd" followed by the timestamp.
		String tid = appId.replace(":", "")
				+ DateUtil.formatDate(new Date(), "yyyyMMddHHmmssSSS");
		String token = null;
		// The token is the MD5 of tid's first two characters and last three characters. With tid
		// "abcd…047" the input is "ab047", and the last three characters are the millisecond
		// field. If tid has 5 or fewer characters, token stays null and goes into the map as null.
		if (tid.length() > 5) {
			String token_p1 = tid.substring(0, 2);
			String token_p2 = tid.substring(tid.length() - 3);
			token = Md5Util.md5(token_p1 + token_p2);
		}
		String url = AppConfig.getFeedbackUrl();
		
		Map<String, String> kvDatas = new HashMap<String, String>();
		// Only uid is Uri-encoded; title, content and the other fields are passed to the uploader
		// as given.
		kvDatas.put("uid", Uri.encode(uid));
		kvDatas.put("ver", ver);
		kvDatas.put("appType", appType);
		kvDatas.put("title", title);
		kvDatas.put("content", content);
		
		kvDatas.put("modname", "UUWiFiPhone");
		kvDatas.put("modver", ver);
		kvDatas.put("os", os);
		kvDatas.put("tid", tid);
		kvDatas.put("token", token);

		// The file map always holds exactly one entry: the key "file" mapped to null when there is
		// no icon, otherwise the icon's own file name mapped to the file.
		Map<String, File> icons = new HashMap<String, File>();
		if (icon == null) {
			icons.put("file", null);
		} else {
			icons.put(icon.getName(), icon);
		}

		String callback = HttpUploader.getInstance().upload(url, kvDatas, icons);
		
		// Logged after the upload so the server reply appears in the same line as the fields.
		AppLogger.getInstance().info(" feedback --> url:" + url 
				+ "; uid:" + uid
				+ "; ver:" + ver
				+ "; appType:" + appType
				+ "; title:" + title
				+ "; content:" + content
				+ ";\n modname:UUWiFiPhone"
				+ "; modver:" + ver
				+ "; os:" + os
				+ "; tid:" + tid
				+ "; token:" + token
				+ ";\n callback:" + callback);
		
		return callback;
	}
	
	/**
	 * Takes a parameter map and lets AppConfig.buildUrl form the query, instead of concatenating
	 * strings by hand. Every value except appid is Uri-encoded first. No connect timeout is set,
	 * so the library default applies.
	 */
	public String placeOrder(String vid, String vpwd, String uid, String upwd,
			String paytype, String pkgid, String amount, String ordertype,String dataDay,String dsDate,String deDate) throws Throwable {
		String path = AppConfig.getBaseUrl() + "pkgorder?";
				
		String appId = AppConfig.getAppId();
		Map<String, Object> params = new HashMap<>();
		params.put("appid",appId);

		params.put("paytype",Uri.encode(paytype));
		params.put("pkgid",Uri.encode(pkgid));
		params.put("amount",Uri.encode(amount));

		params.put("vid",Uri.encode(vid));
		params.put("vpwd",Uri.encode(vpwd));
		params.put("uid",Uri.encode(uid));
		params.put("upwd",Uri.encode(upwd));
		params.put("ordertype",Uri.encode(ordertype));
		params.put("dataDay", Uri.encode(dataDay));
		params.put("dsDate", Uri.encode(dsDate));
		params.put("deDate", Uri.encode(deDate));
		String appName = AppInfo.getAppContext().getString(R.string.oemname);
		// An oemname of "*" leaves out appname entirely. One specific oemname, matched without
		// regard to case, is sent as a fixed replacement string, and any other value is sent
		// unchanged.
		if (!appName.equalsIgnoreCase("*")) {
			params.put("appname", appName.equalsIgnoreCase("UUWiFi") ? "uuwifidata" : appName);
		}
		String url = AppConfig.buildUrl(path, params);
		AppLogger.getInstance().info("pkg order --> vid:" + vid + "; uid:" + uid + "; pkgid:" + pkgid);
		RequestParams requestParams = new RequestParams(url);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);

		this.addTrustSettings(requestParams);
		
		String result = org.xutils.x.http().postSync(requestParams, String.class);
		return result;
	}
	
	/**
	 * Returns at once. The upload runs on xUtils' own thread, and callers learn the result only
	 * through the ACTION_VERIFY_INFO_* broadcasts. identity must not be null because the loop
	 * below iterates it; an empty list sends the form without files.
	 */
	public void activateDevice(String uid, String upwd, String name,String gender,String age,
			String country, String identityType, String identityId, List<File> identity) {
		String appId = AppConfig.getAppId();
		
		String url = AppConfig.getBaseUrl() + "account?";
		RequestParams requestParams = new RequestParams(url);
		requestParams.setUseCookie(false);
		requestParams.setMaxRetryCount(0);
		this.addTrustSettings(requestParams);
		
		// 30 minutes, to leave room for large identity image uploads; every other call here uses 2
		// or 3 seconds.
		requestParams.setConnectTimeout(30 * 60 * 1000); // 30 min
		this.addAuthHeaders(requestParams, uid, upwd);
		
		// Body parameters, rather than the query string, make this a form POST to the bare
		// "account?" URL.
		requestParams.addBodyParameter("appid", appId);
		requestParams.addBodyParameter("name", name);
		requestParams.addBodyParameter("gender", gender);
		requestParams.addBodyParameter("age", age);
		requestParams.addBodyParameter("country", country);

		requestParams.addBodyParameter("identityType", identityType);
		requestParams.addBodyParameter("identityId", identityId);
		
		// Each file is added under the same "identity" field name, so several files become
		// repeated parts with one name.
		for(File file : identity) {
			requestParams.addBodyParameter("identity", file, "multipart/form-data;boundary="
					+ "*******");
		}
		
		AppLogger.getInstance().info("device active: url -> " + requestParams.toString());

		// The asynchronous post. The callbacks run after this method has already returned.
		org.xutils.x.http().post(requestParams, new Callback.ProgressCallback<String>(){
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onSuccess(String result) {
				AppLogger.getInstance().info("onSuccess: result -> " + result);
				
				// Parsed with fastjson rather than the gson field. Both code 200 and code 0 count
				// as success.
				CommonBean commonBean = com.alibaba.fastjson.JSON.parseObject(result, CommonBean.class);
				
				if(commonBean.getCode() == 200 || commonBean.getCode() == 0) {
					IntentUtil.sendAction("ACTION_VERIFY_INFO_SUCCESS");
				} else {
					// On failure, the server's reason string is attached under KEY_VERIFY_INFO.
					IntentUtil.sendBroadcast("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO", commonBean.getReason());
				}
			}
			
			@Override
			public void onStarted() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				AppLogger.getInstance().info("onLoading: total -> " + total + ", current -> " + current);
				
				// Progress as a whole percent. For example, 512 of 2048 bytes gives 25. If total
				// is 0, the double division gives Infinity or NaN, which the int cast turns into
				// Integer.MAX_VALUE or 0.
				IntentUtil.sendBroadcast("ACTION_VERIFY_INFO_PROCESS", "KEY_VERIFY_INFO", (int)(current * 100.0 / total));
			}
			
			@Override
			public void onWaiting() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport errors send the fail action with no reason extra, unlike the
				// server-rejection branch in onSuccess.
				ex.printStackTrace();
				IntentUtil.sendAction("ACTION_VERIFY_INFO_FAIL");
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}
	
	/** ============================= Device VPX ============================= **/
	
	public String setDataPlanAndNetwork(String deviceIp, String uid, String upwd,
			String type, String apn, String num, String usr, String pwd,
			String gnetenb, String netenb) throws IOException {
		// Builds the JSON by hand. JSONObject.quote wraps each string in quotes and escapes it, so
		// an apn of a"b goes out as "a\"b". The message has two "pwd" keys at different levels:
		// the outer one is the user password and the one inside "dp" is the data-plan password.
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(",\"uid\":").append(JSONObject.quote(uid))
				.append(",\"pwd\":").append(JSONObject.quote(upwd))
				.append(",\"dp\":{\"type\":").append(JSONObject.quote(type))
				.append(",\"apn\":").append(JSONObject.quote(apn))
				.append(",\"num\":").append(JSONObject.quote(num)).append(",\"usr\":")
				.append(JSONObject.quote(usr)).append(",\"pwd\":").append(JSONObject.quote(pwd))
				.append("},\"gnetenb\":").append(JSONObject.quote(gnetenb))
				.append(",\"netenb\":").append(JSONObject.quote(netenb)).append("}");
		// A new socket client is made for each command, aimed at port 8090 on deviceIp, and send
		// returns the device's reply text.
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		// The log label says vid, but the value printed is the device IP.
		AppLogger.getInstance().info(" vpxSet --> vid:" + deviceIp + ";\n callback:" + callback);
		return callback;
	}

	/**
	 * Same "dp" block as setDataPlanAndNetwork but without gnetenb and netenb. The closing "}}"
	 * ends both "dp" and the outer object.
	 */
	public String setApnConfig(String deviceIp, String uid, String upwd, String strType,
			String strApn, String strNumber, String strUser, String strPwd) throws IOException {
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(",\"uid\":").append(JSONObject.quote(uid))
				.append(",\"pwd\":").append(JSONObject.quote(upwd))
				.append(",\"dp\":{\"type\":").append(JSONObject.quote(strType))
				.append(",\"apn\":").append(JSONObject.quote(strApn))
				.append(",\"num\":").append(JSONObject.quote(strNumber)).append(",\"usr\":")
				.append(JSONObject.quote(strUser)).append(",\"pwd\":").append(JSONObject.quote(strPwd))
                .append("}}");
		
		
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info("vpxApn -->" + " vid:" + deviceIp + ";\n callback:" + callback);
		return callback;
	}
	
	public String setWifiPassword(String deviceIp, String strWifiPwd) throws IOException {
		// The password is escaped with JSONObject.quote, so any characters are allowed.
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"wifipwd\":").append(JSONObject.quote(strWifiPwd))
						.append("}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info(" vpxWiFiPwd --> vid:" + deviceIp + ";\n callback:" + callback);

		return callback;
	}
	
	public String setWifiFrequency(String deviceIp, int wifiFreq) throws IOException {
		// wifiFreq goes in as a bare JSON number, so 5 gives "wififreq":5.
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"wififreq\":").append(wifiFreq)
						.append("}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info(" vpxWiFiFreq --> msg:" + msg + ";\n callback:" + callback);
				
		return callback;
	}
	
	public String setInternetMode(String deviceIp, String strInternetMode) throws IOException {
		// The mode is placed between literal quotes without JSONObject.quote, so it must not
		// contain a quote or backslash, or the JSON becomes malformed.
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"datatype\":\"").append(strInternetMode)
						.append("\"}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info(" vpxInternetMode --> msg:" + msg + ";\n callback:" + callback);
				
		return callback;
	}
	
	public String setPowerMode(String deviceIp, int intPowerMode) throws IOException {
		// Sent as a bare number under "powermode".
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"powermode\":").append(intPowerMode)
						.append("}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info("vpxPowerMode --> msg:" + msg + ";\n callback:" + callback);
				
		return callback;
	}
	
	public String rebootDevice(String deviceIp, int reason) throws IOException {
		// reason is sent as the numeric value of "initdev".
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"initdev\":").append(reason)
						.append("}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		AppLogger.getInstance().info("vpxReboot --> msg:" + msg + ";\n callback:" + callback);
		return callback;
	}
	
	public String selectNetwork(String deviceIp, int mncType) throws IOException {
		// mncType is sent as the number under "firstmnc".
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq).append(
						",\"firstmnc\":").append(mncType)
						.append("}");
		
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());
		
		AppLogger.getInstance().info("vpxNetSelected --> msg:" + msg + ";\n callback:" + callback);
		return callback;
	}

	public String setSsidName(String deviceIp, String ssidName) throws IOException {
		// The SSID name is escaped with JSONObject.quote, so spaces and quotes inside it are
		// allowed.
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq)
				.append(",\"ssidname\":").append(JSONObject.quote(ssidName))
				.append("}");
		
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());
		
		AppLogger.getInstance().info("vpxSetSsidName --> msg:" + msg + ";\n callback:" + callback);
		return callback;
	}
	
	public String setSsidHidden(String deviceIp, int hideSsid) throws IOException {
		// Sent as a bare number under "ssidhide".
		StringBuilder msg = new StringBuilder("{\"msg\":\"SET\"")
				.append(",\"seq\":").append(++seq)
				.append(",\"ssidhide\":").append(hideSsid)
				.append("}");
		
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());
		
		AppLogger.getInstance().info("vpxHideSsid --> msg:" + msg + ";\n callback:" + callback);
		return callback;
	}
	
	public String getTestInfo(String deviceIp, String infoType) throws IOException {
		// Uses msg "TEST" instead of "SET". infoType is inserted unescaped, with the same limits
		// as setInternetMode.
		StringBuilder msg = new StringBuilder("{\"msg\":\"TEST\"")
		.append(",\"seq\":").append(++seq)
		.append(",\"case\":\"").append(infoType).append("\"}");
		
		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());
		
		AppLogger.getInstance().info("vpxGetInfo --> msg:" + msg + ";\n callback:" + callback);
		return callback;
	}
	
	public String getDeviceStatus(String deviceIp) throws IOException  {
		// The keys here are not quoted, unlike in the other commands. With seq 7 the text is
		// {msg:"GET",seq:7}. Nothing is logged for this command.
		StringBuilder msg = new StringBuilder("{")
		.append("msg:\"GET\"")
		.append(",seq:").append(++seq)
		.append("}");

		String callback = new DeviceSocketClient(deviceIp, 8090).send(msg
				.toString());

		return callback;
	}

	/** ============================ Device VLENT ============================ **/

	public String getUpgradeStatus(String vIp) throws Throwable {
		// http://127.0.0.1:8080/progress.json 
		String url = "http://" + vIp + ":8080/progress.json";
		// A plain-http GET to port 8080 on the device, so the SSL factory set below plays no part.
		// No timeout or retry settings are given, so the library defaults apply.
		RequestParams requestParams = new RequestParams(url);
		this.addTrustSettings(requestParams);
		String callback = org.xutils.x.http().getSync(requestParams, String.class);
		
		AppLogger.getInstance().info(" deviceUpgradeStatus --> url:" + url
				+ ";\n callback:" + callback);
		return callback;
	}
	
	/** =============================== Common =============================== **/

	private void addAuthHeaders(RequestParams requestParams, String uid, String upwd) {	
		//user auth header
		String token = uid + ":" + upwd;
		// The header is "uid:upwd" in Base64, using the platform's default charset; NO_WRAP keeps
		// the header on one line. For example, "u1" and "p" give "Basic dTE6cA==".
		final String basicAuth = "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
		requestParams.addHeader("Accept", "application/json");
		requestParams.addHeader("Authorization", basicAuth);
	}
	
	/**
	 * Builds a new SSLContext on every call. Passing null key and trust managers to init makes it
	 * use the platform defaults.
	 */
	private void addTrustSettings(RequestParams requestParams) {
		// platform default certificate and hostname checks
		SSLContext sslContext;
		SSLSocketFactory factory = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, null, new SecureRandom());
			factory = sslContext.getSocketFactory();
			// Also sets this factory as the process-wide default for every HttpsURLConnection, not
			// only for this request.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// If getInstance or init threw, factory is still null here, and that null is passed on to
		// the request.
		requestParams.setSslSocketFactory(factory);
	}
}
