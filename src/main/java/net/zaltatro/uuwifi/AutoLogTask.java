/*
 * A background thread that copies logs from a gateway's HTTP server and uploads them as one zip.
 * run fetches the top listing, then fetches each directory entry's listing synchronously into
 * childLogFiles. Once every entry has been handled, it downloads every listed file into a folder
 * per group under the auto device log dir. Only if no download failed does it zip that folder and
 * send it through the feedback call, deleting the local logs on a zero result code. All steps run
 * one after another on this thread and share the instance fields.
 */
package net.zaltatro.uuwifi;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.NetworkUtil;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.GsonHelper;
import net.zaltatro.uuwifi.util.SharedPrefs;

import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 后台自动上传日志
 */
public class AutoLogTask extends Thread {

    private final static String TAG = AutoLogTask.class.getSimpleName();

    /**
     * Built once when the class loads, from the gateway IP at that moment.
     */
    private static final String serverUrl = "http://" + DeviceConfig.getGatewayIp() + ":8080";

    /**
     * Created on first use in parseLogFileBean and reused.
     */
    private Gson gson = null;
    //设备日志(分组名称，日志目录下的所有日志）
    private Map<String, List<DeviceLogFileBean.LogFile>> childLogFiles = new ArrayMap<>();
    //设备日志分组数量
    private int totalGroupCount;
    //设备日志分组一个日志目录下的其它日志完成
    private int finishedChildCount;


    @Override
    public void run() {
        super.run();
        fetchLogGroups(serverUrl + "/file_list.json");
    }

    private String getLogDir() {
        return AppConstants.PathConstants.autoDeviceDir;
    }


    /**
     * 获取日志第一层（分组）
     */
    private void fetchLogGroups(String fileUrl) {
        Log.d(TAG, "auto log thread get group log info");
        try {
            HttpManager httpUtils = x.http();
            RequestParams requestParams = new RequestParams(fileUrl);
            // Blocks this thread; any failure is caught below and ends the pass without downloads.
            String result = httpUtils.getSync(requestParams, String.class);
            Log.d(TAG, "group path:" + fileUrl + "\ngroup callback:" + result);
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "get log group type callback empty");
                return;
            }

            // 获取第一层目录结构
            DeviceLogFileBean fileBean = parseLogFileBean(result);
            totalGroupCount = fileBean.getFile_num();
            // file_num sets the loop bound and indexes the files array. With zero entries
            // downloadLogs is never reached, and a count above the array length throws and is
            // caught below.
            for (int i = 0; i < totalGroupCount; i++) {
                DeviceLogFileBean.LogFile logFile = fileBean.getFiles()[i];
                final String name = logFile.getName();
                final String type = logFile.getType();
                // 遍历每个文件目录
                if (type.equals("dir")) {
                    // Runs synchronously, so the group's list is in the map before the counter
                    // check below.
                    fetchLogChildren(serverUrl + "/file_list.json?dir=" + name, name);
                } else if (type.equals("log")) {
                    Log.e(TAG, "get log group type not dir ,is log");
                }
                // Every entry counts, listed or not, so a log entry or a failed listing does not
                // hold the downloads back. Downloads start once the last entry is handled; the
                // counter is reset first, so a later pass starts from zero.
                ++finishedChildCount;
                if (finishedChildCount == totalGroupCount) {
                    finishedChildCount = 0;
                    // 获取文件列表完成，开始下载日志文件
                    downloadLogs();
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "get log group type exception");
            throwable.printStackTrace();
        }
    }

    /**
     * On an empty reply or any error the group gets no map entry, so none of its files are
     * downloaded.
     */
    private void fetchLogChildren(String fileUrl, final String group) {
        Log.d(TAG, "auto log thread get log child info");
        try {
            HttpManager httpUtils = x.http();
            RequestParams requestParams = new RequestParams(fileUrl);
            String result = httpUtils.getSync(requestParams, String.class);
            Log.d(TAG, "child path:" + fileUrl + "\nchild callback:" + result);
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "get log child type callback empty");
                return;
            }
            // 获取第二层目录结构
            DeviceLogFileBean fileBean = parseLogFileBean(result);
            // A fixed-size list view over the parsed array; a missing files array throws and is
            // caught.
            List<DeviceLogFileBean.LogFile> files = Arrays.asList(fileBean.getFiles());
            // Keyed by group name; a repeated name replaces the earlier list.
            childLogFiles.put(group, files);
        } catch (Throwable throwable) {
            Log.e(TAG, "get log child type exception");
            throwable.printStackTrace();
        }
    }

    /**
     * 下载设备日志文件
     */
    public void downloadLogs() {
        Log.d(TAG, "auto log thread down log");
        // Root of all group folders and the base for the path check below.
        File file = new File(getLogDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        // Counts failed requests only; files skipped by the path check do not count.
        int downloadErrorCount = 0;
        // 单线程同步下载
        for (String group : childLogFiles.keySet()) {
            for (int i = 0; i < childLogFiles.get(group).size(); i++) {
                // 下载设备日志url
                String downloadLogUrl = serverUrl + "/" + group + "/" + childLogFiles.get(group).get(i).getName();
                Log.d(TAG, "auto log download path:" + downloadLogUrl);
                try {
                    // Each group gets its own folder, so files of the same name in two groups
                    // are both kept.
                    String localPath = getLogDir() + group + File.separator + childLogFiles.get(group).get(i).getName();
                    // Canonical paths resolve "..", so a name such as "../../x" in group "g" lands
                    // outside the log dir and is skipped.
                    if (!isInsideDir(file, new File(localPath))) {
                        Log.e(TAG, "auto log skip file outside log dir:" + localPath);
                        continue;
                    }
                    RequestParams requestParams = new RequestParams(downloadLogUrl);
                    // The response body is written to localPath rather than returned as text.
                    requestParams.setSaveFilePath(localPath);
                    HttpManager httpUtils = x.http();
                    httpUtils.getSync(requestParams, File.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ++downloadErrorCount;
                }
            }
        }

        // Zero also results when no group listed any file, so the upload then runs on whatever the
        // folder already holds.
        if (downloadErrorCount == 0) {
            Log.d(TAG, "log download success");
            uploadLogs();
        } else {
            Log.d(TAG, "log download fail count:" + downloadErrorCount);
        }
    }

    /**
     * 上传设备日志文件
     */
    public void uploadLogs() {

        // 上传前检查网络
        if (!NetworkUtil.ping()) {
            Log.e(TAG, "upload device log network not access internet");
            return;
        }
        File zipFile = null;
        // 删除设备和反馈的临时日志 zip
        FileUtils.deleteFile(AppConstants.PathConstants.logRootDir);

        try {
            // 生成zip文件路径
            String zipFilePath = AppConstants.PathConstants.logRootDir + "UUWIFIDATA_AUTO_LOG_" + DateUtils.formatDate(new Date(), "yyyy-MM-dd_HH:mm:ss") + ".zip";
            // 待压缩文件夹路径
            String srcDir = AppConstants.PathConstants.autoDeviceDir;
            // An IOException leaves zipFile null, and the null check below ends the upload.
            zipFile = FileUtils.zipDirectory(srcDir, zipFilePath, "device_log");
        } catch (IOException e) {
            Log.e(TAG, "zip file fail");
            e.printStackTrace();
        }

        if (zipFile == null) {
            Log.e(TAG, "zip file empty");
            return;
        }

        String phoneNumber = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, "");
        // 上传
        String callback = "";
        try {
            String token = "";
            String content = "niufi auto upload device log";
            String type = "AU";
            // Any exception leaves callback empty, which stops the method before the zip is
            // deleted.
            callback = ApiClient.getInstance().sendFeedback(phoneNumber, token, type, content, zipFile);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (TextUtils.isEmpty(callback)) {
            Log.e(TAG, "log upload callback empty");
            return;
        }

        // Once a reply arrives the zip is deleted whatever the result. The log folder is deleted
        // only for code 0, so failed uploads keep the logs for a later run.
        CommonBean commonBean = GsonHelper.getInstance().fromJson(callback, CommonBean.class);
        // 删除设备临时日志 zip
        zipFile.delete();
        if (commonBean != null && commonBean.getCode() == 0) {
            Log.d(TAG, "log upload success");
            // 清理设备日志文件夹
            FileUtils.deleteFile(AppConstants.PathConstants.autoDeviceDir);
        } else {
            Log.d(TAG, "log upload fail");
        }
    }


    /**
     * Appending the separator keeps a sibling such as /a/logs2 from passing as inside /a/logs, and
     * the canonical form also follows symlinks. An IOException here is caught by the download loop
     * and counted as a failure.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String basePath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private DeviceLogFileBean parseLogFileBean(String result) {

        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(result, DeviceLogFileBean.class);
    }
}
