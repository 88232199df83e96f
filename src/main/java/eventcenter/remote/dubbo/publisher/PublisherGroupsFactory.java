/*
 * Builds one PublisherGroup per child factory. Before each child creates its group, this factory's
 * shared settings are copied onto it: application, registry and protocol config, version, url and
 * remote events. A setting this factory leaves unset keeps the child's own value. With no child
 * factories, a fresh factory gets the shared settings and yields a single group.
 */
package eventcenter.remote.dubbo.publisher;

import eventcenter.remote.publisher.PublisherGroup;
import eventcenter.remote.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PublishGroup集合工厂
 */
public class PublisherGroupsFactory extends PublisherGroupFactory {

	private List<PublisherGroupFactory> publisherGroupFactories;

	public List<PublisherGroup> createPublisherGroups() {

		// The getter creates the list on first use, so this check also covers the case where no
		// list was ever set.
		if (this.getPublisherGroupFactories().size() == 0) {
			PublisherGroupFactory factory = new PublisherGroupFactory();
			assembly(factory);
			PublisherGroup group = factory.createPublisherGroup();
			// Arrays.asList gives a fixed-size list, unlike the ArrayList returned on the other
			// path.
			return Arrays.asList(group);
		}

		List<PublisherGroup> groups = new ArrayList<PublisherGroup>();

		for (PublisherGroupFactory factory : this.getPublisherGroupFactories()) {
			assembly(factory);
			groups.add(factory.createPublisherGroup());
		}
		return groups;
	}

	/**
	 * Mutates and returns the same factory; null config objects and strings rejected by
	 * StringHelper.isNotEmpty are skipped, so they never overwrite the child's value.
	 */
	private PublisherGroupFactory assembly(PublisherGroupFactory factory) {

		if (null != this.getApplicationConfig())
			factory.setApplicationConfig(this.getApplicationConfig());

		if (null != this.getRegistryConfig())
			factory.setRegistryConfig(this.getRegistryConfig());

		if (null != this.getProtocolConfig())
			factory.setProtocolConfig(this.getProtocolConfig());

		if (StringHelper.isNotEmpty(this.getVersion()))
			factory.setVersion(this.getVersion());

		if (StringHelper.isNotEmpty(this.getUrl()))
			factory.setUrl(this.getUrl());

		if (StringHelper.isNotEmpty(this.getRemoteEvents()))
			factory.setRemoteEvents(this.getRemoteEvents());

		return factory;
	}

	public List<PublisherGroupFactory> getPublisherGroupFactories() {

		if (null == publisherGroupFactories) {
			publisherGroupFactories = new ArrayList<PublisherGroupFactory>();
		}

		return publisherGroupFactories;
	}

	public void setPublisherGroupFactories(List<PublisherGroupFactory> publisherGroupFactories) {
		this.publisherGroupFactories = publisherGroupFactories;
	}

}
