/*
 * Tests the double-tap guard by setting its clock directly, and postForm against a closed port and
 * against the AppTestBase server.
 */
package com.mirodor.fh.errorscollection.common;

import static com.mirodor.fh.errorscollection.common.ErrorCollectionUtils.isRecentAction1s;
import static com.mirodor.fh.errorscollection.common.ErrorCollectionUtils.isRecentAction2s;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirodor.fh.errorscollection.AppTestBase;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorCollectionUtilsTest extends AppTestBase {

	/** Sets the last action that went through this many milliseconds ago. */
	private static void lastActionAgo(long millis) throws Exception {
		// Moves the guard's clock back; 1500 makes the last recorded action 1.5 s old.
		setStatic(ErrorCollectionUtils.class, "lastActionTime", System.currentTimeMillis() - millis);
	}

	@Test
	public void doubleTapGuardHoldsOneOrTwoSeconds() throws Exception {
		// After the reset the first call is false and records the time; the calls right after are
		// true. At 1.5 s the two-second check is true without moving the clock, since the
		// one-second check that follows is still false, and that false call records a new time.
		assertFalse(isRecentAction1s());
		assertTrue(isRecentAction1s());
		assertTrue(isRecentAction2s());
		lastActionAgo(1500);
		assertTrue(isRecentAction2s());
		assertFalse(isRecentAction1s());
		assertTrue(isRecentAction1s());
		lastActionAgo(2500);
		assertFalse(isRecentAction2s());
	}

	@Test
	public void postFormGivesNullWhenNothingAnswersOrOnNon200() throws Exception {
		// Binding then closing a port gives one that nothing listens on.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		assertNull(ErrorCollectionUtils.postForm("http://127.0.0.1:" + closed + "/x", new HashMap(), 2000, 2000));
		assertNull(ErrorCollectionUtils.postForm("http://127.0.0.1:" + server.getPort() + "/unknown", new HashMap(), -1, -1));
	}
}
