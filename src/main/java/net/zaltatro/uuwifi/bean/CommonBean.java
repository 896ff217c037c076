package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Reply that carries only a result code and the server's reason. Parsed by fastjson and Gson.
 */
public class CommonBean {

    public int code;

    public String reason;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The local message for code takes precedence. reason is the fallback when AppConfig gives
     * null or empty for it.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }
}
