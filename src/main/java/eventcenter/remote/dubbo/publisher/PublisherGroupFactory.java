/*
 * Builds a Dubbo reference to a remote EventSubscriber from whichever settings were set, then
 * pairs that proxy with the configured remote event names in a PublisherGroup. Setters must be
 * called before createPublisherGroup. Each call builds a new ReferenceConfig and so a new proxy.
 */
package eventcenter.remote.dubbo.publisher;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;

import eventcenter.remote.EventSubscriber;
import eventcenter.remote.publisher.PublisherGroup;
import eventcenter.remote.utils.StringHelper;

/**
 * PublisherGroup工厂，按Dubbo配置引用远程事件订阅者
 */
public class PublisherGroupFactory {

	private ApplicationConfig applicationConfig;

	private RegistryConfig registryConfig;

	private ProtocolConfig protocolConfig;

	private String version;

	/**
	 * 直连地址，例如dubbo://127.0.0.1:20880
	 */
	private String url;

	/**
	 * 远程事件，多个事件名以逗号分隔
	 */
	private String remoteEvents;

	/**
	 * 按已设置的配置引用远程事件订阅者，并创建发布者分组
	 * 
	 * @return
	 */
	public PublisherGroup createPublisherGroup() {
		// A fresh ReferenceConfig per call means settings changed between calls apply to the next
		// group only.
		ReferenceConfig<EventSubscriber> reference = new ReferenceConfig<EventSubscriber>();
		reference.setInterface(EventSubscriber.class);
		// Null or empty settings are skipped, leaving Dubbo's defaults in place; a non-empty url
		// connects directly to that address instead of looking providers up.
		if (null != applicationConfig)
			reference.setApplication(applicationConfig);
		if (null != registryConfig)
			reference.setRegistry(registryConfig);
		if (StringHelper.isNotEmpty(url))
			reference.setUrl(url);
		if (StringHelper.isNotEmpty(version))
			reference.setVersion(version);
		// Only the protocol name is passed on; the host and port in protocolConfig are not used by
		// the reference.
		if (null != protocolConfig)
			reference.setProtocol(protocolConfig.getName());
		// 不检查提供者是否已启动
		reference.setCheck(false);
		// get() creates the proxy; with check off it succeeds even when no provider is running,
		// and failures show up on the first call. remoteEvents may be null and is passed
		// unchanged.
		return new PublisherGroup(reference.get(), remoteEvents);
	}

	public ApplicationConfig getApplicationConfig() {
		return applicationConfig;
	}

	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}

	public RegistryConfig getRegistryConfig() {
		return registryConfig;
	}

	public void setRegistryConfig(RegistryConfig registryConfig) {
		this.registryConfig = registryConfig;
	}

	public ProtocolConfig getProtocolConfig() {
		return protocolConfig;
	}

	public void setProtocolConfig(ProtocolConfig protocolConfig) {
		this.protocolConfig = protocolConfig;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemoteEvents() {
		return remoteEvents;
	}

	public void setRemoteEvents(String remoteEvents) {
		this.remoteEvents = remoteEvents;
	}

}
