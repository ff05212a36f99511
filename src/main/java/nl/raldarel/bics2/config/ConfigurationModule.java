/*
 * Wires the configuration component into the Guice injector. Facades are made through the
 * component resources' accessor factory, which hands a data transaction to a lambda that builds a
 * new facade. The data and query service interfaces are served by that same facade type. The
 * update event definition and the update task are singletons, so the task's publisher and every
 * subscriber handed out share one event.
 */
package nl.raldarel.bics2.config;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import javax.inject.Singleton;

import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.config.IConfigUpdateListener;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.component.IComponentResources;
import nl.raldarel.bics2.common.component.IEventSubscriber;
import nl.raldarel.bics2.common.component.management.EventDefinition;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.persistence.access.INotificationFacade;
import nl.raldarel.bics2.config.persistence.facade.ConfigDataExtFacade;
import nl.raldarel.bics2.config.persistence.facade.NotificationFacade;
import nl.raldarel.bics2.config.update.ConfigCommService;
import nl.raldarel.bics2.config.update.ConfigUpdateLog;
import nl.raldarel.bics2.config.update.ConfigUpdateTask;

/**
 * Module responsible for configuring the configuration component.<p> Its main mission is to wrap the only interface of
 * the component and bind different interfaces to the facade of the component.
 * 
 */
public final class ConfigurationModule extends AbstractModule {

	@Override
	public void configure() {
		// No scope is given here; the @Singleton annotation on ConfigUpdateServiceImpl makes the
		// injector reuse one instance.
		bind(IConfigUpdateService.class).to(ConfigUpdateServiceImpl.class);
	}

	@Provides
	public IConfigDataExtFacade getConfigDataExtFacade(IComponentResources resources) {
		// Unscoped, so every injection point receives a fresh accessor from the component
		// resources.
		return resources.createAccessor(dataTx -> new ConfigDataExtFacade(dataTx), IConfigDataExtFacade.class);
	}

	@Provides
	public IConfigDataService getConfigDataService(IConfigDataExtFacade dataFacade) {
		// Returns the same facade under its narrower interface, which IConfigDataExtFacade
		// extends.
		return dataFacade;
	}

	@Provides
	public IConfigQueryService getConfigQueryService(IConfigDataExtFacade dataFacade) {
		// Returned as is, which compiles only because the facade type is also an
		// IConfigQueryService.
		return dataFacade;
	}

	@Singleton
	@Provides
	public EventDefinition<IConfigUpdateListener> getConfigUpdateListener(EventDefinition.IDispatcher dispatcher) {
		return EventDefinition.createEvent(IConfigUpdateListener.class, dispatcher);
	}

	@Provides
	public INotificationFacade getNotificationFacade(IComponentResources resources) {
		return resources.createAccessor(dataTx -> new NotificationFacade(dataTx), INotificationFacade.class);
	}

	@Provides
	public INotificationService getNotificationService(IComponentResources resources) {
		// Calls the provider method directly, so each request creates a separate notification
		// accessor.
		return getNotificationFacade(resources);
	}

	@Provides
	public IEventSubscriber<IConfigUpdateListener> getConfigUpdateSubscriber(EventDefinition<IConfigUpdateListener> eventDef) {
		return eventDef.subscriber();
	}

	@Singleton
	@Provides
	public ConfigUpdateTask getConfigUpdateTask(IConfigDataExtFacade configDataExtFacade, ConfigCommService configCommService,
			ILoggerService loggerService, VersionInfo versionInfo,
			EventDefinition<IConfigUpdateListener> configUpdateEvent, IBics2PropertiesService propertiesService) {
		// The task gets only the event's publisher and a ConfigUpdateLog wrapping the logger.
		// Because the method is a singleton, ConfigurationManager and ConfigUpdateServiceImpl
		// receive the same task instance.
		return new ConfigUpdateTask(configDataExtFacade, configCommService, new ConfigUpdateLog(loggerService), versionInfo,
				configUpdateEvent.publisher(), propertiesService);
	}

}
