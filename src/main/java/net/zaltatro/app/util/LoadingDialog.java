/*
 * Keeps one shared spinner dialog behind a lazily created singleton. init must run first to build
 * the dialog and load the default wait text. Until then, and again after destroy, every other
 * method does nothing because the dialog is null. Calling init again replaces the dialog without
 * dismissing the old one.
 */
package net.zaltatro.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.zaltatro.uuwifidata.R;

public class LoadingDialog {
	private static final String TAG = LoadingDialog.class.getSimpleName();

	private static LoadingDialog instance = null;
	private ProgressDialog progressDialog;
	private String defaultMessage = null;

	private LoadingDialog() {
	}

	public static LoadingDialog getInstance() {
		synchronized (LoadingDialog.class) {
			if (instance == null) {
				instance = new LoadingDialog();
			}
		}
		return instance;
	}

	public void init(Context context) {
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setIndeterminate(true); // 设置模式是否是不明确的
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setCancelable(true);  // 设置是否可以取消对话框
		this.progressDialog.setCanceledOnTouchOutside(true); // 设置点击对话框外面是否取消对话框

		this.defaultMessage = context.getResources().getString(R.string.base_wait);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Builds the dialog's window content now rather than on the first show.
			this.progressDialog.create();
		}
	}

	public void setCancelable(boolean cancelable) {
		if (progressDialog != null) {
			// Only touch-outside cancelling changes here; back-key cancelling, turned on in init,
			// stays on.
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
	}

	public void setMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public void show() {
		if (progressDialog != null && !progressDialog.isShowing()) {
            // This replaces any text set through setMessage whenever the default is non-empty, so
            // custom text needs showWithMessage.
            if(!TextUtils.isEmpty(defaultMessage)) {
                progressDialog.setMessage(defaultMessage);
            }
			progressDialog.show();
		}
	}

	public void showWithMessage(String message) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void destroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

}
