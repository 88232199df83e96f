/*
 * Runs a self-contained walk-through in one JVM: it exports two EventSubscriber versions on a free
 * local port, builds one PublisherGroup per version through PublisherGroupsFactory, lets
 * SubscriberWatchDog poll each subscriber for the trade group until the watch list is empty, then
 * makes two async getSubscriberGroup calls whose outcomes go to DubboCallback. The steps must run
 * in this order, since every later step calls the services exported in the first. The export
 * helper is also used by the tests.
 */
package eventcenter.remote.dubbo.example;

import java.util.Collections;
import java.util.List;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.MethodConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import eventcenter.remote.EventSubscriber;
import eventcenter.remote.SubscriberGroup;
import eventcenter.remote.dubbo.publisher.DubboCallback;
import eventcenter.remote.dubbo.publisher.PublisherGroupFactory;
import eventcenter.remote.dubbo.publisher.PublisherGroupsFactory;
import eventcenter.remote.dubbo.subscriber.watchdog.SubscriberAware;
import eventcenter.remote.dubbo.subscriber.watchdog.SubscriberWatchDog;
import eventcenter.remote.publisher.PublisherGroup;

/**
 * 示例：在同一JVM内经127.0.0.1直连，依次运行发布者分组、订阅者监控和异步调用回调
 */
public class DubboExample {

	public static void main(String[] args) throws Exception {
		ApplicationConfig application = new ApplicationConfig("eventcenter-example");
		// QoS is disabled so no extra QoS server port is opened.
		application.setQosEnable(false);
		// The same free port goes into the direct URL and the protocol, so publisher references
		// reach the services exported here.
		int port = NetUtils.getAvailablePort();
		String url = "dubbo://127.0.0.1:" + port;
		String[] versions = { "1.0.0", "2.0.0" };

		// 1. 订阅者端：1.0.0在trade分组中，2.0.0不在任何分组中
		ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
		protocol.setHost("127.0.0.1");
		// Version 1.0.0 throws on an empty group name, which step 4 uses to show the onthrow path;
		// "trade" returns a group and any other name returns null.
		export(application, protocol, "1.0.0", group -> {
			if (group.isEmpty())
				throw new IllegalArgumentException("group name is empty");
			return "trade".equals(group) ? new SubscriberGroup(group, "trade.paid,trade.refund") : null;
		});
		// Both services share one protocol and port; only the version tells them apart.
		export(application, protocol, "2.0.0", group -> null);

		// 2. 发布者端：共享配置加两个子工厂
		PublisherGroupsFactory factory = new PublisherGroupsFactory();
		// Shared settings go on the parent factory and each child sets only its version; the
		// factory test shows each group then carries the parent's remote events.
		factory.setApplicationConfig(application);
		factory.setUrl(url);
		factory.setRemoteEvents("trade.paid,trade.refund");
		for (String version : versions) {
			PublisherGroupFactory child = new PublisherGroupFactory();
			child.setVersion(version);
			factory.getPublisherGroupFactories().add(child);
		}
		// Groups come back in child order, so index i below matches versions[i].
		List<PublisherGroup> groups = factory.createPublisherGroups();

		// 3. 监控：一个找到trade分组，一个过期
		SubscriberWatchDog watchDog = new SubscriberWatchDog(new SubscriberAware() {
			public void checkRemoteEventsSuccess(EventSubscriber eventSubscriber, URL url, SubscriberGroup subscriberGroup) {
				System.out.println("found " + subscriberGroup + " at " + url);
			}

			public void expiried(EventSubscriber eventSubscriber, URL url) {
				System.out.println("no longer watched: " + url);
			}
		}, "trade");
		// A short interval and expiry keep the example brief; the loop below waits for expiry to
		// empty the list.
		watchDog.setWatchInterval(200);
		watchDog.setExpiry(1000);
		for (int i = 0; i < groups.size(); i++) {
			System.out.println("created " + groups.get(i));
			URL subscriberUrl = URL.valueOf(url + "/" + EventSubscriber.class.getName() + "?version=" + versions[i]);
			watchDog.addSubscriber(groups.get(i).getEventSubscriber(), subscriberUrl);
		}
		watchDog.start();
		// Sleeps in 100 ms steps until every entry has left; shutdown then stops the watchdog.
		while (watchDog.sizeOfSubscribers() > 0)
			Thread.sleep(100);
		watchDog.shutdown();

		// 4. 异步调用：结果与异常交给DubboCallback
		DubboCallback callback = new DubboCallback();
		MethodConfig method = new MethodConfig();
		method.setName("getSubscriberGroup");
		// With async on, the call returns at once and Dubbo later invokes callback.OnReturn with
		// the result or callback.OnThrow with the exception, as named by these method settings.
		method.setAsync(true);
		method.setOnreturn(callback);
		method.setOnreturnMethod("OnReturn");
		method.setOnthrow(callback);
		method.setOnthrowMethod("OnThrow");
		ReferenceConfig<EventSubscriber> reference = new ReferenceConfig<EventSubscriber>();
		reference.setApplication(application);
		reference.setInterface(EventSubscriber.class);
		reference.setUrl(url);
		reference.setVersion("1.0.0");
		reference.setMethods(Collections.singletonList(method));
		EventSubscriber subscriber = reference.get();
		// "trade" ends in OnReturn with the group; the empty name makes version 1.0.0 throw, which
		// ends in OnThrow.
		subscriber.getSubscriberGroup("trade");
		subscriber.getSubscriberGroup("");
		// 回调在Dubbo的线程中执行，稍等其打印
		Thread.sleep(1000);

		// Destroys Dubbo's protocols and registries so the exported services and client
		// connections close and the JVM can exit.
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
	}

	/**
	 * 不经注册中心暴露事件订阅者
	 */
	public static void export(ApplicationConfig application, ProtocolConfig protocol, String version, EventSubscriber ref) {
		ServiceConfig<EventSubscriber> service = new ServiceConfig<EventSubscriber>();
		service.setApplication(application);
		// A NO_AVAILABLE registry exports the service on the protocol without registering it, so
		// callers must connect by direct URL.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(protocol);
		service.setInterface(EventSubscriber.class);
		service.setVersion(version);
		service.setRef(ref);
		service.export();
	}

}
