/*
 * Defines four fixed constants, HOME, DEVICE, ACCOUNT and WEBVIEW, with no extra data.
 */
package net.zaltatro.uuwifi.bean;

public enum FragmentsAvailable {
    HOME,
    DEVICE,
    ACCOUNT,
    WEBVIEW
}
