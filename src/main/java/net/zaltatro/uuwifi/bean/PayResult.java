/*
 * Extracts resultStatus from an Alipay result string. The field stays null when the string is
 * empty or has no resultStatus part.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

/**
 * Result of the Alipay PayTask, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                // Takes the text between "={" and the last "}", so "resultStatus={9000}" yields
                // "9000". If several parts match, the last one wins.
                resultStatus = resultParam.substring(resultParam.indexOf("={") + 2, resultParam.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
