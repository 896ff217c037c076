/*
 * Holds the login reply's code and reason plus the user's type, phone number and password, and
 * onReason turns the reply code into display text.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Login reply. It is kept in the prefs and broadcast, so it is Serializable. userType "1" is VIP
 * and "2" admin.
 */
public class LoginBean implements Serializable {

    private int code;

    private String reason;

    private String userType;

    private String phonenumber;

    private String password;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Prefers the app's own message for the code and falls back to the server's reason when that
     * lookup returns null or an empty string.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }
}
