/*
 * Launches the home screen without logging in and checks that it is filled from the backend. The
 * search field must exist, both the featured and activity lists must have rows, and the topic must
 * read Summer classics.
 */
package de.syrevel.android.cooking4life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherOpensHomeFilledFromTheBackend() {
		MainActivity home = launchHome();

		assertNotNull(home.findViewById(R.id.editTextSearch));
		assertTrue(((ListView) home.findViewById(R.id.listViewResultsFeatured)).getAdapter().getCount() > 0);
		assertTrue(((ListView) home.findViewById(R.id.listViewActivityStream)).getAdapter().getCount() > 0);
		assertEquals("Summer classics", text(home, R.id.textViewTopicName));
	}
}
