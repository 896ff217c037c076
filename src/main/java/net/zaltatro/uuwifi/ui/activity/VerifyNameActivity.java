/*
 * Runs the real-name verification screen: it shows the state and failure reason passed as Intent
 * extras, takes ID photos with the camera, and submits six form fields plus the photos through
 * ApiClient.activateDevice. Progress, success and failure come back as local broadcasts to
 * VerifyReceiver, which is registered in initViews and unregistered in onDestroy. On success the
 * screen requests an account refresh and closes.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.CameraUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PermissionHelper;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 实名认证: shows the state AccountFragment passes, and submits the form and ID photos through
 * ApiClient.activateDevice, whose results arrive as the VERIFY_INFO local broadcasts.
 */
public class VerifyNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.et_verify_name)
    private EditText nameEdit;
    @ViewInject(R.id.et_verify_gender)
    private EditText genderEdit;
    @ViewInject(R.id.et_verify_age)
    private EditText ageEdit;
    @ViewInject(R.id.et_verify_country)
    private EditText countryEdit;
    @ViewInject(R.id.et_verify_identity_type)
    private EditText identityTypeEdit;
    @ViewInject(R.id.et_verify_identity_id)
    private EditText identityIdEdit;
    @ViewInject(R.id.btn_verify_photo)
    private Button photoButton;
    @ViewInject(R.id.btn_verify_submit)
    private Button submitButton;
    @ViewInject(R.id.tv_verify_result)
    private TextView resultView;

    /**
     * Gains one file per kept photo and is never cleared here. Its size therefore numbers the next
     * photo file, and every kept photo goes out with each submit.
     */
    private List<File> identityFiles = new ArrayList<File>();
    /**
     * The file the camera is currently writing to; takePhoto sets it and onActivityResult checks
     * it.
     */
    private File photoFile;
    private VerifyReceiver receiver = new VerifyReceiver();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Translucent and tinted status bars exist only from KitKat on, so older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_verify_name);
        // Fills the @ViewInject fields, which are null until this runs, so listeners and texts can
        // only be set afterwards.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registered here and removed in onDestroy, so progress and results update this screen for
        // as long as it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentUtil.createFilter(
                "ACTION_VERIFY_INFO_PROCESS", "ACTION_VERIFY_INFO_SUCCESS", "ACTION_VERIFY_INFO_FAIL"));
        /* 0-未提交，1-审核中，2-审核失败，3-审核通过*/
        int state = getIntent().getIntExtra("realauth_state", -1);
        // The state indexes this array, from 0 (not submitted) to 3 (verified). A missing extra
        // gives -1, and any value outside 0 to 3 leaves the layout's own text.
        int[] stateTexts = {R.string.not_verified_name, R.string.is_verifing, R.string.verify_name_fail, R.string.has_verified_name};
        if (state >= 0 && state < stateTexts.length) {
            resultView.setText(stateTexts[state]);
        }
        String reason = getIntent().getStringExtra("realauth_result");
        // Only a failed check, state 2, gets its reason appended after a colon.
        if (state == 2 && !TextUtils.isEmpty(reason)) {
            resultView.append(": " + reason);
        }
    }

    @Override
    protected void initOthers() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_verify_photo:
                takePhoto();
                break;
            case R.id.btn_verify_submit:
                submit();
                break;
        }
    }

    private void takePhoto() {
        // Requires both a camera and the camera permission. Otherwise a toast explains and nothing
        // is launched.
        if (!CameraUtil.hasCamera() || !PermissionHelper.hasCameraPermission()) {
            ToastHelper.showResourceShort(this, R.string.verify_name_no_camera);
            return;
        }
        // Named by the count so far, so the first photo is identity0.jpg and the next
        // identity1.jpg. A cancelled capture adds nothing, so the next try reuses the same name.
        photoFile = new File(getFilesDir(), "identity" + identityFiles.size() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a FileProvider content URI, and this authority must match
        // the provider declared for the app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "net.zaltatro.uuwifidata.fileProvider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the photo only for request 1 with a RESULT_OK result, and only if the camera
        // actually wrote the file.
        if (requestCode == 1 && resultCode == RESULT_OK && photoFile.exists()) {
            identityFiles.add(photoFile);
            photoButton.setText(getString(R.string.verify_name_photos, identityFiles.size()));
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String gender = genderEdit.getText().toString().trim();
        String age = ageEdit.getText().toString().trim();
        String country = countryEdit.getText().toString().trim();
        String identityType = identityTypeEdit.getText().toString().trim();
        String identityId = identityIdEdit.getText().toString().trim();
        // All six fields must be non-empty after trimming. Photos are not checked, so an empty
        // list can be submitted.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(gender) || TextUtils.isEmpty(age)
                || TextUtils.isEmpty(country) || TextUtils.isEmpty(identityType) || TextUtils.isEmpty(identityId)) {
            ToastHelper.showResourceShort(this, R.string.verify_name_empty);
            return;
        }
        // The phone number and password saved in PrefsStore under the AccountKeys keys are sent as
        // the account credentials.
        String uid = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
        String upwd = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
        // activateDevice posts asynchronously and answers through the broadcasts below.
        ApiClient.getInstance().activateDevice(uid, upwd, name, gender, age, country, identityType, identityId, identityFiles);
    }

    private class VerifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_VERIFY_INFO_PROCESS":
                    // Shows the progress value from KEY_VERIFY_INFO followed by "%", or "0%" if
                    // the extra is missing.
                    resultView.setText(intent.getIntExtra("KEY_VERIFY_INFO", 0) + "%");
                    break;
                case "ACTION_VERIFY_INFO_SUCCESS":
                    ToastHelper.showResourceShort(VerifyNameActivity.this, R.string.verify_name_submitted);
                    // Broadcasts ACTION_UPDATE_ACCOUNT before closing, so the account data,
                    // including its real-name state, can be reloaded.
                    IntentUtil.sendAction("ACTION_UPDATE_ACCOUNT");
                    finish();
                    break;
                case "ACTION_VERIFY_INFO_FAIL":
                    String reason = intent.getStringExtra("KEY_VERIFY_INFO");
                    // Shows the server's reason when one is present, otherwise the generic failure
                    // text, and leaves the screen open for another try.
                    resultView.setText(TextUtils.isEmpty(reason) ? getString(R.string.verify_name_fail) : reason);
                    break;
            }
        }
    }
}
