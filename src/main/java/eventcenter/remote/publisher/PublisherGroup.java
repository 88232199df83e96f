/*
 * Immutable pairing of a remote EventSubscriber proxy with the comma-separated remote event names
 * meant for it; the factory creates it and callers read both values back through the getters.
 */
package eventcenter.remote.publisher;

import eventcenter.remote.EventSubscriber;

/**
 * 发布者分组，持有远程事件订阅者及其订阅的远程事件
 */
public class PublisherGroup {

	private final EventSubscriber eventSubscriber;

	/**
	 * 远程事件，多个事件名以逗号分隔
	 */
	private final String remoteEvents;

	public PublisherGroup(EventSubscriber eventSubscriber, String remoteEvents) {
		this.eventSubscriber = eventSubscriber;
		this.remoteEvents = remoteEvents;
	}

	public EventSubscriber getEventSubscriber() {
		return eventSubscriber;
	}

	public String getRemoteEvents() {
		return remoteEvents;
	}

	@Override
	public String toString() {
		return "PublisherGroup[eventSubscriber=" + eventSubscriber + ", remoteEvents=" + remoteEvents + "]";
	}

}
