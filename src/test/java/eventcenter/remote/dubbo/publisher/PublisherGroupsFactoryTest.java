/*
 * Exports two EventSubscriber versions once per class on a free local port, then checks
 * PublisherGroupsFactory in two ways. With child factories it yields one group per child, in
 * order, using the parent's shared settings and each child's version. With no children it yields a
 * single group from its own settings. Each exported subscriber answers only the group named after
 * its own version, which lets a test tell which provider a reference reached.
 */
package eventcenter.remote.dubbo.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;

import eventcenter.remote.SubscriberGroup;
import eventcenter.remote.dubbo.example.DubboExample;
import eventcenter.remote.publisher.PublisherGroup;

public class PublisherGroupsFactoryTest {

	private static ApplicationConfig application;

	private static String url;

	@BeforeClass
	public static void exportSubscribers() {
		application = new ApplicationConfig("publisher-groups-test");
		application.setQosEnable(false);
		int port = NetUtils.getAvailablePort();
		url = "dubbo://127.0.0.1:" + port;
		ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
		protocol.setHost("127.0.0.1");
		// Version 1.0.0 answers "1.0.0" with events "provider.1.0.0", and 2.0.0 likewise; any
		// other name gives null.
		for (String version : Arrays.asList("1.0.0", "2.0.0"))
			DubboExample.export(application, protocol, version,
					group -> version.equals(group) ? new SubscriberGroup(group, "provider." + version) : null);
	}

	private PublisherGroupFactory child(String version) {
		PublisherGroupFactory factory = new PublisherGroupFactory();
		factory.setVersion(version);
		// Child events differ from the parent's so the assertions show which value is used.
		factory.setRemoteEvents("own." + version);
		return factory;
	}

	private PublisherGroupsFactory shared() {
		PublisherGroupsFactory factory = new PublisherGroupsFactory();
		factory.setApplicationConfig(application);
		factory.setUrl(url);
		factory.setRemoteEvents("order.created,order.paid");
		return factory;
	}

	@Test
	public void eachChildGivesAGroupWithSharedSettingsAndItsOwnVersion() {
		PublisherGroupsFactory factory = shared();
		factory.setPublisherGroupFactories(Arrays.asList(child("1.0.0"), child("2.0.0")));

		List<PublisherGroup> groups = factory.createPublisherGroups();

		assertEquals(2, groups.size());
		for (int i = 0; i < 2; i++) {
			String version = (i + 1) + ".0.0";
			PublisherGroup group = groups.get(i);
			// The parent's events are used, not the child's "own." value.
			assertEquals("order.created,order.paid", group.getRemoteEvents());
			// Calling through the proxy reaches the provider with the child's version: for i = 0
			// the answer is "provider.1.0.0".
			assertEquals("provider." + version, group.getEventSubscriber().getSubscriberGroup(version).getRemoteEvents());
		}
		// Provider 2.0.0 answers null for another version's name, proving the second group is not
		// bound to 1.0.0.
		assertNull(groups.get(1).getEventSubscriber().getSubscriberGroup("1.0.0"));
	}

	@Test
	public void noChildGivesOneGroupFromOwnSettings() {
		PublisherGroupsFactory factory = shared();
		// The version set on the parent alone selects provider 2.0.0.
		factory.setVersion("2.0.0");

		List<PublisherGroup> groups = factory.createPublisherGroups();

		assertEquals(1, groups.size());
		assertEquals("order.created,order.paid", groups.get(0).getRemoteEvents());
		assertEquals("2.0.0", groups.get(0).getEventSubscriber().getSubscriberGroup("2.0.0").getGroupName());
	}

}
