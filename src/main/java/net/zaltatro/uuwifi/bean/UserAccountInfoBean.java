/*
 * Models the account-info reply: a code and reason, the account's month packages and day rentals,
 * its balance and real-name state, and its bound devices. The nested beans turn raw values into
 * display strings. An area code becomes a country name and icon through CountryManager, KB counts
 * go through AppUtils.formatFlow, and thousandths of a yuan become yuan text. ActInfoBean and
 * DevInfosBean are Parcelable and the package and rental beans Serializable, so each can be put
 * into Intent extras.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

/**
 * Account information reply: balance and real-name state, bound devices, packages and rentals.
 */
public class UserAccountInfoBean {

    private int code;

    private String reason;

    private PkgInfosBean pkgInfos;

    private List<RentListBean> rentList;

    private ActInfoBean actInfo;

    private List<DevInfosBean> devInfos;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    public List<RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<RentListBean> rentList) {
        this.rentList = rentList;
    }

    public ActInfoBean getActInfo() {
        return actInfo;
    }

    public void setActInfo(ActInfoBean actInfo) {
        this.actInfo = actInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

    /**
     * Prefers the app's message for code and falls back to the server's reason when that message
     * is null or empty.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }

    /**
     * Country abbreviation of an area code: its last dotted part in lower case, so "u.as.cn" gives
     * "cn".
     */
    private static String areaAbbreviation(String area) {
        // A null or empty area gives "", so callers still get a lookup key instead of a
        // NullPointerException from toLowerCase.
        if (TextUtils.isEmpty(area)) {
            return "";
        }
        // Lower-casing first makes the result case-insensitive, so "U.AS.CN" also gives "cn".
        // split takes a regex, so the dot is escaped, because an unescaped one would match every
        // character. An area with no dot comes back whole.
        String[] parts = area.toLowerCase().split("\\.");
        return parts[parts.length - 1];
    }

    /**
     * Looks up the country for the area's abbreviation and returns its icon resource, or -1 when
     * CountryManager finds none. Both package and rental rows use this.
     */
    private static int countryDrawableId(String area) {
        CountryBean countryBean = CountryManager.getInstance().findByAbbreviation(areaAbbreviation(area));
        return countryBean != null ? countryBean.getResId() : -1;
    }

    /**
     * The package list sits under the single key "D", so the field keeps its capital letter.
     */
    public static class PkgInfosBean {

        private List<DBean> D;

        public List<DBean> getD() {
            return D;
        }

        public void setD(List<DBean> list) {
            D = list;
        }

        /**
         * One month package. rest is in KB and price in thousandths of a yuan; type 2 is a flow
         * package.
         */
        public static class DBean implements Serializable {

            /**
             * A dotted area code, of which only the last part is used, through areaAbbreviation.
             */
            private String area;

            private int price;

            private int rest;

            private String title;

            private int type;

            public void setArea(String area) {
                this.area = area;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public void setRest(int rest) {
                this.rest = rest;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }

            /** -1 when the area has no country icon. */
            public int getShowDrawableId() {
                return countryDrawableId(area);
            }

            /**
             * Uses the same abbreviation as getShowDrawableId, so a row's name and icon derive
             * from one country key.
             */
            public String getShowLocation() {
                return CountryManager.getInstance().getNameByAbbreviation(areaAbbreviation(area));
            }

            /** "" for packages that are not flow packages, which hides the flow line. */
            public String getShowFlow() {
                // Only type 2 shows a flow line. Any other type, including 0 when the reply left
                // it unset, gets an empty string.
                if (type != 2) {
                    return "";
                }
                // Prefixes the localized rest_flow label, read from the application context held
                // by AppInfo, to the KB amount formatted by AppUtils.formatFlow.
                return AppInfo.getAppContext().getString(R.string.rest_flow) + AppUtils.formatFlow(rest);
            }

            public String getShowDesc() {
                return title;
            }

            public String getShowPrice() {
                // Passes the raw thousandths-of-a-yuan price to AppUtils.formatYuanAmount for
                // display.
                return AppUtils.formatYuanAmount(price);
            }
        }
    }

    /**
     * One day rental. todayUsage is in KB and price in thousandths of a yuan per day.
     */
    public static class RentListBean implements Serializable {

        /**
         * A dotted area code, reduced to its last part the same way as DBean.area.
         */
        private String areaCodes;

        private int price;

        private int todayUsage;

        public void setAreaCodes(String areaCodes) {
            this.areaCodes = areaCodes;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setTodayUsage(int todayUsage) {
            this.todayUsage = todayUsage;
        }

        /** -1 when the area has no country icon. */
        public int getShowDrawableId() {
            return countryDrawableId(areaCodes);
        }

        public String getShowLocation() {
            return CountryManager.getInstance().getNameByAbbreviation(areaAbbreviation(areaCodes));
        }

        public String getShowTip() {
            // Joins the today-usage label from the app strings with todayUsage, a KB value,
            // formatted by AppUtils.formatFlow.
            return AppInfo.getAppContext().getString(R.string.item_package_today_usage) + AppUtils.formatFlow(todayUsage);
        }

        public String getShowPrice() {
            // Appends the per-day unit string after the formatted price, so the shown text reads
            // as a daily rate.
            return AppUtils.formatYuanAmount(price) + AppInfo.getAppContext().getString(R.string.unit_yuan_one_day);
        }
    }

    /**
     * Account balance, in thousandths of a yuan, and the real-name state: 0 not submitted,
     * 1 checking, 2 failed (realauthResult tells why), 3 verified.
     */
    public static class ActInfoBean implements Parcelable {

        private int balance;

        private int realauthState;

        private String realauthResult;

        public ActInfoBean() {
        }

        /**
         * Reads balance, state and reason in the order writeToParcel writes them, so the two must
         * change together.
         */
        protected ActInfoBean(Parcel in) {
            this.balance = in.readInt();
            this.realauthState = in.readInt();
            this.realauthResult = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.balance);
            dest.writeInt(this.realauthState);
            dest.writeString(this.realauthResult);
        }

        @Override
        public int describeContents() {
            // Returns 0 because nothing here is a file descriptor.
            return 0;
        }

        /**
         * Rebuilds the bean through the Parcel constructor when it comes out of an Intent or a
         * Bundle.
         */
        public static final Parcelable.Creator<ActInfoBean> CREATOR = new Parcelable.Creator<ActInfoBean>() {
            @Override
            public ActInfoBean createFromParcel(Parcel source) {
                return new ActInfoBean(source);
            }

            @Override
            public ActInfoBean[] newArray(int size) {
                return new ActInfoBean[size];
            }
        };

        /** The balance in yuan with two decimals, for example 12340 gives "12.34". */
        public String getShowBalance() {
            // Dividing by 1000.0 makes this a floating-point division. With the integer 1000,
            // 12340 would become 12 and the decimals would be lost.
            return NumberUtils.formatDouble("0.00", balance / 1000.0);
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getRealauthState() {
            return realauthState;
        }

        public void setRealauthState(int realauthState) {
            this.realauthState = realauthState;
        }

        public String getRealauthResult() {
            return realauthResult;
        }

        public void setRealauthResult(String realauthResult) {
            this.realauthResult = realauthResult;
        }
    }

    /**
     * A device bound to an account.
     */
    public static class DevInfosBean implements Parcelable {

        private String uid;

        private String vid;

        public DevInfosBean() {
        }

        /**
         * Reads uid then vid, the same order writeToParcel uses.
         */
        protected DevInfosBean(Parcel in) {
            this.uid = in.readString();
            this.vid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.vid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds devices, singly or in arrays, through the Parcel constructor.
         */
        public static final Parcelable.Creator<DevInfosBean> CREATOR = new Parcelable.Creator<DevInfosBean>() {
            @Override
            public DevInfosBean createFromParcel(Parcel source) {
                return new DevInfosBean(source);
            }

            @Override
            public DevInfosBean[] newArray(int size) {
                return new DevInfosBean[size];
            }
        };

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }
}
