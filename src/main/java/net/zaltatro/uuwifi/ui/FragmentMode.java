/*
 * Contract for setting up the nav bar and pages, switching pages and handling back.
 */
package net.zaltatro.uuwifi.ui;

import android.support.v4.app.Fragment;

public interface FragmentMode {
	void initFragments();

	void initNavBar();

	void displayFragment(Fragment fragment);
	
	void onBackPressed();
}
