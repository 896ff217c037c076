/*
 * Parsed device reply: a result code, a desc text and a data object holding the device state.
 * onReason picks the text to show, preferring the app's own message for the code and falling back
 * to desc. DataBean carries the state as strings and ints with one getter and setter each, plus
 * the list of connected Wi-Fi clients; isU3Version is its only method with logic. Both nested
 * beans are Serializable, so the whole state can go into one extra.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Reply of the device to the UDP GET. Success is code 0 or 200; a failure tells why in desc.
 */
public class DeviceInfoBean {

    /**
     * An int left unset reads as 0, which the class comment counts as success.
     */
    private int code;

    /**
     * Has no getter; read only as the fallback in onReason.
     */
    private String desc;

    /**
     * Null when the reply has no data object, so check it before reading any state.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Returns desc when AppConfig has no non-empty message for this code.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? desc : msgBack;
    }

    /**
     * The device state. It is passed between screens as an extra, so it is Serializable only.
     * datatval is the internet mode set as "datatype" (A/G/L/R); apnnum, apnusr and apnpwd are the
     * APN fields set as dp.num, dp.usr and dp.pwd. uptime is in seconds.
     */
    public static class DataBean implements Serializable {

        private String device;

        private String version;

        private String oemname;

        private String ispname;

        private String type;

        /**
         * Kept as the text the device sent; nothing here checks it against the set values.
         */
        private String datatval;

        private String apn;

        private String apnnum;

        private String apnusr;

        private String apnpwd;

        /**
         * Every int field reads 0 when the reply omits its key, so a missing value cannot be told
         * apart from a real 0.
         */
        private int battery;

        private int charging;

        private int ecin;

        private int discharging;

        private int ecout;

        private int voltage;

        private int ispid;

        private int sigint;

        /**
         * Read for U3 devices, as isU3Version's comment says.
         */
        private int rsigdbm;

        private int nettype;

        private int gstatus;

        private int gsigint;

        private int getsimst;

        private int rstatus;

        private int wificonnt;

        private int autolog;

        private int powermode;

        private int firstmnc;

        /**
         * At seconds, 3700 is 1 h 1 min 40 s.
         */
        private int uptime;

        private int cpuusage;

        private int wififreq;

        private int ssidhide;

        /**
         * Null when the reply has no clients key.
         */
        private List<ClientsBean> clients;

        /** U3 devices report their signal in dBm (rsigdbm). */
        public boolean isU3Version() {
            // Case-insensitive prefix test: "u3" and "U3x" are both true, a null version false.
            return version != null && version.toUpperCase().startsWith("U3");
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getOemname() {
            return oemname;
        }

        public void setOemname(String oemname) {
            this.oemname = oemname;
        }

        public String getIspname() {
            return ispname;
        }

        public void setIspname(String ispname) {
            this.ispname = ispname;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDatatval() {
            return datatval;
        }

        public void setDatatval(String datatval) {
            this.datatval = datatval;
        }

        public String getApn() {
            return apn;
        }

        public void setApn(String apn) {
            this.apn = apn;
        }

        public String getApnnum() {
            return apnnum;
        }

        public void setApnnum(String apnnum) {
            this.apnnum = apnnum;
        }

        public String getApnusr() {
            return apnusr;
        }

        public void setApnusr(String apnusr) {
            this.apnusr = apnusr;
        }

        public String getApnpwd() {
            return apnpwd;
        }

        public void setApnpwd(String apnpwd) {
            this.apnpwd = apnpwd;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public int getEcin() {
            return ecin;
        }

        public void setEcin(int ecin) {
            this.ecin = ecin;
        }

        public int getDischarging() {
            return discharging;
        }

        public void setDischarging(int discharging) {
            this.discharging = discharging;
        }

        public int getEcout() {
            return ecout;
        }

        public void setEcout(int ecout) {
            this.ecout = ecout;
        }

        public int getVoltage() {
            return voltage;
        }

        public void setVoltage(int voltage) {
            this.voltage = voltage;
        }

        public int getIspid() {
            return ispid;
        }

        public void setIspid(int ispid) {
            this.ispid = ispid;
        }

        public int getSigint() {
            return sigint;
        }

        public void setSigint(int sigint) {
            this.sigint = sigint;
        }

        public int getRsigdbm() {
            return rsigdbm;
        }

        public void setRsigdbm(int rsigdbm) {
            this.rsigdbm = rsigdbm;
        }

        public int getNettype() {
            return nettype;
        }

        public void setNettype(int nettype) {
            this.nettype = nettype;
        }

        public int getGstatus() {
            return gstatus;
        }

        public void setGstatus(int gstatus) {
            this.gstatus = gstatus;
        }

        public int getGsigint() {
            return gsigint;
        }

        public void setGsigint(int gsigint) {
            this.gsigint = gsigint;
        }

        public int getGetsimst() {
            return getsimst;
        }

        public void setGetsimst(int getsimst) {
            this.getsimst = getsimst;
        }

        public int getRstatus() {
            return rstatus;
        }

        public void setRstatus(int rstatus) {
            this.rstatus = rstatus;
        }

        public int getWificonnt() {
            return wificonnt;
        }

        public void setWificonnt(int wificonnt) {
            this.wificonnt = wificonnt;
        }

        public int getAutolog() {
            return autolog;
        }

        public void setAutolog(int autolog) {
            this.autolog = autolog;
        }

        public int getPowermode() {
            return powermode;
        }

        public void setPowermode(int powermode) {
            this.powermode = powermode;
        }

        public int getFirstmnc() {
            return firstmnc;
        }

        public void setFirstmnc(int firstmnc) {
            this.firstmnc = firstmnc;
        }

        public int getUptime() {
            return uptime;
        }

        public void setUptime(int uptime) {
            this.uptime = uptime;
        }

        public int getCpuusage() {
            return cpuusage;
        }

        public void setCpuusage(int cpuusage) {
            this.cpuusage = cpuusage;
        }

        public int getWififreq() {
            return wififreq;
        }

        public void setWififreq(int wififreq) {
            this.wififreq = wififreq;
        }

        public int getSsidhide() {
            return ssidhide;
        }

        public void setSsidhide(int ssidhide) {
            this.ssidhide = ssidhide;
        }

        public List<ClientsBean> getClients() {
            return clients;
        }

        public void setClients(List<ClientsBean> clients) {
            this.clients = clients;
        }

        /**
         * A client connected to the device's Wi-Fi. The keys are upper case.
         */
        public static class ClientsBean implements Serializable {

            /**
             * Field names match the upper-case keys of the reply.
             */
            private String IP;

            private String MAC;

            public String getIP() {
                return IP;
            }

            public void setIP(String IP) {
                this.IP = IP;
            }

            public String getMAC() {
                return MAC;
            }

            public void setMAC(String MAC) {
                this.MAC = MAC;
            }
        }
    }
}
