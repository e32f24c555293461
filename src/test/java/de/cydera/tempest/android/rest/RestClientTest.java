/*
 * Tests the REST client's building blocks without a server. It builds requests, round-trips a
 * DataUdo select list through toJSON, and parses a canned reply into a ListDexData through a
 * RestCallFuture. It checks that a done notifier already sees the call's success, and that
 * shutting down the default dispatcher shuts down its executor. Futures are run directly with
 * run(), so every step happens on the test thread.
 */
package de.cydera.tempest.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.cydera.tempest.android.rest.adapter.dex.DataUdo;
import de.cydera.tempest.android.rest.adapter.dex.DexData;
import de.cydera.tempest.android.rest.adapter.dex.ListDexData;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REST client's pieces below the calls: requests, replies, futures and the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	@Test
	public void requestsAndRepliesKeepTheirValues() {
		// A logout request built with null parameters comes back null.
		assertNull(RequestFactory.generateJSONRequest("BaseAccess", "logout", null));

		DataUdo select = new DataUdo("{\"requestType\":\"select\",\"requestSelectList\":[\"Loipe\",\"Piste\"]}");
		// The select list survives a round trip through toJSON(0) and back into a DataUdo.
		assertEquals(Arrays.asList("Loipe", "Piste"), new DataUdo(select.toJSON(0)).getRequestSelectList());

		ListDexData list = new ListDexData("C-4711", null, true, true, 0L, 10L);
		// The future's call returns fixed JSON, so run() parses it without any network.
		RestCallFuture reply = new RestCallFuture(() -> "{\"status\":\"ok\",\"result\":[{\"key\":\"k1\",\"owner\":\"anna\"}]}");
		reply.registerDoneNotifier(list);
		// The list and the future are registered with each other before run, so the reply reaches
		// the list once the call is done.
		list.registerFuture(reply);
		reply.run();
		// A result entry without a target field gives a null target, and addressing for anna and
		// bert is none.
		assertNull(list.getListDexDataResult().get(0).getTarget());
		assertEquals(DexData.DEX_DATA_ADRESSING_NONE, list.getListDexDataResult().get(0).addressingState("anna", "bert"));
	}

	@Test
	public void theNotifierOfADoneCallSeesItsOutcome() {
		// A one-element array lets the anonymous notifier record its finding.
		boolean[] seen = new boolean[1];
		RestCallFuture future = new RestCallFuture(() -> "{\"status\":\"ok\"}");
		future.registerDoneNotifier(new IDoneNotification() {
			@Override
			public void done() {
				// hadSuccess is read inside done(), which shows the outcome is already set when
				// the notifier runs.
				seen[0] = future.hadSuccess();
			}

			@Override
			public void registerFuture(RestCallFuture f) {
			}
		});
		future.run();
		assertTrue(seen[0]);
	}

	@Test
	public void aShutDownDispatcherEndsItsCallThreads() {
		CallDispatcher dispatcher = CallDispatcher.getDefaultCallDispatcher(RuntimeEnvironment.getApplication());
		// The executor is taken before shutdown, so the check is on the same executor the
		// dispatcher ran.
		ExecutorService executor = dispatcher.getExecutor();
		dispatcher.shutdown();
		assertTrue(executor.isShutdown());
	}
}
