/*
 * A background thread holds subscribers, each with a URL, and every watchInterval milliseconds
 * asks each one for its SubscriberGroup under the fixed group name. Once a group is found,
 * SubscriberAware.checkRemoteEventsSuccess is called and the entry is dropped. Entries still
 * without a group after their expiry (creation time plus expiry, default one hour) are dropped
 * too, and every dropped entry is then reported through expiried. The subscriber map is shared
 * with callers through a synchronized wrapper. The loop waits on a private monitor, so shutdown
 * can stop it at once instead of after the full interval.
 */
package eventcenter.remote.dubbo.subscriber.watchdog;

import com.alibaba.dubbo.common.URL;

import eventcenter.remote.EventSubscriber;
import eventcenter.remote.SubscriberGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 事件订阅监控器
 * 
 * <ul>
 * <li>每隔watchInterval毫秒（默认10秒）检测一次订阅者分组是否OK</li>
 * </ul>
 */
public class SubscriberWatchDog extends Thread {

	/**
	 * Milliseconds; 3600000 is one hour. It is read when a SubscriberInfo is built, so a change
	 * only affects subscribers added later.
	 */
	private long expiry = 3600000;

	/**
	 * Read on every sleep, so a change applies from the next wait; a value of 0 makes Object.wait
	 * block until wakeUp.
	 */
	private long watchInterval = 10000;

	private final SubscriberAware subscriberAware;

	private final String group;

	private Object lock = new Object();

	/**
	 * Volatile so the run loop sees the false written by shutdown from another thread.
	 */
	private volatile boolean open = false;

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * 被监控的订阅者
	 */
	private Map<EventSubscriber, SubscriberInfo> subscribers = Collections.synchronizedMap(new HashMap<>());

	public SubscriberWatchDog(SubscriberAware subscriberAware, String group) {
		super("ec-subscriber-watch-dog");
		this.subscriberAware = subscriberAware;
		this.group = group;
	}

	/**
	 * 是否开启
	 * 
	 * @return
	 */
	public boolean isOpen() {
		return open;
	}

	public long getExpiry() {
		return expiry;
	}

	/**
	 * 订阅者期待监控时间，单位时毫秒
	 * 
	 * @param expiry
	 */
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public long getWatchInterval() {
		return watchInterval;
	}

	/**
	 * 监控间隔 单位毫秒
	 * 
	 * @param watchInterval
	 */
	public void setWatchInterval(long watchInterval) {
		this.watchInterval = watchInterval;
	}

	/**
	 * 是否已经存在
	 * 
	 * @param eventSubscriber
	 * @return
	 */
	public boolean containsSubscriber(EventSubscriber eventSubscriber) {
		return subscribers.containsKey(eventSubscriber);
	}

	/**
	 * remove subscriber by object
	 * 
	 * @param eventSubscriber
	 * @return
	 */
	public boolean removeSubscriber(EventSubscriber eventSubscriber) {
		return subscribers.remove(eventSubscriber) != null;
	}

	/**
	 * 订阅者大小
	 * 
	 * @return
	 */
	public int sizeOfSubscribers() {
		return subscribers.size();
	}

	/**
	 * 添加订阅者
	 * 
	 * @param eventSubscriber
	 *            事件订阅者
	 */
	public void addSubscriber(EventSubscriber eventSubscriber, URL url) {
		// Replaces any existing entry for the same subscriber, restarting its expiry window from
		// now.
		subscribers.put(eventSubscriber, new SubscriberInfo(eventSubscriber, url));
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#start()
	 */
	@Override
	public void start() {
		// Makes repeated start calls while running return quietly instead of reaching Thread.start
		// a second time.
		if (open)
			return;
		open = true;
		super.start();
	}

	/**
	 * 开启监控服务
	 */
	@Override
	public void run() {
		try {
			logger.info("open subscriber watch dog success");
			while (open) {
				if (this.sizeOfSubscribers() == 0) {
					sleep();
					continue;
				}
				iterateAndCheck();
				sleep();
			}
			logger.info("shutdown subscriber watch dog success");
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 遍历检查订阅者，检查成功或已过期的订阅者在遍历结束后统一移除
	 */
	void iterateAndCheck() {
		if (this.logger.isTraceEnabled()) {
			logger.trace("start to check, size of subscribers:" + subscribers.size());
		}
		SubscriberGroup subscriberGroup;
		Collection<SubscriberInfo> infos;
		// 复制一份快照，避免遍历时被并发修改
		synchronized (this.subscribers) {
			// Collections.synchronizedMap requires holding the map's own monitor while copying a
			// view such as values().
			infos = new ArrayList<SubscriberInfo>(this.subscribers.values());
		}
		List<SubscriberInfo> deleteInfos = new ArrayList<SubscriberInfo>(infos.size());
		// 遍历
		for (SubscriberInfo info : infos) {
			// Null means either the subscriber has no group yet or the lookup threw; both are
			// retried next cycle unless expired.
			subscriberGroup = this.checkSubscriberInfo(info);
			if (null == subscriberGroup) {
				// For example, an entry added at time T with expiry 3600000 is dropped on the
				// first check after T plus one hour.
				if (info.isExpiry()) {
					deleteInfos.add(info);
					if (logger.isDebugEnabled())
						logger.debug("check subscriber expiry, it would remove it!");
				}
				continue;
			}
			try {
				subscriberAware.checkRemoteEventsSuccess(info.getEventSubscriber(), info.getUrl(), subscriberGroup);
				if (logger.isDebugEnabled()) {
					logger.debug("check subscriber success[" + subscriberGroup + "]");
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			// Added even when the callback threw, so a failing callback is not retried.
			deleteInfos.add(info);
		}

		if (deleteInfos.size() == 0)
			return;
		// 补充删除
		for (SubscriberInfo deletedInfo : deleteInfos) {
			// The two-argument remove only deletes if the key still maps to this same info, so an
			// entry replaced by addSubscriber during the check stays.
			this.subscribers.remove(deletedInfo.getEventSubscriber(), deletedInfo);
			subscriberAware.expiried(deletedInfo.getEventSubscriber(), deletedInfo.getUrl());
		}
	}

	/**
	 * 检查订阅者信息
	 * 
	 * @param info
	 *            订阅者信息
	 * @return
	 */
	SubscriberGroup checkSubscriberInfo(SubscriberInfo info) {

		try {
			// Exceptions become null so one failing subscriber cannot stop the loop for the rest.
			return info.getSubscriberGroup(group);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	void sleep() throws InterruptedException {
		synchronized (lock) {
			// Returns early when wakeUp notifies, otherwise after watchInterval.
			lock.wait(watchInterval);
		}
	}

	void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void shutdown() {
		if (!open)
			return;

		// 先关闭并清空，再唤醒监控线程
		open = false;
		// Pending subscribers are discarded without expiried callbacks; open is cleared first so
		// the woken loop exits.
		this.subscribers.clear();

		wakeUp();
	}

	/**
	 * 订阅者信息
	 */
	class SubscriberInfo {

		final EventSubscriber eventSubscriber;

		final URL url;

		/**
		 * 订阅者信息被创建的时间，判断该对象有效期
		 */
		final Date created;

		/**
		 * 事件订阅过期时间，对象创建时间 + expiry
		 */
		final Date expiryDate;

		SubscriberInfo(EventSubscriber eventSubscriber, URL url) {
			this.created = new Date();
			this.expiryDate = new Date(created.getTime() + expiry);
			this.eventSubscriber = eventSubscriber;
			this.url = url;
		}

		/**
		 * 过期时间是否已到
		 * 
		 * @return
		 */
		boolean isExpiry() {
			// Strictly after the expiry instant; equal times do not count as expired.
			return expiryDate.before(now());
		}

		SubscriberGroup getSubscriberGroup(String group) {
			return eventSubscriber.getSubscriberGroup(group);
		}

		public EventSubscriber getEventSubscriber() {
			return eventSubscriber;
		}

		public URL getUrl() {
			return url;
		}

		public Date getCreated() {
			return created;
		}

		Date now() {
			return new Date();
		}
	}

}
