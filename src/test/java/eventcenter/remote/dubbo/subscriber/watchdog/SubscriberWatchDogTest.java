/*
 * Exercises SubscriberWatchDog with in-memory lambda subscribers instead of Dubbo proxies. The
 * callbacks record successes and expiries in thread-safe lists, since a started watchdog reports
 * from its own thread. Tests either start the thread and poll for an expiry, or call
 * iterateAndCheck for one synchronous pass. They show that an answering subscriber is reported and
 * later expired, that null or throwing answers stay until expiry, and that adding an entry again
 * during a success callback keeps it.
 */
package eventcenter.remote.dubbo.subscriber.watchdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.dubbo.common.URL;

import eventcenter.remote.EventSubscriber;
import eventcenter.remote.SubscriberGroup;

public class SubscriberWatchDogTest {

	private final URL url = URL.valueOf("dubbo://127.0.0.1:20880/eventcenter.remote.EventSubscriber?version=1.0.0");

	private final List<Object[]> successes = new CopyOnWriteArrayList<Object[]>();

	private final List<EventSubscriber> expired = new CopyOnWriteArrayList<EventSubscriber>();

	/**
	 * volatile because the callback reading it may run on the watchdog thread.
	 */
	private volatile boolean addAgainOnSuccess;

	private SubscriberWatchDog watchDog;

	@Before
	public void createWatchDog() {
		watchDog = new SubscriberWatchDog(new SubscriberAware() {
			public void checkRemoteEventsSuccess(EventSubscriber eventSubscriber, URL url, SubscriberGroup subscriberGroup) {
				successes.add(new Object[] { eventSubscriber, url, subscriberGroup });
				// Adding again from inside the callback tests that an entry added during a check
				// survives the pass that handled it.
				if (addAgainOnSuccess)
					watchDog.addSubscriber(eventSubscriber, url);
			}

			public void expiried(EventSubscriber eventSubscriber, URL url) {
				expired.add(eventSubscriber);
			}
		}, "trade");
		// A short interval keeps the started-thread test fast.
		watchDog.setWatchInterval(20);
	}

	@Test
	public void startedWatchDogReportsAnsweringSubscriberAndShutsDown() throws InterruptedException {
		final SubscriberGroup group = new SubscriberGroup("trade", "trade.paid");
		EventSubscriber subscriber = name -> "trade".equals(name) ? group : null;
		watchDog.start();
		watchDog.addSubscriber(subscriber, url);

		// Waits at most 250 rounds of 20 ms, about 5 s, and stops early once an expiry is
		// recorded.
		for (int i = 0; i < 250 && expired.isEmpty(); i++)
			Thread.sleep(20);

		assertArrayEquals(new Object[] { subscriber, url, group }, successes.get(0));
		assertEquals(Arrays.asList(subscriber), expired);
		assertFalse(watchDog.containsSubscriber(subscriber));
		watchDog.shutdown();
		// shutdown must end the thread within the 2000 ms join for isAlive to be false.
		watchDog.join(2000);
		assertFalse(watchDog.isAlive());
	}

	@Test
	public void unansweredSubscribersStayUntilExpired() {
		EventSubscriber notInGroup = name -> null;
		EventSubscriber failing = name -> {
			throw new IllegalStateException("subscriber is down");
		};
		watchDog.addSubscriber(notInGroup, url);
		watchDog.addSubscriber(failing, url);
		// A null answer and a thrown exception both count as no answer: while unexpired, neither
		// is reported nor removed.
		watchDog.iterateAndCheck();
		assertEquals(2, watchDog.sizeOfSubscribers());
		assertTrue(expired.isEmpty());

		// a negative expiry makes the entries added afterwards expired at once
		watchDog.setExpiry(-1);
		// Adding the same subscriber again must replace its entry: afterwards the list is empty
		// and each is expired exactly once, so no older entry remains.
		watchDog.addSubscriber(notInGroup, url);
		watchDog.addSubscriber(failing, url);
		watchDog.iterateAndCheck();
		assertEquals(0, watchDog.sizeOfSubscribers());
		assertTrue(expired.containsAll(Arrays.asList(notInGroup, failing)) && expired.size() == 2);
		// Neither subscriber ever returned a group, so no success was reported.
		assertTrue(successes.isEmpty());
	}

	@Test
	public void subscriberAddedAgainDuringCheckStaysWatched() {
		addAgainOnSuccess = true;
		EventSubscriber subscriber = name -> new SubscriberGroup(name, "trade.paid");
		watchDog.addSubscriber(subscriber, url);
		watchDog.iterateAndCheck();
		assertEquals(1, successes.size());
		// The entry is still watched because it was added again while its own check was running.
		assertTrue(watchDog.containsSubscriber(subscriber));
	}

}
