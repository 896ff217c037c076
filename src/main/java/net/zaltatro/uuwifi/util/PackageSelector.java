/*
 * Picks from a list the entry with the largest effect date (packages) or creation time (rents);
 * null or empty lists give null.
 */
package net.zaltatro.uuwifi.util;

import java.util.List;

import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;

public class PackageSelector {

    /**
     * 获取最新的套餐
     *
     * @param packageList
     * @return
     */
    public static DeviceFlowInfoBean.PkgInfosBean.DBean getDefaultPackage(List<DeviceFlowInfoBean.PkgInfosBean.DBean> packageList) {
        DeviceFlowInfoBean.PkgInfosBean.DBean pkgInfo = null;

        if (null != packageList && packageList.size() >= 1) {
            pkgInfo = packageList.get(0);

            for (int i = 0; i < packageList.size(); i++) {
                // The comparison is strict, so on equal values the earliest entry in the list
                // wins; index 0 compares to itself harmlessly.
                if (packageList.get(i).getEffectDate() > pkgInfo.getEffectDate()) {
                    pkgInfo = packageList.get(i);
                }
            }
        }
        return pkgInfo;
    }

    /**
     * 获取最新的续费信息
     *
     * @param rentList
     * @return
     */
    public static DeviceFlowInfoBean.RentListBean getDefaultRent(List<DeviceFlowInfoBean.RentListBean> rentList) {
        DeviceFlowInfoBean.RentListBean latestRent = null;

        if (null != rentList && rentList.size() >= 1) {
            latestRent = rentList.get(0);

            for (int i = 0; i < rentList.size(); i++) {
                // Same rule as above on getCrtTm: ties keep the earlier entry.
                if (rentList.get(i).getCrtTm() > latestRent.getCrtTm()) {
                    latestRent = rentList.get(i);
                }
            }
        }

        return latestRent;
    }

}
