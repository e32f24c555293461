/*
 * Checks the app right after it starts. Both services are the ones the main activity holds, the
 * drawer offers six sections and the login wizard fills the container. It also checks that the
 * framework service can take calls before its framework has started. A cached GPS fix three hours
 * old must be reported as aged.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import de.cydera.tempest.android.DataPersistenceService;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestLocationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void startsWithBothServicesAndShowsTheLoginWizard() {
		// The main activity holds the same service instances that the app host started.
		assertSame(app.framework, main.tempest);
		assertSame(app.location, main.tempestLocation);
		assertTrue(main.isUpFramework);
		assertTrue(app.framework.isFrameworkInForeground());
		// The drawer's second child is the section list, whose six entries match the six section
		// title strings.
		ListView sections = (ListView) ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
		assertEquals(6, sections.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(sectionTitle(main, i), sections.getAdapter().getItem(i));
		}
		// The container gets its content only after a moment, so the test waits for exactly one
		// child and then checks that it is the login wizard.
		AppHost.waitFor(() -> ((ViewGroup) main.findViewById(R.id.container)).getChildCount() == 1, 10000);
		assertSame(main.viewLoginWizzard, ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0));
	}

	@Test
	public void servicesTakeCallsBeforeTheFrameworkStarts() {
		// A service built by itself takes notification, subscription and state calls without
		// failing.
		TempestFrameworkService early = Robolectric.buildService(TempestFrameworkService.class).create().get();
		early.setNotificationInfo(1, "Fehler");
		List<String> seen = new ArrayList<>();
		early.subscribeFrameworkState(seen::add);
		early.startFramework();
		early.setStateContracts(TempestFrameworkService.STATE_CONTRACTS_OFF);
		// Only the contracts-off state reaches the subscriber; startFramework did not publish a
		// state to it.
		assertEquals(Arrays.asList(TempestFrameworkService.STATE_CONTRACTS_OFF), seen);

		// Destroying a service that was never started and calling onStartCommand with a null
		// intent must not throw.
		Robolectric.buildService(TempestFrameworkService.class).create().destroy();
		Robolectric.buildService(DataPersistenceService.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void anOldCachedFixIsReportedAged() {
		Location old = new Location(LocationManager.GPS_PROVIDER);
		old.setLatitude(47.7);
		old.setLongitude(10.8);
		// 3 × 60 × 60 × 1000 ms puts the fix three hours in the past.
		old.setTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
		// Connecting finds the old cached fix, so the state becomes aged instead of available.
		app.location.connectWithGPS(1000, 0.2f);
		assertEquals(TempestLocationService.STATE_AGED_LOCATION_AVAILABLE, app.location.getStateLocationService());
	}

	static String sectionTitle(MainActivity main, int i) {
		// Maps indexes 0 to 5 to the section titles; any other index throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.string.title_section1, R.string.title_section2, R.string.title_section3,
				R.string.title_section4, R.string.title_section5, R.string.title_section6 };
		return main.getString(ids[i]);
	}
}
