/*
 * Gson-mapped reply holding msg, code, desc, seq and a nested DataBean of integer results. There
 * is no logic beyond getters and setters. Gson fills the fields by matching JSON keys to field
 * names, except where @SerializedName gives the key explicitly. Any int whose key is missing from
 * the input keeps Java's default of 0, so a 0 cannot be told apart from an absent value.
 */
package net.zaltatro.uuwifi.bean;

import com.google.gson.annotations.SerializedName;

public class FactoryCaseBean {

    private String msg;

    private int code;

    private String desc;

    private int seq;

    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field here is a plain int, so the nested object carries no strings or nested types.
     */
    public static class DataBean {

        /**
         * JSON keys that start with a digit cannot be Java identifiers, so the field gets a
         * leading underscore and the annotation keeps the real key. The Java name can be changed
         * freely, but changing the annotation string breaks the mapping.
         */
        @SerializedName("2gdetect")
        private int _2gdetect;

        @SerializedName("2gcpin")
        private int _2gcpin;

        @SerializedName("2gcgreg")
        private int _2gcgreg;

        @SerializedName("2gcsq")
        private int _2gcsq;

        /**
         * This field and all those after it have no annotation, so the JSON key must equal the
         * Java field name exactly, underscores included. Renaming one of them silently stops it
         * from being filled.
         */
        private int local_cpin;

        private int local_cgreg;

        private int local_csq;

        private int virtl_cpin;

        private int virtl_cgreg;

        private int virtl_csq;

        private int led;

        private int key;

        private int sd;

        private int gps;

        private int virtl_test;

        private int charging;

        private int discharge;

        private int wifi_dbm;

        private int all;

        /**
         * Gson reads and writes the fields directly by reflection, not through these accessors, so
         * the accessor names do not affect mapping.
         */
        public int get_2gdetect() {
            return _2gdetect;
        }

        public void set_2gdetect(int _2gdetect) {
            this._2gdetect = _2gdetect;
        }

        public int get_2gcpin() {
            return _2gcpin;
        }

        public void set_2gcpin(int _2gcpin) {
            this._2gcpin = _2gcpin;
        }

        public int get_2gcgreg() {
            return _2gcgreg;
        }

        public void set_2gcgreg(int _2gcgreg) {
            this._2gcgreg = _2gcgreg;
        }

        public int get_2gcsq() {
            return _2gcsq;
        }

        public void set_2gcsq(int _2gcsq) {
            this._2gcsq = _2gcsq;
        }

        public int getLocal_cpin() {
            return local_cpin;
        }

        public void setLocal_cpin(int local_cpin) {
            this.local_cpin = local_cpin;
        }

        public int getLocal_cgreg() {
            return local_cgreg;
        }

        public void setLocal_cgreg(int local_cgreg) {
            this.local_cgreg = local_cgreg;
        }

        public int getLocal_csq() {
            return local_csq;
        }

        public void setLocal_csq(int local_csq) {
            this.local_csq = local_csq;
        }

        public int getVirtl_cpin() {
            return virtl_cpin;
        }

        public void setVirtl_cpin(int virtl_cpin) {
            this.virtl_cpin = virtl_cpin;
        }

        public int getVirtl_cgreg() {
            return virtl_cgreg;
        }

        public void setVirtl_cgreg(int virtl_cgreg) {
            this.virtl_cgreg = virtl_cgreg;
        }

        public int getVirtl_csq() {
            return virtl_csq;
        }

        public void setVirtl_csq(int virtl_csq) {
            this.virtl_csq = virtl_csq;
        }

        public int getLed() {
            return led;
        }

        public void setLed(int led) {
            this.led = led;
        }

        public int getAll() {
            return all;
        }

        public void setAll(int all) {
            this.all = all;
        }

        public int getWifi_dbm() {
            return wifi_dbm;
        }

        public void setWifi_dbm(int wifi_dbm) {
            this.wifi_dbm = wifi_dbm;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getSd() {
            return sd;
        }

        public void setSd(int sd) {
            this.sd = sd;
        }

        public int getGps() {
            return gps;
        }

        public void setGps(int gps) {
            this.gps = gps;
        }

        public int getVirtl_test() {
            return virtl_test;
        }

        public void setVirtl_test(int virtl_test) {
            this.virtl_test = virtl_test;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public int getDischarge() {
            return discharge;
        }

        public void setDischarge(int discharge) {
            this.discharge = discharge;
        }
    }
}
