/*
 * Holds a subscriber group's name and its comma-separated remote event names as a serializable
 * value, which a subscriber returns from getSubscriberGroup across a Dubbo call.
 */
package eventcenter.remote;

import java.io.Serializable;

/**
 * 事件订阅者分组
 */
public class SubscriberGroup implements Serializable {

	/**
	 * A fixed serial version keeps the serialized form stable for both ends of a remote call.
	 */
	private static final long serialVersionUID = 1L;

	private String groupName;

	/**
	 * 该分组订阅的远程事件，多个事件名以逗号分隔
	 */
	private String remoteEvents;

	public SubscriberGroup(String groupName, String remoteEvents) {
		this.groupName = groupName;
		this.remoteEvents = remoteEvents;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRemoteEvents() {
		return remoteEvents;
	}

	@Override
	public String toString() {
		return "SubscriberGroup[groupName=" + groupName + ", remoteEvents=" + remoteEvents + "]";
	}

}
