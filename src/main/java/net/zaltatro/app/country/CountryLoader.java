/*
 * Contract for triggering country data loading, implemented by CountryManager asynchronously.
 */
package net.zaltatro.app.country;

public interface CountryLoader {
    void loadCountryData();
}
