/*
 * Holds one device-usage reply: a result code with its fallback reason, a list of package entries
 * wrapped in PkgInfosBean, a usage summary, device id pairs and rent records. onReason chooses the
 * text to show from code and reason. The nested types other than PkgInfosBean implement Parcelable
 * with hand-written write and read methods, and in each the read order must match the write order
 * exactly. UsageInfoBean turns raw integer counts into display strings and stores the matching
 * unit label as a side effect, so each getShow method must run before its getUnit partner.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Neither this class nor PkgInfosBean implements Parcelable, so only the nested item beans, not
 * the whole reply, can be written to a Parcel.
 */
public class DeviceFlowInfoBean {

    /**
     * Result code. onReason uses it as the key for the AppConfig message lookup.
     */
    private int code;

    private PkgInfosBean pkgInfos;

    private String reason;

    private UsageInfoBean usageInfo;

    private List<DevInfosBean> devInfos;

    private List<RentListBean> rentList;

    /**
     * Prefers the AppConfig message for code. TextUtils.isEmpty treats both null and "" as empty,
     * so either result falls back to reason, which may itself be null when it was never set. For
     * example, if the lookup returns "" for code 7, the stored reason is returned unchanged.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public UsageInfoBean getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(UsageInfoBean usageInfo) {
        this.usageInfo = usageInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

    public List<RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<RentListBean> rentList) {
        this.rentList = rentList;
    }

    /**
     * Wrapper whose single list D holds the DBean entries. getD returns null until setD has been
     * called.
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
         * One package entry. It implements Parcelable so single entries can be passed through a
         * Parcel even though the wrapper above cannot.
         */
        public static class DBean implements Parcelable {

            private String area;

            private String desc;

            private long effectDate;

            private int expireDays;

            private long invalidDate;

            private String pkgid;

            private int price;

            private int rest;

            private String title;

            private int type;

            private String uid;

            private String vid;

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

            /**
             * Returns 0 because only plain strings and numbers are written, with no special
             * objects that need flags.
             */
            @Override
            public int describeContents() {
                return 0;
            }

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
                dest.writeInt(this.type);
                dest.writeString(this.uid);
                dest.writeString(this.vid);
            }

            /**
             * Public no-argument constructor so that instances can be created directly and filled
             * through the setters.
             */
            public DBean() {
            }

            /**
             * Reads the values in exactly the order writeToParcel wrote them. A mismatch would
             * shift every later field, for example reading a string where a long was written.
             */
            protected DBean(Parcel in) {
                this.area = in.readString();
                this.desc = in.readString();
                this.effectDate = in.readLong();
                this.expireDays = in.readInt();
                this.invalidDate = in.readLong();
                this.pkgid = in.readString();
                this.price = in.readInt();
                this.rest = in.readInt();
                this.title = in.readString();
                this.type = in.readInt();
                this.uid = in.readString();
                this.vid = in.readString();
            }

            /**
             * Android looks up this public static CREATOR field to rebuild instances.
             * createFromParcel hands the Parcel to the protected constructor, and newArray only
             * allocates an empty typed array.
             */
            public static final Creator<DBean> CREATOR = new Creator<DBean>() {
                @Override
                public DBean createFromParcel(Parcel source) {
                    return new DBean(source);
                }

                @Override
                public DBean[] newArray(int size) {
                    return new DBean[size];
                }
            };
        }
    }

    /**
     * Usage summary. It carries eight raw integers plus three unit labels that only the getShow
     * methods fill in.
     */
    public static class UsageInfoBean implements Parcelable {

        /**
         * Raw count, formatted by getShowAvailableData.
         */
        private int availableData;

        private int dataMC;

        private int dataMT;

        private int dataTC;

        private int dataTT;

        private int ratePrice;

        private int tc;

        private int td;

        /**
         * Picks a unit by size and divides by 1000 for each step up, keeping two decimals. The
         * label goes to unitAvailable and the number is returned as a string.
         */
        public String getShowAvailableData() {
            String shownData = "";
            // The test is strictly greater than, so exactly 1,000,000 takes the "M" branch:
            // 1000000 / 10 = 100000, then 100000 / 100f = 1000.0, shown as "1000.0" with "M".
            if (availableData > 1000 * 1000) {
                unitAvailable = "G";
                // The divisions are done in integers before the float cast, so digits are cut off,
                // not rounded. For example, 2,345,678 / 1000 = 2345, then / 10 = 234, then 234 /
                // 100f = 2.34, shown as "2.34" with "G".
                shownData = String.valueOf((float) (availableData / 1000 / 10) / 100);
            } else if (availableData > 1000) {
                unitAvailable = "M";
                // For example, 1,599 / 10 = 159, then 159 / 100f = 1.59 with "M". Exactly 1000
                // falls through to the "KB" branch instead.
                shownData = String.valueOf((float) (availableData / 10) / 100);
            } else {
                unitAvailable = "KB";
                // There is no float cast here, so 500 is shown as "500". The MT and TT versions
                // give "500.0" for the same value. Negative values also end up in this branch.
                shownData = String.valueOf(availableData);
            }
            return shownData;
        }

        /**
         * Same thresholds and truncation as getShowAvailableData, applied to dataMT, with the
         * label stored in unitMT. The smallest branch casts to float, so 500 gives "500.0".
         */
        public String getShowDataMT() {
            String shownData;
            if (dataMT > 1000 * 1000) {
                unitMT = "G";
                shownData = String.valueOf((float) (dataMT / 1000 / 10) / 100);
            } else if (dataMT > 1000) {
                unitMT = "M";
                shownData = String.valueOf((float) (dataMT / 10) / 100);
            } else {
                unitMT = "KB";
                shownData = String.valueOf((float) dataMT);
            }
            return shownData;
        }

        /**
         * Same rule applied to dataTT, with the label stored in unitTT. For example, 12,345 / 10 =
         * 1234, then 1234 / 100f = 12.34 with "M".
         */
        public String getShowDataTT() {
            String shownData;
            if (dataTT > 1000 * 1000) {
                unitTT = "G";
                shownData = String.valueOf((float) (dataTT / 1000 / 10) / 100);
            } else if (dataTT > 1000) {
                unitTT = "M";
                shownData = String.valueOf((float) (dataTT / 10) / 100);
            } else {
                unitTT = "KB";
                shownData = String.valueOf((float) dataTT);
            }
            return shownData;
        }

        /**
         * These three labels stay null until the matching getShow method runs. They are also
         * written to the Parcel, so they survive a transfer only if set before writing.
         */
        private String unitMT;

        private String unitTT;

        private String unitAvailable;

        /**
         * Returns whatever getShowDataMT stored last. If setDataMT changes the count without a new
         * getShowDataMT call, this label no longer matches the value.
         */
        public String getUnitMT() {
            return unitMT;
        }

        public String getUnitTT() {
            return unitTT;
        }

        public String getUnitAvailable() {
            return unitAvailable;
        }

        public int getAvailableData() {
            return availableData;
        }

        public void setAvailableData(int availableData) {
            this.availableData = availableData;
        }

        public int getDataMC() {
            return dataMC;
        }

        public void setDataMC(int dataMC) {
            this.dataMC = dataMC;
        }

        public int getDataMT() {
            return dataMT;
        }

        public void setDataMT(int dataMT) {
            this.dataMT = dataMT;
        }

        public int getDataTC() {
            return dataTC;
        }

        public void setDataTC(int dataTC) {
            this.dataTC = dataTC;
        }

        public int getDataTT() {
            return dataTT;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public int getRatePrice() {
            return ratePrice;
        }

        public void setRatePrice(int ratePrice) {
            this.ratePrice = ratePrice;
        }

        public int getTc() {
            return tc;
        }

        public void setTc(int tc) {
            this.tc = tc;
        }

        public int getTd() {
            return td;
        }

        public void setTd(int td) {
            this.td = td;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.availableData);
            dest.writeInt(this.dataMC);
            dest.writeInt(this.dataMT);
            dest.writeInt(this.dataTC);
            dest.writeInt(this.dataTT);
            dest.writeInt(this.ratePrice);
            dest.writeInt(this.tc);
            dest.writeInt(this.td);
            dest.writeString(this.unitMT);
            dest.writeString(this.unitTT);
            dest.writeString(this.unitAvailable);
        }

        public UsageInfoBean() {
        }

        /**
         * Reads the eight ints and then the three strings in the same order as writeToParcel.
         */
        protected UsageInfoBean(Parcel in) {
            this.availableData = in.readInt();
            this.dataMC = in.readInt();
            this.dataMT = in.readInt();
            this.dataTC = in.readInt();
            this.dataTT = in.readInt();
            this.ratePrice = in.readInt();
            this.tc = in.readInt();
            this.td = in.readInt();
            this.unitMT = in.readString();
            this.unitTT = in.readString();
            this.unitAvailable = in.readString();
        }

        public static final Parcelable.Creator<UsageInfoBean> CREATOR = new Parcelable.Creator<UsageInfoBean>() {
            @Override
            public UsageInfoBean createFromParcel(Parcel source) {
                return new UsageInfoBean(source);
            }

            @Override
            public UsageInfoBean[] newArray(int size) {
                return new UsageInfoBean[size];
            }
        };
    }

    /**
     * Holds a uid and vid pair, written and read in that order.
     */
    public static class DevInfosBean implements Parcelable {

        private String uid;

        private String vid;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.vid);
        }

        public DevInfosBean() {
        }

        protected DevInfosBean(Parcel in) {
            this.uid = in.readString();
            this.vid = in.readString();
        }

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
    }

    /**
     * One rent record with 20 fields. Its accessors are split around CREATOR, but the Parcel order
     * is set only by writeToParcel and the Parcel constructor.
     */
    public static class RentListBean implements Parcelable {

        private String areaCodes;

        private String crtBy;

        private long crtTm;

        private long endDate;

        private String idxOwnerId;

        private String idxPhoneNumber;

        private String idxUUWiFiAreaId;

        private String idxViFiID;

        private int keyID;

        private int maxData;

        private String mdfBy;

        private long mdfTm;

        private String pkgDesc;

        private int price;

        private int rateLimit;

        private String remarks;

        private long resetTm;

        private long startDate;

        private int todayUsage;

        private int totalUsage;

        public RentListBean() {
        }

        /**
         * Reads all 20 values in the same order writeToParcel writes them. Note that remarks,
         * resetTm and totalUsage sit between other fields here, not at the end where their
         * accessors are.
         */
        protected RentListBean(Parcel in) {
            this.areaCodes = in.readString();
            this.crtBy = in.readString();
            this.crtTm = in.readLong();
            this.endDate = in.readLong();
            this.idxOwnerId = in.readString();
            this.idxPhoneNumber = in.readString();
            this.idxUUWiFiAreaId = in.readString();
            this.idxViFiID = in.readString();
            this.keyID = in.readInt();
            this.maxData = in.readInt();
            this.mdfBy = in.readString();
            this.mdfTm = in.readLong();
            this.pkgDesc = in.readString();
            this.price = in.readInt();
            this.rateLimit = in.readInt();
            this.remarks = in.readString();
            this.resetTm = in.readLong();
            this.startDate = in.readLong();
            this.todayUsage = in.readInt();
            this.totalUsage = in.readInt();
        }

        public String getAreaCodes() {
            return areaCodes;
        }

        public void setAreaCodes(String areaCodes) {
            this.areaCodes = areaCodes;
        }

        public String getCrtBy() {
            return crtBy;
        }

        public void setCrtBy(String crtBy) {
            this.crtBy = crtBy;
        }

        public long getCrtTm() {
            return crtTm;
        }

        public void setCrtTm(long crtTm) {
            this.crtTm = crtTm;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public String getIdxOwnerId() {
            return idxOwnerId;
        }

        public void setIdxOwnerId(String idxOwnerId) {
            this.idxOwnerId = idxOwnerId;
        }

        public String getIdxPhoneNumber() {
            return idxPhoneNumber;
        }

        public void setIdxPhoneNumber(String idxPhoneNumber) {
            this.idxPhoneNumber = idxPhoneNumber;
        }

        public String getIdxUUWiFiAreaId() {
            return idxUUWiFiAreaId;
        }

        public void setIdxUUWiFiAreaId(String idxUUWiFiAreaId) {
            this.idxUUWiFiAreaId = idxUUWiFiAreaId;
        }

        public String getIdxViFiID() {
            return idxViFiID;
        }

        public void setIdxViFiID(String idxViFiID) {
            this.idxViFiID = idxViFiID;
        }

        public int getKeyID() {
            return keyID;
        }

        public void setKeyID(int keyID) {
            this.keyID = keyID;
        }

        public int getMaxData() {
            return maxData;
        }

        public void setMaxData(int maxData) {
            this.maxData = maxData;
        }

        public String getMdfBy() {
            return mdfBy;
        }

        public void setMdfBy(String mdfBy) {
            this.mdfBy = mdfBy;
        }

        public long getMdfTm() {
            return mdfTm;
        }

        public void setMdfTm(long mdfTm) {
            this.mdfTm = mdfTm;
        }

        public String getPkgDesc() {
            return pkgDesc;
        }

        public void setPkgDesc(String pkgDesc) {
            this.pkgDesc = pkgDesc;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRateLimit() {
            return rateLimit;
        }

        public void setRateLimit(int rateLimit) {
            this.rateLimit = rateLimit;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public int getTodayUsage() {
            return todayUsage;
        }

        public void setTodayUsage(int todayUsage) {
            this.todayUsage = todayUsage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.areaCodes);
            dest.writeString(this.crtBy);
            dest.writeLong(this.crtTm);
            dest.writeLong(this.endDate);
            dest.writeString(this.idxOwnerId);
            dest.writeString(this.idxPhoneNumber);
            dest.writeString(this.idxUUWiFiAreaId);
            dest.writeString(this.idxViFiID);
            dest.writeInt(this.keyID);
            dest.writeInt(this.maxData);
            dest.writeString(this.mdfBy);
            dest.writeLong(this.mdfTm);
            dest.writeString(this.pkgDesc);
            dest.writeInt(this.price);
            dest.writeInt(this.rateLimit);
            dest.writeString(this.remarks);
            dest.writeLong(this.resetTm);
            dest.writeLong(this.startDate);
            dest.writeInt(this.todayUsage);
            dest.writeInt(this.totalUsage);
        }

        /**
         * Rebuilds RentListBean instances through the protected Parcel constructor.
         */
        public static final Creator<RentListBean> CREATOR = new Creator<RentListBean>() {
            @Override
            public RentListBean createFromParcel(Parcel source) {
                return new RentListBean(source);
            }

            @Override
            public RentListBean[] newArray(int size) {
                return new RentListBean[size];
            }
        };

        /**
         * remarks is parceled between rateLimit and resetTm, even though its accessors come last
         * in the class.
         */
        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public long getResetTm() {
            return resetTm;
        }

        public void setResetTm(long resetTm) {
            this.resetTm = resetTm;
        }

        public int getTotalUsage() {
            return totalUsage;
        }

        public void setTotalUsage(int totalUsage) {
            this.totalUsage = totalUsage;
        }
    }
}
