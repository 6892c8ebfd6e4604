/*
 * Checks navigation in the launched app, using AppDriver's helpers. The first test runs modes 1 to
 * 3 in turn, and for each one checks the drawer's 14 items, its labels at positions 8 and 9, and
 * that gridView1 holds 17 items. The second test checks that back leaves the usrbtnproceed screen
 * for gridView1, then asks to exit, and that OK finishes the activity.
 */
package com.evtavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

public class StartAndNavigateTest extends AppDriver {

	@Test
	public void eachModeShowsItsDrawerAndTheOperatorGrid() {
		// Index 0 is a filler so the arrays can be indexed by mode 1 to 3. For example, mode 2
		// expects "Statement" at position 8 and "DTH Booking" at position 9.
		String[] ninth = { "", "Settings", "Statement", "Settings" }, tenth = { "", "Server Settings", "DTH Booking", "GTALK Settings" };
		for (int mode = 1; mode <= 3; mode++) {
			launch(mode, RAVI, RAVI_PIN);
			ListView drawer = view(R.id.listview_drawer);
			assertEquals(14, drawer.getCount());
			assertEquals(ninth[mode], drawer.getItemAtPosition(8));
			assertEquals(tenth[mode], drawer.getItemAtPosition(9));
			assertEquals(17, ((GridView) view(R.id.gridView1)).getCount());
		}
	}

	@Test
	public void backReturnsToRechargeThenAsksToExit() {
		MainActivity main = launch(1, "", "");
		drawer(1);
		assertTrue(main.findViewById(R.id.usrbtnproceed) != null);
		main.onBackPressed();
		settle();
		assertTrue(main.findViewById(R.id.gridView1) != null);
		main.onBackPressed();
		settle();
		assertEquals("Are you sure want to Exit?", message());
		ok();
		assertTrue(main.isFinishing());
	}
}
