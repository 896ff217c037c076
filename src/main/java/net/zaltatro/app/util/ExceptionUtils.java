/*
 * Turns a Throwable into user-facing text. A throwable whose toString contains "errorCode" passes
 * through unchanged; any other is mapped by type to a string resource loaded through AppInfo's
 * context.
 */
package net.zaltatro.app.util;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.zaltatro.uuwifidata.R;

import org.json.JSONException;

/**
 * 异常对象转换工具类
 */
public class ExceptionUtils {


    /**
     * @param exception exception info
     * @return 对应exception的文本解释
     */
    public static String getErrorMessage(Throwable exception) {
        String rs = exception.toString();
        // Subtypes are tested before their parents. UnknownHostException, SocketException and
        // SocketTimeoutException are all IOException subclasses, so moving the IOException branch
        // above them would give all three the generic IO text.
        if (!rs.contains("errorCode")) {
            if (exception instanceof UnknownHostException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_unknow_host);
            } else if (exception instanceof SocketException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_socket);
            } else if (exception instanceof SocketTimeoutException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_socket_timeout);
            } else if (exception instanceof IOException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_io);
            } else if (exception instanceof NullPointerException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_nullpointer);
            } else if (exception instanceof JSONException) {
                rs = AppInfo.getAppContext().getString(R.string.base_exception_json);
            } else {
                // Any other type, including runtime exceptions other than NullPointerException,
                // gets the generic exception text.
                rs = AppInfo.getAppContext().getString(R.string.base_exception);
            }
        }
        return rs;
    }


}
