/*
 * Bundles one order for the pay screen: the package, amount, order and pay types, device id, data
 * days, a date range and three payment-way flags. It travels as a Parcel, so the Parcel
 * constructor and writeToParcel must handle the fields in the same order. CREATOR is what the
 * platform calls to rebuild it from that Parcel.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the pay screen needs for one order, passed to it as an extra, so it is Parcelable only.
 * amount is in yuan; the blSupport flags tell which payment ways it offers.
 */
public class PayParameterBean implements Parcelable {

    private String pkgId;

    /**
     * A float, so fractional yuan such as 0.1 are held only approximately, though parceling
     * carries the exact float value through.
     */
    private float amount;

    private String ordertype;

    private String payType;

    private String vid;

    private String dataDay;

    private String dsDate;

    private String deDate;

    private boolean blSupportAct;

    private boolean blSupportAl;

    private boolean blSupportWx;

    /**
     * No-argument constructor for filling the bean through its setters before it is parceled.
     */
    public PayParameterBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so changing one order without the other shifts values into the wrong fields.
     */
    protected PayParameterBean(Parcel in) {
        this.pkgId = in.readString();
        this.amount = in.readFloat();
        this.ordertype = in.readString();
        this.payType = in.readString();
        this.vid = in.readString();
        this.dataDay = in.readString();
        this.dsDate = in.readString();
        this.deDate = in.readString();
        // Each boolean is one byte, and any non-zero byte reads back as true.
        this.blSupportAct = in.readByte() != 0;
        this.blSupportAl = in.readByte() != 0;
        this.blSupportWx = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pkgId);
        dest.writeFloat(this.amount);
        dest.writeString(this.ordertype);
        dest.writeString(this.payType);
        dest.writeString(this.vid);
        dest.writeString(this.dataDay);
        dest.writeString(this.dsDate);
        dest.writeString(this.deDate);
        // Writes 1 for true and 0 for false, matching the byte reads in the Parcel constructor.
        dest.writeByte(this.blSupportAct ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportAl ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportWx ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Lets Intent extras and Bundles rebuild the bean through the Parcel constructor and create
     * typed arrays of it.
     */
    public static final Parcelable.Creator<PayParameterBean> CREATOR = new Parcelable.Creator<PayParameterBean>() {
        @Override
        public PayParameterBean createFromParcel(Parcel source) {
            return new PayParameterBean(source);
        }

        @Override
        public PayParameterBean[] newArray(int size) {
            return new PayParameterBean[size];
        }
    };

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getDataDay() {
        return dataDay;
    }

    public void setDataDay(String dataDay) {
        this.dataDay = dataDay;
    }

    public String getDsDate() {
        return dsDate;
    }

    public void setDsDate(String dsDate) {
        this.dsDate = dsDate;
    }

    public String getDeDate() {
        return deDate;
    }

    public void setDeDate(String deDate) {
        this.deDate = deDate;
    }

    public boolean isBlSupportAct() {
        return blSupportAct;
    }

    public void setBlSupportAct(boolean blSupportAct) {
        this.blSupportAct = blSupportAct;
    }

    public boolean isBlSupportAl() {
        return blSupportAl;
    }

    public void setBlSupportAl(boolean blSupportAl) {
        this.blSupportAl = blSupportAl;
    }

    public boolean isBlSupportWx() {
        return blSupportWx;
    }

    public void setBlSupportWx(boolean blSupportWx) {
        this.blSupportWx = blSupportWx;
    }
}
