package net.zaltatro.uuwifi.util;

public class IpAddressFormatter {

    public static String formatIp(long ipAddress) {
        int[] ip = new int[]{
                (int) (ipAddress >> 24 & 0xff),
                (int) (ipAddress >> 16 & 0xff),
                (int) (ipAddress >> 8 & 0xff),
                (int) (ipAddress & 0xff)
        };

        return Integer.toString(ip[3]) + "." + Integer.toString(ip[2]) + "." + Integer.toString(ip[1]) + "." + Integer.toString(ip[0]);
    }
}
