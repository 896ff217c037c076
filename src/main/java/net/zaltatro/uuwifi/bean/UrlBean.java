/*
 * Stores a version record: its code and reason, version and description, download URL, file name
 * and MD5, and onReason chooses the message for the reply code. As a Serializable class with no
 * declared serial version, changing its members changes the computed version, and records stored
 * before the change then fail to read back.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Version record of the app or the device firmware. It is kept in the prefs and passed as an
 * extra, so it is Serializable only.
 */
public class UrlBean implements Serializable {

    private int code;

    private String reason;

    private String ver;

    private String verDesc;

    private String downloadURL;

    public String fileName;

    private String md5;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVerDesc() {
        return verDesc;
    }

    public void setVerDesc(String verDesc) {
        this.verDesc = verDesc;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Returns the app's message for code when that message is non-empty, otherwise the server's
     * reason.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }
}
