/*
 * Contract for resolving a company name from a MAC address string.
 */
package net.zaltatro.app.country;

public interface CompanyLookup {
    public String queryCompanyByMac(String mac);
}
