/*
 * Carries an order reply with a result code, the server's reason and the order string handed to a
 * payment SDK, and onReason picks the text to show.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Reply to a package order. orderInfo is the URL-encoded order for Alipay or WeChat.
 */
public class PayOrderBean {

    private int code;

    private String reason;

    private String orderInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Uses the app's message for code when it is non-empty, otherwise the server's reason.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }
}
