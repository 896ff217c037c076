/*
 * Holds a day-package reply: a result code, a server reason and a list of RentInfosBean entries.
 * onReason prefers a message that AppConfig maps from the code. Each entry turns its raw fields
 * into display values: a place name and a flag drawable built from the dot-separated areaid, and a
 * price string built from the integer price.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.country.CompanyDatabase;
import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.DeviceInfo;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifidata.R;

public class DayPackageBean {

    private int code;
    private String reason;
    private List<RentInfosBean> rentInfos;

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

    public List<RentInfosBean> getRentInfos() {
        return rentInfos;
    }

    public void setRentInfos(List<RentInfosBean> rentInfos) {
        this.rentInfos = rentInfos;
    }

    /**
     * Returns AppConfig's message for the code when it is non-empty. Otherwise it returns the
     * server's reason, which may be null.
     */
    public String onReason() {
        String message = AppConfig.getErrorMessageByCode(code);
        if (TextUtils.isEmpty(message)) {
            return reason;
        }
        return message;
    }

    public static class RentInfosBean implements Serializable {

        private int rentid;
        private String areaid;
        private String country;
        private String countryCode;
        private int limit;
        private int price;
        private String rateMode;
        private String remark;
        private String pkgDesc;

        /**
         * areaid is lowercased and split on a literal dot (the regex is escaped). With more than
         * three segments, for example "a.b.c.d", the last segment "d" is treated as a city. It is
         * looked up through CompanyDatabase unless the locale name equals exactly "en", in which
         * case the raw segment is returned. With three or fewer segments, for example "x.y.us",
         * "us" goes to CountryManager as a country abbreviation. A null areaid throws.
         */
        public String getShowLocation() {
            String[] countryInfo = areaid.toLowerCase().split("\\.");
            if (countryInfo.length > 3) {
                if (!DeviceInfo.getLocaleName().equals(Locale.ENGLISH.toString())) {
                    return CompanyDatabase.getInstance().queryCityCnName(countryInfo[countryInfo.length - 1]);
                } else {
                    return countryInfo[countryInfo.length - 1];
                }
            } else {
                return CountryManager.getInstance().getNameByAbbreviation(countryInfo[countryInfo.length - 1]);
            }
        }

        /**
         * Always looks up the last areaid segment as a country abbreviation, even for city-level
         * ids. It returns -1 when CountryManager finds no match, so callers must check for -1
         * before using the result as a resource id.
         */
        public int getShowDrawableId() {
            String[] countryInfo = areaid.toLowerCase().split("\\.");
            CountryBean countryBean = CountryManager.getInstance().findByAbbreviation(countryInfo[countryInfo.length - 1]);
            if (countryBean != null) {
                return countryBean.getResId();
            }
            return -1;
        }

        /**
         * price is in thousandths of the display unit. At 1000 or above, integer division is used,
         * so 2000 gives "￥2" and 1500 gives "￥1". Below 1000, the value is divided as a double:
         * 500 becomes 0.5 and is formatted with the pattern "0.00". The unit_yuan_one_day string
         * is appended in both branches.
         */
        public String getShowPrice() {
            if (price >= 1000) {
                return "￥" + price / 1000 + AppInfo.getAppContext().getString(R.string.unit_yuan_one_day);
            } else {
                return "￥" + NumberUtils.formatDouble("0.00", price / 1000.0) + AppInfo.getAppContext().getString(R.string.unit_yuan_one_day);
            }
        }

        public String getPkgDesc() {
            return pkgDesc;
        }

        public void setPkgDesc(String pkgDesc) {
            this.pkgDesc = pkgDesc;
        }

        public int getRentid() {
            return rentid;
        }

        public void setRentid(int rentid) {
            this.rentid = rentid;
        }

        public String getAreaid() {
            return areaid;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getRateMode() {
            return rateMode;
        }

        public void setRateMode(String rateMode) {
            this.rateMode = rateMode;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
