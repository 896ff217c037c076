/*
 * Holds a package-list reply: a result code, a fallback reason and a list of PkgInfoListBean
 * entries. onReason works exactly as in DeviceFlowInfoBean, preferring the AppConfig message for
 * code and falling back to reason when that message is null or empty. The outer class is not
 * Parcelable, but each list entry is. Each entry writes 13 values and reads them back by position,
 * so the constructor and writeToParcel must keep the same order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

public class MyDataPackageBean {

    private int code;

    private String reason;

    /**
     * getPkgInfoList returns null when the list was never set, so callers need to check for null
     * before iterating.
     */
    private List<PkgInfoListBean> pkgInfoList;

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

    public List<PkgInfoListBean> getPkgInfoList() {
        return pkgInfoList;
    }

    public void setPkgInfoList(List<PkgInfoListBean> pkgInfoList) {
        this.pkgInfoList = pkgInfoList;
    }

    /**
     * If AppConfig returns null or "" for code, the stored reason is returned instead, and it may
     * itself be null.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }

    /**
     * Same shape as DeviceFlowInfoBean.PkgInfosBean.DBean plus a totalUsage int. Because of that
     * extra field, the two types are not interchangeable in a Parcel.
     */
    public static class PkgInfoListBean implements Parcelable {

        private String area;

        private String desc;

        private long effectDate;

        private int expireDays;

        private long invalidDate;

        private String pkgid;

        private int price;

        private int rest;

        private String title;

        private int totalUsage;

        private int type;

        private String uid;

        private String vid;

        /**
         * Reads 13 values. totalUsage sits between title and type, matching writeToParcel. Moving
         * it in only one of the two methods would swap totalUsage and type and misread every
         * string after them.
         */
        protected PkgInfoListBean(Parcel in) {
            this.area = in.readString();
            this.desc = in.readString();
            this.effectDate = in.readLong();
            this.expireDays = in.readInt();
            this.invalidDate = in.readLong();
            this.pkgid = in.readString();
            this.price = in.readInt();
            this.rest = in.readInt();
            this.title = in.readString();
            this.totalUsage = in.readInt();
            this.type = in.readInt();
            this.uid = in.readString();
            this.vid = in.readString();
        }

        /**
         * Writes in the constructor's order: strings, longs and ints interleaved, with totalUsage
         * after title.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.area);
            dest.writeString(this.desc);
            dest.writeLong(this.effectDate);
            dest.writeInt(this.expireDays);
            dest.writeLong(this.invalidDate);
            dest.writeString(this.pkgid);
            dest.writeInt(this.price);
            dest.writeInt(this.rest);
            dest.writeString(this.title);
            dest.writeInt(this.totalUsage);
            dest.writeInt(this.type);
            dest.writeString(this.uid);
            dest.writeString(this.vid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Public no-argument constructor so that entries can be built directly and filled through
         * the setters.
         */
        public PkgInfoListBean() {
        }

        /**
         * Android finds this public static CREATOR to rebuild entries. createFromParcel uses the
         * protected constructor, and newArray only allocates.
         */
        public static final Parcelable.Creator<PkgInfoListBean> CREATOR = new Parcelable.Creator<PkgInfoListBean>() {
            @Override
            public PkgInfoListBean createFromParcel(Parcel source) {
                return new PkgInfoListBean(source);
            }

            @Override
            public PkgInfoListBean[] newArray(int size) {
                return new PkgInfoListBean[size];
            }
        };

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getEffectDate() {
            return effectDate;
        }

        public void setEffectDate(long effectDate) {
            this.effectDate = effectDate;
        }

        public int getExpireDays() {
            return expireDays;
        }

        public void setExpireDays(int expireDays) {
            this.expireDays = expireDays;
        }

        public long getInvalidDate() {
            return invalidDate;
        }

        public void setInvalidDate(long invalidDate) {
            this.invalidDate = invalidDate;
        }

        public String getPkgid() {
            return pkgid;
        }

        public void setPkgid(String pkgid) {
            this.pkgid = pkgid;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRest() {
            return rest;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTotalUsage() {
            return totalUsage;
        }

        public void setTotalUsage(int totalUsage) {
            this.totalUsage = totalUsage;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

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
