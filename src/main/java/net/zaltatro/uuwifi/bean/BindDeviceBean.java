/*
 * Parsed reply holding a result code and the server's reason; onReason prefers the app's own
 * message for the code and falls back to reason when that is null or empty.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Reply to bind and unbind.
 */
public class BindDeviceBean {

    private int code;

    private String reason;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }
}
