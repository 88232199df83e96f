package eventcenter.remote;

/**
 * 通过Dubbo暴露的事件订阅者
 */
public interface EventSubscriber {

	/**
	 * 查询订阅者分组
	 * 
	 * @param group
	 *            分组名称
	 * @return 订阅者不在该分组时返回null
	 */
	SubscriberGroup getSubscriberGroup(String group);

}
