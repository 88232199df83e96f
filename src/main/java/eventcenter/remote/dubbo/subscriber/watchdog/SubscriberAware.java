package eventcenter.remote.dubbo.subscriber.watchdog;

import com.alibaba.dubbo.common.URL;

import eventcenter.remote.EventSubscriber;
import eventcenter.remote.SubscriberGroup;

/**
 * 监控事件订阅者事件感知器
 */
public interface SubscriberAware {

	/**
	 * 检查远程事件订阅成功后
	 * 
	 * @param eventSubscriber
	 *            事件订阅者
	 * @param url
	 *            消费者url
	 * @param subscriberGroup
	 *            事件订阅者分组
	 */
	void checkRemoteEventsSuccess(EventSubscriber eventSubscriber, URL url, SubscriberGroup subscriberGroup);

	/**
	 * 检查的订阅者被移出监控后
	 * 
	 * @param eventSubscriber
	 * @param url
	 */
	void expiried(EventSubscriber eventSubscriber, URL url);

}
