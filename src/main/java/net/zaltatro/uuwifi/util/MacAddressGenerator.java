/*
 * Produces a random MAC-style string of six lowercase hex octets such as "3a:00:7f:12:c4:09",
 * joined by AppUtils.join.
 */
package net.zaltatro.uuwifi.util;

import java.util.Random;

public class MacAddressGenerator {

    private static String separator = ":";

    /**
     * 产生随机的MAC地址字符串
     */
    public String generate() {
        // nextInt(0xff) returns 0 to 254, so each octet is 00 to fe.
        Random random = new Random();
        String macParts[] = new String[]{
                String.format("%02x", random.nextInt(0xff)),
                String.format("%02x", random.nextInt(0xff)),
                String.format("%02x", random.nextInt(0xff)),
                String.format("%02x", random.nextInt(0xff)),
                String.format("%02x", random.nextInt(0xff)),
                String.format("%02x", random.nextInt(0xff))
        };
        return AppUtils.join(separator, macParts);
    }
}
