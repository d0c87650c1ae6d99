/*
 * Supplies the three pages of the pothole report pager: position 0 is the camera, 1 the pothole
 * details and 2 the contact details, each created new when the pager asks for it.
 */
package com.braletix.pothole;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PotholeStatePagerAdapter extends FragmentStatePagerAdapter {

	final int camera = 0;
	final int contactDetails=2;
	final int potholeDetails=1;
	
	public PotholeStatePagerAdapter(FragmentManager fm) {
		super(fm);	
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;

		// Positions outside 0 to 2 return null, but getCount keeps the pager within that range.
		switch (i) {
		case camera:
			fragment = new FragmentCamera();
			break;
		case contactDetails:
			fragment = new FragmentContactDetails();
			break;
		case potholeDetails:
			fragment = new FragmentPotholeDetails();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 3;// number of fragments
	}

}
