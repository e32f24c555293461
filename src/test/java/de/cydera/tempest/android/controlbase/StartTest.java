package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startsWithBothServicesAndShowsTheLoginWizard() {
		assertSame(app.framework, main.tempest);
		assertSame(app.location, main.tempestLocation);
		assertTrue(main.isUpFramework);
		assertTrue(app.framework.isFrameworkInForeground());
		ListView sections = (ListView) ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
		assertEquals(6, sections.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(sectionTitle(main, i), sections.getAdapter().getItem(i));
		}
		AppHost.waitFor(() -> ((ViewGroup) main.findViewById(R.id.container)).getChildCount() == 1, 10000);
		assertSame(main.viewLoginWizzard, ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0));
	}

	static String sectionTitle(MainActivity main, int i) {
		int[] ids = { R.string.title_section1, R.string.title_section2, R.string.title_section3,
				R.string.title_section4, R.string.title_section5, R.string.title_section6 };
		return main.getString(ids[i]);
	}
}
