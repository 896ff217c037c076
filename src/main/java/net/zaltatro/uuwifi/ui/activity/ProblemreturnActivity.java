/*
 * Collects feedback text and uploads it together with a zip of the app's log directory. Submit
 * first checks that the trimmed text is not empty. uploadFeedback then shows the shared loading
 * dialog and, on a new thread, zips the logs, sends them with the cached phone and password
 * through ApiClient.sendFeedback, and parses the JSON reply with Gson. The outcome is posted to
 * mHandler on the main thread. On code 0, mHandler clears the text and calls FileUtils.deleteFile
 * on the log directory. The loading dialog is set up in bindListeners and destroyed in onDestroy.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class ProblemreturnActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ib_activity_problem_back)
    ImageButton backButton;
    @ViewInject(R.id.et_activity_problem_content)
    EditText contentEdit;
    @ViewInject(R.id.bt_activity_problem_contain)
    Button submitButton;
    @ViewInject(R.id.ll_activity_problem_upload_annex)
    LinearLayout annexLayout;

    /**
     * Passed to showDialog when the annex layout is tapped; nothing in this file changes it from
     * 0.
     */
    private static int annexRequestCode = 0;

    // Handles the result of the feedback upload on the main thread
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message, so each upload must post exactly
            // one message. uploadFeedback posts 1 for a parsed reply and 4 for an empty, unparsable
            // or failed one.
            LoadingDialog.getInstance().dismiss();
            switch (msg.what) {
                case 3:
                    ToastHelper.showResource(ProblemreturnActivity.this, R.string.actvity_login_error, Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastHelper.showResource(ProblemreturnActivity.this, R.string.activity_activity_problem_tip4, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    CommonBean response = (CommonBean) msg.obj;
                    if (response != null) {
                        if (response.code == 0) {
                            ToastHelper.showResource(ProblemreturnActivity.this, R.string.activity_activity_problem_tip3, Toast.LENGTH_SHORT);
                            contentEdit.setText("");
                            FileUtils.deleteFile(AppConstants.PathConstants.logDir);
                        } else {
                            // A non-zero code is appended to the failure text, so code 2 shows
                            // tip4 text, ", ", the code label and "2".
                            String errorInfo = getResources().getString(R.string.activity_activity_problem_tip4) + ", " + getResources().getString(R.string.code) + response.code;
                            ToastHelper.show(ProblemreturnActivity.this, errorInfo, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created on first use in parseResponse, which runs on the upload thread.
     */
    private Gson gson = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_problemreturn);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance().destroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // open the soft keyboard shortly after the screen is shown
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
            }
        }, 398);
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        annexLayout.setOnClickListener(this);
    }

    /**
     * Called for a left swipe detected by BaseActivity; it closes the screen the same way the back
     * button does.
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_problem_back:
                finish();
                break;
            case R.id.bt_activity_problem_contain:
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.showResource(this, R.string.activity_activity_problem_tip5, Toast.LENGTH_SHORT);
                } else {
                    submitFeedback();
                }
                break;
            case R.id.ll_activity_problem_upload_annex:
                showDialog(annexRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the trimmed text, or "" when nothing was typed.
     */
    private String getContentText() {
        String content = contentEdit.getText().toString().trim();
        return TextUtils.isEmpty(content) ? "" : content;
    }

    private void submitFeedback() {
        String contentText = getContentText();
        uploadFeedback(contentText);
    }

    /**
     * Public and not guarded, so a second call while one upload is running starts another thread
     * and shows the dialog again.
     */
    public void uploadFeedback(final String contentText) {
        LoadingDialog.getInstance().show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File feedbackZip = null;
                // If zipping throws IOException, feedbackZip stays null and the feedback is still
                // sent without a file.
                try {
                    // The name is the feedback prefix, an underscore, the current time formatted
                    // by DateUtil and ".zip".
                    String fileName = AppConstants.PathConstants.feedbackLogPrefix + "_"
                            + DateUtil.formatDate(new Date(), "yyyy-MM-dd_hh-mm-ss") + ".zip";
                    // zip all log files
                    feedbackZip = FileUtils.zipDirectory(AppConstants.PathConstants.logDir,
                            fileName, "feedback");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String response = "";

                String phone = PrefsStore.getString("cachevalue",
                        AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue",
                        AppConstants.AccountKeys.passwordKey, "");

                // Text given to this method replaces the default description; empty text leaves
                // "feedback log".
                String desc = "feedback log";
                if (!TextUtils.isEmpty(contentText)) {
                    desc = contentText;
                }
                // Catching Throwable means any failure in the request leaves response as "", which
                // the check below reports as message 4.
                try {
                    response = ApiClient.getInstance()
                            .sendFeedback(phone, password, "AF", desc, feedbackZip);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(response)) {
                    mHandler.obtainMessage(4).sendToTarget();
                } else {
                    CommonBean value = null;
                    try {
                        value = parseResponse(response);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // The zip is deleted once any reply came back, whether or not it parsed; after
                    // an empty reply the file is kept.
                    if (feedbackZip != null) {
                        feedbackZip.delete();
                    }

                    // Parsed replies go to case 1 with the bean attached; a reply Gson could not
                    // parse goes to case 4.
                    mHandler.obtainMessage(value != null ? 1 : 4, value).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Parses the server's JSON reply into a {@link CommonBean}.
     */
    protected CommonBean parseResponse(String json) {
        // Gson is built only on the first call and reused for later ones.
        if (gson == null) gson = new Gson();
        return gson.fromJson(json, CommonBean.class);
    }
}
