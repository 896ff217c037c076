/*
 * Holds a usage-list reply: a code, a total count, a server reason and a list of UsageBean
 * records. It falls back to the server reason in the same way as DayPackageBean. UsageBean
 * implements Parcelable so each record can be flattened to a Parcel and rebuilt from one, writing
 * and reading its six fields in one fixed order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

public class DayUsageBean {

    private int code;
    private int totalNumber;
    private String reason;
    private List<UsageBean> usageList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<UsageBean> getUsageList() {
        return usageList;
    }

    public void setUsageList(List<UsageBean> usageList) {
        this.usageList = usageList;
    }

    /**
     * Returns the code-mapped message when AppConfig has one. Otherwise it returns the raw server
     * reason, which may be null.
     */
    public String onReason() {
        String message = AppConfig.getErrorMessageByCode(code);
        if (TextUtils.isEmpty(message)) {
            return reason;
        }
        return message;
    }

    public static class UsageBean implements Parcelable {

        private long date;
        private String uuwifiId;
        private int dataTT;
        private int dataTc;
        private int callTT;
        private int callTC;

        /**
         * The no-argument constructor leaves every field at its default (0 or null) for
         * setter-based filling.
         */
        public UsageBean() {
        }

        /**
         * Must read the fields in exactly the order writeToParcel writes them: one long, one
         * String, then the four ints. Changing the order on either side shifts every later value
         * into the wrong field.
         */
        protected UsageBean(Parcel in) {
            date = in.readLong();
            uuwifiId = in.readString();
            dataTT = in.readInt();
            dataTc = in.readInt();
            callTT = in.readInt();
            callTC = in.readInt();
        }

        /**
         * Android finds this public static field by the name CREATOR to rebuild single UsageBean
         * objects and arrays from a Parcel.
         */
        public static final Creator<UsageBean> CREATOR = new Creator<UsageBean>() {
            @Override
            public UsageBean createFromParcel(Parcel in) {
                return new UsageBean(in);
            }

            @Override
            public UsageBean[] newArray(int size) {
                return new UsageBean[size];
            }
        };

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getUuwifiId() {
            return uuwifiId;
        }

        public void setUuwifiId(String uuwifiId) {
            this.uuwifiId = uuwifiId;
        }

        public int getDataTT() {
            return dataTT;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public int getDataTc() {
            return dataTc;
        }

        public void setDataTc(int dataTc) {
            this.dataTc = dataTc;
        }

        public int getCallTT() {
            return callTT;
        }

        public void setCallTT(int callTT) {
            this.callTT = callTT;
        }

        public int getCallTC() {
            return callTC;
        }

        public void setCallTC(int callTC) {
            this.callTC = callTC;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcel holds no special objects such as file
            // descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // flags is not used. The order here must stay in step with the Parcel constructor
            // above.
            parcel.writeLong(date);
            parcel.writeString(uuwifiId);
            parcel.writeInt(dataTT);
            parcel.writeInt(dataTc);
            parcel.writeInt(callTT);
            parcel.writeInt(callTC);
        }
    }
}
