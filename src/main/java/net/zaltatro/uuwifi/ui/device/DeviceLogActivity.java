/*
 * Lists a gateway device's log files as an expandable group list, downloads them to the phone, and
 * zips the local log folder to send as feedback. Loading starts in initViews. A worker thread
 * reads the top-level listing from the gateway's port 8080 and starts one more thread for each
 * "dir" entry to read that entry's files. countGroupLoaded counts finished entries, and the last
 * one posts GROUP_SUCC. Every worker thread reports only through mHandler message codes, and the
 * handler runs on the main thread. groupNames and groupFiles are shared by the worker threads, the
 * adapter and the download methods.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.adapter.DeviceLogAdapter;
import net.zaltatro.uuwifi.adapter.DeviceLogAdapter.OnLogDownloadListener;
import net.zaltatro.uuwifi.adapter.LogFileMtimeComparator;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean.LogFile;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnLogDownloadListener and registers itself through logAdapter.setListener, so
 * per-file and per-group download requests arrive in onChildDownload and onGroupDownload.
 */
public class DeviceLogActivity extends BaseActivity implements
		View.OnClickListener, OnLogDownloadListener {

	/**
	 * Created on first use by parseLogBean, which the listing and detail threads call.
	 */
	private Gson gson = null;

	/**
	 * Sorts each group's file list in fetchLogDetail before the list is stored.
	 */
	private LogFileMtimeComparator fileComparator;
	/**
	 * Holds entries only for "dir" groups whose detail request parsed, so the download methods
	 * find no list for any other name.
	 */
	private Map<String, List<LogFile>> groupFiles;
	/**
	 * Names of every entry in the top-level listing, in response order, including entries that are
	 * not "dir".
	 */
	private List<String> groupNames;
	/**
	 * totalGroupCount is the listing's file_num; finishedGroupCount counts entries done since the
	 * last completion and goes back to 0 when it reaches the total.
	 */
	private int finishedGroupCount, totalGroupCount;

	@ViewInject(R.id.tv_title)
	private TextView titleView;
	/**
	 * Uses the title bar's finish text as an upload button, but bindListeners hides it.
	 */
	@ViewInject(R.id.tv_finish)
	private TextView uploadButton;
	@ViewInject(R.id.iv_left)
	private ImageView backIcon;

	// 设备日志view组件
	@ViewInject(R.id.ll_log_view)
	private LinearLayout logViewLayout;
	/**
	 * Tapping this row downloads every group that has a stored file list.
	 */
	@ViewInject(R.id.ll_log_download)
	private LinearLayout logDownloadLayout;
	@ViewInject(R.id.list_view_expand)
	private ExpandableListView logListView;
	/**
	 * Switches between go_more and go_down as the list is hidden or shown.
	 */
	@ViewInject(R.id.iv_go)
	private ImageView expandIcon;
	/**
	 * Gets groupNames and groupFiles when created and again through updateData on each GROUP_SUCC.
	 */
	private DeviceLogAdapter logAdapter;
	@ViewInject(R.id.btn_log_commit)
	private Button commitButton;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 解决沉浸式问题
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setTintColor(Color.parseColor("#00a2e9"));
			tintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.activity_deivce_log);
		x.view().inject(this);
	}
	/**
	 * Shows the loading dialog before the first listing request starts; the first handler message
	 * dismisses it. TipDialog is bound to this activity here and released in onDestroy.
	 */
	@Override
	protected void bindListeners() {
		backIcon.setImageResource(R.drawable.ib_register_back);
		titleView.setText(R.string.str_activity_devicelog_title);
		uploadButton.setText(R.string.activity_device_log_upload);
		uploadButton.setVisibility(View.GONE);
		LoadingDialog.getInstance().init(this);
		LoadingDialog.getInstance().show();
		TipDialog.getInstance().init(this);
	}
	/**
	 * expandAllGroups sees an empty list at this point and does nothing; groups are expanded when
	 * GROUP_SUCC arrives.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		fileComparator = new LogFileMtimeComparator();
		finishedGroupCount = 0;
		totalGroupCount = 0;

		groupNames = new ArrayList<String>();
		// Group detail threads put their lists at the same time.
		groupFiles = Collections.synchronizedMap(new HashMap<String, List<LogFile>>());
		logAdapter = new DeviceLogAdapter(groupNames, groupFiles);
		logListView.setAdapter(logAdapter);
		expandAllGroups(groupNames);
		reloadLogList();
	}

	/**
	 * Empties both collections before each request, so a reload does not append names a second
	 * time.
	 */
	private void reloadLogList() {
		groupFiles.clear();
		groupNames.clear();
		// 获取日志列表
		fetchLogList(getBaseUrl() + "/file_list.json");
	}
	@Override
	protected void initOthers() {
		logViewLayout.setOnClickListener(this);
		logDownloadLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		uploadButton.setOnClickListener(this);

		logAdapter.setListener(this);
		// Re-expands a group as soon as it collapses, so the user cannot keep a group closed.
		logListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// 保持分组始终展开
				if (!logListView.isGroupExpanded(groupPosition)) {
					logListView.expandGroup(groupPosition);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_log_view:
			if (logListView.getVisibility() == View.VISIBLE) {
				logListView.setVisibility(View.GONE);
				expandIcon.setImageResource(R.drawable.go_more);
			} else {
				logListView.setVisibility(View.VISIBLE);
				expandIcon.setImageResource(R.drawable.go_down);
			}
			// With no entries yet, for example after a failed or empty first load, tapping the
			// header dismisses any loading dialog and requests the listing again.
			if (groupNames.size() == 0) {
				LoadingDialog.getInstance().dismiss();
				reloadLogList();
			}
			break;
		case R.id.ll_log_download:
			// Downloading all is refused with a toast until at least one entry has been listed.
			if (groupNames.size() == 0) {
				ToastHelper.showText(this, getString(R.string.activity_device_log_no_log));
				break;
			}
			downloadAllLogs();
			break;
		case R.id.btn_log_commit:
			showCommitDialog();
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * A fling in either direction closes the screen, the same as the back icon.
	 */
	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}
	@Override
	protected void onRightFling() {
		super.onRightFling();
		finish();
	}
	/**
	 * The text typed in this dialog becomes the upload remark; uploadLog replaces an empty note.
	 */
	private void showCommitDialog() {
		View contentView = View.inflate(this, R.layout.dialog_device_commit_log, null);
		final EditText contentEdit = (EditText) contentView.findViewById(R.id.et_content);
		contentEdit.requestFocus();
		new AlertDialog.Builder(this).setView(contentView)
				.setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						uploadLog(contentEdit.getText().toString());
					}
				}).create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TipDialog.getInstance().release();
		LoadingDialog.getInstance().destroy();
	}

	/**
	 * 获取日志列表 path:http://{GatewayIp}:8080/file_list.json
	 * path:http://{GatewayIp}:8080/file_list.json?dir={log_dir_name}
	 */
	public void fetchLogList(final String path) {
		// getSync blocks, so the listing runs on its own thread; its results reach the UI only as
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = x.http().getSync(new RequestParams(path),
							String.class);
					AppLogger.getInstance().debug("getLogListType -> path:" + path + "\n comeback:" + response);
					// An empty body, a parse error or any throwable posts GROUP_FAIL instead of
					// building groups.
					if (TextUtils.isEmpty(response)) {
						mHandler.obtainMessage(GROUP_FAIL).sendToTarget();
					} else {
						DeviceLogFileBean fileBean = parseLogBean(response);
						AppLogger.getInstance().debug("device log group bean: " + fileBean.toString());
						// 请求组信息
						totalGroupCount = fileBean.getFile_num();
						// An empty list is complete at once.
						if (totalGroupCount == 0) {
							mHandler.obtainMessage(GROUP_SUCC).sendToTarget();
						}
						// Example: file_num 3 with entries dir a, file b and dir c adds all three
						// names, counts b as done at once and starts two detail threads. The third
						// countGroupLoaded call, from whichever detail thread ends last, posts
						// GROUP_SUCC.
						for (int i = 0; i < totalGroupCount; i++) {
							LogFile file = fileBean.getFiles()[i];
							String groupName = file.getName();
							groupNames.add(groupName);
							String type = file.getType();
							// Only "dir" entries get a detail request, but every entry's name is
							// added to groupNames; any other entry counts as loaded at once.
							if (type.equals("dir")) {
								// The detail request uses the same listing endpoint, with the
								// group name as the dir parameter.
								String detailPath = getBaseUrl() + "/file_list.json?dir=" + groupName;
								fetchLogDetail(detailPath, groupName);
							} else {
								countGroupLoaded();
							}
						}
					}
				} catch (Exception e) {
					mHandler.obtainMessage(GROUP_FAIL).sendToTarget();
					e.printStackTrace();
				} catch (Throwable e) {
					mHandler.obtainMessage(GROUP_FAIL).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	/** 获取日志组中文件 */
	private void fetchLogDetail(final String path, final String groupName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = x.http().getSync(new RequestParams(path),
							String.class);
					AppLogger.getInstance().debug("device log getLogListType detail -> path:" + path + "\n comeback:" + response);
					if (TextUtils.isEmpty(response)) {
						// An empty body for one group sends FILES_FAIL; that group still counts
						// toward completion, so the others are shown.
						mHandler.obtainMessage(FILES_FAIL).sendToTarget();
					} else {
						DeviceLogFileBean fileBean = parseLogBean(response);
						AppLogger.getInstance().debug("device log file bean: " + fileBean.toString());
						// 请求组中文件信息
						List<LogFile> files = new ArrayList<LogFile>();
						// The array is copied into a list so it can be sorted, and sorting happens
						// before put so a stored list is already in order.
						Collections.addAll(files, fileBean.getFiles());
						Collections.sort(files, fileComparator);
						groupFiles.put(groupName, files);
						mHandler.obtainMessage(FILES_SUCC).sendToTarget();
					}
				} catch (Exception e) {
					mHandler.obtainMessage(FILES_FAIL).sendToTarget();
					e.printStackTrace();
				} catch (Throwable e) {
					mHandler.obtainMessage(FILES_FAIL).sendToTarget();
					e.printStackTrace();
				} finally {
					// Counts the group as done whether it succeeded, failed or threw, so one bad
					// group cannot hold back completion.
					countGroupLoaded();
				}
			}
		}).start();
	}

	/** Counts one entry of the list as done, loaded or not; the last one shows the list. */
	private synchronized void countGroupLoaded() {
		// 所有组都加载完后通知界面
		finishedGroupCount++;
		// Called concurrently by the listing and detail threads, hence synchronized. Example: with
		// a total of 2, the first call makes the count 1 and the second makes it 2, which resets
		// it to 0 and posts GROUP_SUCC.
		if (finishedGroupCount == totalGroupCount) {
			finishedGroupCount = 0;
			mHandler.obtainMessage(GROUP_SUCC).sendToTarget();
		}
	}

	private DeviceLogFileBean parseLogBean(String jsonLog) {
		if (gson == null) {
			gson = new Gson();
		}
		return gson.fromJson(jsonLog, DeviceLogFileBean.class);
	}

	/**
	 * The gateway IP is read from DeviceConfig on every call rather than cached.
	 */
	private String getBaseUrl() {
		return "http://" + DeviceConfig.getGatewayIp() + ":8080";
	}

	/**
	 * Expands by position, one for each name; the collapse listener then keeps them open.
	 */
	public void expandAllGroups(List<String> groupNames) {
		for (int i = 0; i < groupNames.size(); i++) {
			if (!logListView.isGroupExpanded(i)) {
				logListView.expandGroup(i);
			}
		}
	}

	// 打包设备日志并上传
	public void uploadLog(final String content) {
		// Shown on the main thread before the worker starts; each outcome message dismisses it.
		LoadingDialog.getInstance().show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tempZip = null;
				try {
					// The zip name is the prefix, an underscore, the current time and ".zip".
					String zipName = AppConstants.PathConstants.deviceLogPrefix + "_"
							+ DateUtil.formatDate(new Date(), "yyyy-MM-dd_hh-mm-ss") + ".zip";
					// Zips the same local directory that downloads are saved into, so what is sent
					// is whatever was downloaded earlier.
					tempZip = FileUtils.zipDirectory(AppConstants.PathConstants.deviceDir, zipName, "device");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A thrown IOException and a null result both end as FILE_EMPTY.
				if (tempZip == null) {
					mHandler.obtainMessage(FILE_EMPTY).sendToTarget();
					return;
				}
				// Account credentials are read from shared preferences and default to empty
				// strings.
				String phoneNumber = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, "");
				String pwd = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.passwordKey, "");
				String remark = TextUtils.isEmpty(content) ? "device log" : content;
				String response = ApiClient.getInstance().sendFeedback(phoneNumber, pwd, "AU", remark, tempZip);
				if (TextUtils.isEmpty(response)) {
					mHandler.obtainMessage(UPLOAD_FAIL).sendToTarget();
				} else {
					CommonBean jsonResp;
					try {
						jsonResp = JSON.parseObject(response, CommonBean.class);
					} catch (JSONException e) {
						jsonResp = null;
					}
					// The zip is deleted only after a non-empty response arrives, whether or not
					// the upload succeeded.
					tempZip.delete();
					// Only a parsable body whose code is 0 counts as success; a JSON parse error
					// becomes UPLOAD_FAIL.
					if (jsonResp != null && jsonResp.getCode() == 0) {
						mHandler.obtainMessage(UPLOAD_SUCC).sendToTarget();
					} else {
						mHandler.obtainMessage(UPLOAD_FAIL).sendToTarget();
					}
				}
			}
		}).start();
	}

	/** 下载单个日志文件到本地设备中 */
	public void downloadLogFile(String groupName, final String childName) {
		LoadingDialog.getInstance().show();
		// The remote path is the base URL, then the group name, then the file name.
		final String path = getBaseUrl() + "/" + groupName + "/" + childName;
		AppLogger.getInstance().debug("device log downLoadLog path:" + path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File loggerDir = new File(getLogDirectory());
				if (!loggerDir.exists()) {
					loggerDir.mkdirs();
				}
				try {
					RequestParams requestParams = new RequestParams(
							path);
					// resolveSavePath throws for names that would land outside the log directory;
					// the catch below turns that into CONTENT_FAIL.
					requestParams.setSaveFilePath(resolveSavePath(childName));
					File result = x.http().getSync(requestParams,
							File.class);
					// A null result falls through to CONTENT_FAIL, the same as an exception.
					if (result != null) {
						mHandler.obtainMessage(CONTENT_SUCC).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// An arg1 of 0 tells the handler to show the single-file failure text.
				mHandler.obtainMessage(CONTENT_FAIL, 0, 0).sendToTarget();
			}
		}).start();
	}

	/** 下载组到本地设备中 */
	public void downloadGroupFiles(final String groupName) {
		LoadingDialog.getInstance().show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File loggerDir = new File(getLogDirectory());
				if (!loggerDir.exists()) {
					loggerDir.mkdirs();
				}
				// Uses the file list stored for this group by fetchLogDetail; a group without one
				// (a plain file entry, or a failed detail request) fails as a whole.
				if (!groupFiles.containsKey(groupName)) {
					mHandler.obtainMessage(CONTENT_FAIL, 0, 0).sendToTarget();
					return;
				}
				// Files are fetched one after another; a failure is counted and the loop moves on
				// to the next file.
				int fileCount = groupFiles.get(groupName).size();
				int failCount = 0;
				for (int i = 0; i < fileCount; i++) {
					String path = getBaseUrl() + "/" + groupName + "/" + groupFiles.get(groupName).get(i).getName();
					AppLogger.getInstance().debug("device log downLoadLog all path:" + path);
					try {
						RequestParams requestParams = new RequestParams(path);
						// Group files are saved directly in the log directory by file name, unlike
						// downloadAllLogs, which adds a folder per group.
						requestParams.setSaveFilePath(resolveSavePath(
								groupFiles.get(groupName).get(i).getName()));
						x.http().getSync(requestParams,
								File.class);
					} catch (Throwable e) {
						e.printStackTrace();
						failCount++;
					}
				}
				// failCount here is at least 1 in the failure branch, so the handler shows the
				// count text.
				if (failCount == 0) {
					mHandler.obtainMessage(CONTENT_SUCC).sendToTarget();
				} else {
					mHandler.obtainMessage(CONTENT_FAIL, failCount, 0).sendToTarget();
				}
			}
		}).start();
	}

	/** 下载全部分组到本地设备中 */
	public void downloadAllLogs() {
		LoadingDialog.getInstance().show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Removes the whole log directory first, so earlier downloads are replaced by this
				// set.
				FileUtils.deleteFile(getLogDirectory());

				File loggerDir = new File(getLogDirectory());
				if (!loggerDir.exists()) {
					loggerDir.mkdirs();
				}
				int failCount = 0;
				// Only groups with a stored file list are visited; entries that are not "dir" in
				// groupNames are skipped.
				for (String groupName : groupFiles.keySet()) {
					int fileCount = groupFiles.get(groupName).size();
					for (int i = 0; i < fileCount; i++) {
						String path = getBaseUrl() + "/" + groupName + "/" + groupFiles.get(groupName).get(i).getName();
						AppLogger.getInstance().debug("device log downLoadLog all path:" + path);
						try {
							RequestParams requestParams = new RequestParams(path);
							// Each group gets its own folder, so files of the same name in two
							// groups are both kept.
							requestParams.setSaveFilePath(resolveSavePath(groupName + File.separator
									+ groupFiles.get(groupName).get(i).getName()));
							x.http().getSync(requestParams,
									File.class);
						} catch (Throwable e) {
							e.printStackTrace();
							failCount++;
						}
					}
				}
				// Example: two groups of three files with one failed fetch post CONTENT_FAIL with
				// arg1 1.
				if (failCount == 0) {
					mHandler.obtainMessage(CONTENT_SUCC).sendToTarget();
				} else {
					mHandler.obtainMessage(CONTENT_FAIL, failCount, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Serves as both the download target and the folder uploadLog zips.
	 */
	public String getLogDirectory() {
		return AppConstants.PathConstants.deviceDir;
	}

	/** 生成日志文件的本地保存路径, 保证其位于日志目录之内 */
	private String resolveSavePath(String fileName) throws IOException {
		// getCanonicalPath resolves ".." segments and symbolic links on both paths before the
		// prefix check. Example: a name of "../x" resolves above the base, and the method throws.
		String savePath = getLogDirectory() + fileName;
		String basePath = new File(getLogDirectory()).getCanonicalPath();
		// The trailing separator stops a sibling directory whose name only starts with the base
		// name from passing the prefix check.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = new File(savePath).getCanonicalPath();
		if (!targetPath.startsWith(basePath)) {
			throw new IOException("Invalid log file name: " + fileName);
		}
		// Returns the joined path, not the canonical one.
		return savePath;
	}

	/**
	 * Called by the adapter for one file in a group.
	 */
	@Override
	public void onChildDownload(String groupName, String childName) {
		AppLogger.getInstance().debug("downChildLog groupName:" + groupName + ", childName:" + childName);
		downloadLogFile(groupName, childName);
	}

	/**
	 * Called by the adapter for a whole group.
	 */
	@Override
	public void onGroupDownload(String groupName) {
		AppLogger.getInstance().debug("downParentLog name:" + groupName);
		downloadGroupFiles(groupName);
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the loading dialog, including FILES_SUCC from the first
			// group to finish, so it can close before the listing is complete.
			LoadingDialog.getInstance().dismiss();
			switch (msg.what) {
			case GROUP_FAIL:
				AppLogger.getInstance().error("GROUP_FAIL");
				TipDialog.getInstance().showWithPositiveText(getString(R.string.dialog_device_log_fail), getString(R.string.activity_country_btn));
				break;
			case GROUP_SUCC:
				// Hands the same collections back to the adapter and re-expands, because newly
				// added groups start collapsed.
				logAdapter.updateData(groupNames, groupFiles);
				expandAllGroups(groupNames);
				AppLogger.getInstance().debug("GROUP_SUCCESS");
				break;
			case FILES_FAIL:
				// Shows the same text as GROUP_FAIL, once for each failed group.
				TipDialog.getInstance().showWithPositiveText(getString(R.string.dialog_device_log_fail), getString(R.string.activity_country_btn));
				AppLogger.getInstance().error("FILES_FAIL");
				break;
			case FILES_SUCC:
				AppLogger.getInstance().debug("FILES_SUCCESS");
				break;
			case CONTENT_FAIL:
				// 0 表示单个文件下载失败, 否则为失败文件数
				int failCount = msg.arg1;
				// Example: an arg1 of 0 shows the single-file text, while an arg1 of 3 shows "3"
				// followed by the count text.
				String failString = failCount == 0 ? getString(R.string.dialog_device_download_fail) : failCount
						+ getString(R.string.dialog_device_log_download_fail_count);
				TipDialog.getInstance().showWithPositiveText(failString, getString(R.string.activity_country_btn));
				AppLogger.getInstance().error("CONTENT_FAIL");
				break;
			case CONTENT_SUCC:
				TipDialog.getInstance().showWithPositiveText(getString(R.string.dialog_device_download_success), getString(R.string.activity_country_btn));
				AppLogger.getInstance().debug("CONTENT_SUCCESS");
				break;
			case UPLOAD_FAIL:
				TipDialog.getInstance().showWithPositiveText(getString(R.string.str_activity_getdevicelog_upload_fail), getString(R.string.activity_country_btn));
				AppLogger.getInstance().error("UPLOAD_FAIL");
				break;
			case UPLOAD_SUCC:
				TipDialog.getInstance().showWithPositiveText(getString(R.string.str_activity_getdevicelog_upload_success), getString(R.string.activity_country_btn));
				AppLogger.getInstance().debug("UPLOAD_SUCCESS");
				break;
			case FILE_EMPTY:
				AppLogger.getInstance().error("FILE_EMPTY");
				TipDialog.getInstance().showWithPositiveText(getString(R.string.dailog_device_log_empty), getString(R.string.activity_country_btn));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes shared by all the worker threads; their only requirement is to be distinct.
	 */
	private final static int GROUP_FAIL = 1;
	private final static int GROUP_SUCC = 2;
	private final static int FILES_FAIL = 3;
	private final static int FILES_SUCC = 4;
	private final static int CONTENT_FAIL = 5;
	private final static int CONTENT_SUCC = 6;
	private final static int UPLOAD_FAIL = 7;
	private final static int UPLOAD_SUCC = 8;
	private final static int FILE_EMPTY = 9;

}
