/*
 * Checks the search screen's popup menu of search kinds: which items it offers for designation
 * keys 14 and 25, what picking one does to the search field and the progress views, and that
 * touching the field while a popup shows reuses it rather than stacking a second one. Screens are
 * opened with the designation in the intent and used only after their first toast has shown.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchPotholesTest {

	private static SearchPotholes open(int designation) {
		// The designation travels as the designationKey extra; setup runs the whole start-up
		// lifecycle.
		SearchPotholes activity = Robolectric.buildActivity(SearchPotholes.class,
				new Intent(TestHost.context(), SearchPotholes.class).putExtra("designationKey", designation))
				.setup().get();
		// Tests touch the search field only after the screen has shown this toast.
		TestHost.waitFor(() -> "Now, search for pothole".equals(ShadowToast.getTextOfLatestToast()));
		return activity;
	}

	/** Touches the search field and gives the titles of the popup that shows. */
	private static String touchSearch(SearchPotholes activity) {
		// A single ACTION_DOWN at 5,5 with equal down and event times is the only touch sent to
		// open the popup.
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.edt_pothole_search_key)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The latest popup the application has recorded is taken as the one this touch opened.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListAdapter items = ((ListView) popup.getContentView()).getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			// Each title is followed by a semicolon, so the expected strings end in one.
			titles.append(((MenuItem) items.getItem(i)).getTitle()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void officerSearchesAroundHim() {
		SearchPotholes activity = open(14);
		// Key 14 offers a search by number ahead of the two choices the key 25 screens show.
		assertEquals("Pothole by number;Pothole Around you;Pothole in Your Ward;", touchSearch(activity));
		TestHost.clickPopupItem("Pothole Around you");

		EditText search = activity.findViewById(R.id.edt_pothole_search_key);
		assertEquals("Pothole Around you", search.getText().toString());
		// Picking a choice writes its title into the field, makes it unfocusable, hides the search
		// button and shows the progress bar.
		assertFalse(search.isFocusable());
		assertEquals(View.GONE, activity.findViewById(R.id.img_bt_search).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void aNewSearchScreenOpensItsPopupThoughTheLastOneWasLeftOpen() {
		SearchPotholes first = open(25);
		touchSearch(first);
		PopupWindow left = shadowOf(first.getApplication()).getLatestPopupWindow();
		// A second screen opened while the first one's popup still shows gets a new popup window
		// of its own.
		assertEquals("Pothole Around you;Pothole in Your Ward;", touchSearch(open(25)));
		assertNotSame(left, shadowOf(first.getApplication()).getLatestPopupWindow());
		// The popup left open is dismissed so it does not outlive the test.
		shadowOf(first.getApplication()).getLatestPopupWindow().dismiss();
	}

	@Test
	public void citizenGetsHisMenuAndOnlyOnePopupAtATime() {
		SearchPotholes activity = open(25);
		assertEquals("Pothole Around you;Pothole in Your Ward;", touchSearch(activity));
		PopupWindow first = shadowOf(activity.getApplication()).getLatestPopupWindow();
		touchSearch(activity);
		// A touch while the popup shows must give back the same window, not a second one.
		assertSame(first, shadowOf(activity.getApplication()).getLatestPopupWindow());

		TestHost.clickPopupItem("Pothole in Your Ward");
		assertEquals("Pothole in Your Ward",
				((EditText) activity.findViewById(R.id.edt_pothole_search_key)).getText().toString());
		touchSearch(activity);
		// Once an item is picked, the next touch builds a new window.
		assertFalse(first == shadowOf(activity.getApplication()).getLatestPopupWindow());
		shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
	}
}
