/*
 * Holds a sharing app id as a public, static, reassignable string.
 */
package net.zaltatro.uuwifi;

public interface ShareConstants {

    class WeChatConfig {
        public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    }
}
