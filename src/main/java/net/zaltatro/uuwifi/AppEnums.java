/*
 * Four enums that each wrap a string code. toString returns the code rather than the constant
 * name, so a constant can be concatenated straight into a string. name() and valueOf still use the
 * constant names, not the codes.
 */
package net.zaltatro.uuwifi;

public class AppEnums {


    public enum SchemeType {

        /**
         * Scheme prefixes, each ending in "://".
         */
        SCHEME_WEIXIN("weixin://"),

        SCHEME_ALIPAYS("alipays://"),

        SCHEME_MAILTO("mailto://"),

        SCHEME_TEL("tel://");

        private final String type;

        SchemeType(String v) {
            type = v;
        }

        @Override
        public String toString() {
            return type;
        }
    }


    /**
     * Version category codes; the strings differ in length and form, so no fixed format can be
     * assumed.
     */
    public enum VersionType {

        VERSION_UUWIFIPHONE("A"),

        VERSION_DEVICE("D"),

        VERSION_UUWIFIDATA("APPADRDATA"),

        VERSION_ANDFIX("Andfix");

        private final String type;

        VersionType(String v) {
            type = v;
        }

        @Override
        public String toString() {
            return type;
        }
    }


    /**
     * Order kind codes; toString gives PKG, RENT, BAL or DATAPKG.
     */
    public enum OrderType {

        /**
         * 包通和通话余额 PACKAGE
         */
        ORDER_PKG("PKG"),


        /**
         * 包通和通话余额 RENT
         */
        ORDER_RENT("RENT"),

        /**
         * 包通和通话余额 BALANCE
         */
        ORDER_BAL("BAL"),

        /**
         * 数据余额
         */
        ORDER_DATAPKG("DATAPKG");

        private final String type;

        OrderType(String v) {
            type = v;
        }

        @Override
        public String toString() {
            return type;
        }
    }


    public enum PayType {


        /**
         * 包通和通话余额 充值类型
         */
        PAY_ACCOUNT("ACTPAY"),


        /**
         * 包通和通话余额 支付宝
         */
        PAY_ALI("ALIPAY"),

        /**
         * 包通和通话余额 微信
         */
        PAY_WX("WEIXIN"),

        PAY_SHARE("SHARE");

        private final String type;

        PayType(String v) {
            type = v;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
