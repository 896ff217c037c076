/*
 * Data holder for a configuration: an oemname string plus two nested groups of boolean switches,
 * one group on the device side and one on the account side. Callers reach each switch through the
 * device or account object and its is/set accessors. The classes contain no logic, so every switch
 * is stored and read independently of the others.
 */
package net.zaltatro.uuwifi.bean;

// 配置Bean，是否显示的权限控制
public class ConfigurationBean {

    private String oemname;

    /**
     * Stays null until setDevice is called, so getDevice() can return null and must be checked
     * before any switch is read through it.
     */
    private DeviceBean device;

    /**
     * Stays null until setAccount is called, so getAccount() must be checked before any of its
     * switches are read.
     */
    private AccountBean account;

    public String getOemname() {
        return oemname;
    }

    public void setOemname(String oemname) {
        this.oemname = oemname;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public AccountBean getAccount() {
        return account;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    /**
     * Eight independent switches with no rules linking them. Because they are primitive booleans,
     * any switch that is never set reads false, never null.
     */
    public static class DeviceBean {
        private boolean showPack;
        private boolean showSelectNet;
        private boolean showWiFi;
        private boolean showInternet;
        private boolean showVersion;
        private boolean showLog;
        private boolean showControl;
        private boolean showDebug;

        public boolean isShowPack() {
            return showPack;
        }

        public void setShowPack(boolean showPack) {
            this.showPack = showPack;
        }

        public boolean isShowSelectNet() {
            return showSelectNet;
        }

        public void setShowSelectNet(boolean showSelectNet) {
            this.showSelectNet = showSelectNet;
        }

        public boolean isShowWiFi() {
            return showWiFi;
        }

        public void setShowWiFi(boolean showWiFi) {
            this.showWiFi = showWiFi;
        }

        public boolean isShowInternet() {
            return showInternet;
        }

        public void setShowInternet(boolean showInternet) {
            this.showInternet = showInternet;
        }

        public boolean isShowVersion() {
            return showVersion;
        }

        public void setShowVersion(boolean showVersion) {
            this.showVersion = showVersion;
        }

        public boolean isShowLog() {
            return showLog;
        }

        public void setShowLog(boolean showLog) {
            this.showLog = showLog;
        }

        public boolean isShowControl() {
            return showControl;
        }

        public void setShowControl(boolean showControl) {
            this.showControl = showControl;
        }

        public boolean isShowDebug() {
            return showDebug;
        }

        public void setShowDebug(boolean showDebug) {
            this.showDebug = showDebug;
        }
    }

    /**
     * Five independent switches on the account side. Like DeviceBean, any that are never set read
     * false.
     */
    public static class AccountBean {
        private boolean showDevice;
        private boolean showPackage;
        private boolean showHistory;
        private boolean showAnnounce;
        private boolean showOnline;

        public boolean isShowDevice() {
            return showDevice;
        }

        public void setShowDevice(boolean showDevice) {
            this.showDevice = showDevice;
        }

        public boolean isShowPackage() {
            return showPackage;
        }

        public void setShowPackage(boolean showPackage) {
            this.showPackage = showPackage;
        }

        public boolean isShowHistory() {
            return showHistory;
        }

        public void setShowHistory(boolean showHistory) {
            this.showHistory = showHistory;
        }

        public boolean isShowAnnounce() {
            return showAnnounce;
        }

        public void setShowAnnounce(boolean showAnnounce) {
            this.showAnnounce = showAnnounce;
        }

        public boolean isShowOnline() {
            return showOnline;
        }

        public void setShowOnline(boolean showOnline) {
            this.showOnline = showOnline;
        }
    }
}
