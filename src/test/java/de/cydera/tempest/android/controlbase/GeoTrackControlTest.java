/*
 * Checks a GeoTrackControl on its own, without the app. A track starts only once. It pauses while
 * neither background nor control tracking runs. Its sync state moves from wait to idle, created,
 * complete and closed as each upload step is recorded.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a track that the drive, the book and the upload rest on. */
public class GeoTrackControlTest {

	@Test
	public void pausesOnlyWhileNoTrackingRunsAndSyncStatesFollowTheUpload() throws Exception {
		GeoTrackControl track = new GeoTrackControl();
		assertTrue(track.startTrack());
		// A second start on a track that has already started returns false.
		assertFalse(track.startTrack());
		track.stopBackgroundTracking();
		assertTrue(track.isPausing());
		// The point state reads "-n" while pausing and "+r" once control tracking runs with the
		// item type r.
		assertEquals("-n", track._currentPointState());
		track.startBackgroundControlTracking();
		assertFalse(track.isPausing());
		track.setSelectedControItemType("r");
		assertEquals("+r", track._currentPointState());
		track.stopBackgroundControlTracking();
		assertTrue(track.isPausing());
		// The 20 ms sleep inside the pause makes the measured pause time at least 20.
		Thread.sleep(20);
		track.startBackgroundTracking();
		assertTrue(track.getPauseTimeMs() >= 20);

		track.points.add(new GeoPointControl(10.8, 47.7));
		track.points.add(new GeoPointControl(10.8, 47.71));
		assertEquals(GeoTrackControl.SYNC_STATE_WAIT, track.syncState());
		track.syncSetRequest();
		assertEquals(GeoTrackControl.SYNC_STATE_IDLE, track.syncState());
		track.syncSetTrackKey("t1");
		// Even with a track key, an open track stays in the created state.
		assertEquals("open tracks stay in upload", GeoTrackControl.SYNC_STATE_CREATED, track.syncState());
		assertTrue(track.closeTrack());
		// Completion is refused while the next index has not reached the point count.
		assertFalse(track.syncSetCompleted());
		// An index of 3 is past the two points, so it is not taken and the index stays 0; an index
		// of 2, equal to the point count, makes the state complete.
		track.syncSetNextIndex(3);
		assertEquals(0, track.syncGetNextIndex());
		track.syncSetNextIndex(2);
		assertEquals(GeoTrackControl.SYNC_STATE_COMPLETE, track.syncState());
		assertTrue(track.syncSetCompleted());
		assertEquals(GeoTrackControl.SYNC_STATE_CLOSED, track.syncState());
	}
}
