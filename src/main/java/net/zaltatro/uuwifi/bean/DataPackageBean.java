/*
 * Parsed package catalogue reply: a result code, the server's reason and a list of packages.
 * onReason prefers the app's own message for the code and falls back to the reason. DpBean holds
 * one package and writes and reads its fields in one fixed order so it can cross screens as a
 * Parcelable.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Package catalogue reply.
 */
public class DataPackageBean {

    private int code;

    /**
     * Has no getter; read only as the fallback in onReason.
     */
    private String reason;

    /**
     * Null when the reply carries no list.
     */
    private List<DpBean> dpList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<DpBean> getDpList() {
        return dpList;
    }

    public void setDpList(List<DpBean> dpList) {
        this.dpList = dpList;
    }

    /**
     * Returns reason when AppConfig has no non-empty message for this code.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }

    /**
     * One package of the catalogue. price is in thousandths of a yuan; dataPkgType "M" is a flow
     * package and "D" a day rental. It is passed as an extra, so it is Parcelable only.
     */
    public static class DpBean implements Parcelable {

        private String dataPkgId;

        private String name;

        /**
         * At a thousandth of a yuan, 12500 is 12.5 yuan.
         */
        private int price;

        private String dataPkgType;

        private String desc;

        public DpBean() {
        }

        /**
         * Mirrors writeToParcel: string, string, int, string, string; both sides must change
         * together.
         */
        protected DpBean(Parcel in) {
            this.dataPkgId = in.readString();
            this.name = in.readString();
            this.price = in.readInt();
            this.dataPkgType = in.readString();
            this.desc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dataPkgId);
            dest.writeString(this.name);
            dest.writeInt(this.price);
            dest.writeString(this.dataPkgType);
            dest.writeString(this.desc);
        }

        @Override
        public int describeContents() {
            // 0 as the bean holds no file descriptors.
            return 0;
        }

        /**
         * The framework looks up this public static CREATOR by name to rebuild the bean from a
         * parcel.
         */
        public static final Parcelable.Creator<DpBean> CREATOR = new Parcelable.Creator<DpBean>() {
            @Override
            public DpBean createFromParcel(Parcel source) {
                return new DpBean(source);
            }

            @Override
            public DpBean[] newArray(int size) {
                return new DpBean[size];
            }
        };

        public String getDataPkgId() {
            return dataPkgId;
        }

        public void setDataPkgId(String dataPkgId) {
            this.dataPkgId = dataPkgId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getDataPkgType() {
            return dataPkgType;
        }

        public void setDataPkgType(String dataPkgType) {
            this.dataPkgType = dataPkgType;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
