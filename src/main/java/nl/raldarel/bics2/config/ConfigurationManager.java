/*
 * Sets up the configuration component in two phases called by the component framework. initialize
 * scans the project package for global and local config types and reads each one through the data
 * facade. start then registers two background tasks: one for configuration updates and one for
 * notification updates. The update task is the injected singleton that the update service also
 * reads from. The notification task and its communication helper are built anew on each start
 * call. Component state lives in a StateStore keyed by the component name.
 */
package nl.raldarel.bics2.config;

import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.common.Bics2Constants;
import nl.raldarel.bics2.common.EBics2Task;
import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.comm.ICommunicationService;
import nl.raldarel.bics2.common.access.config.type.ConfigDefinition;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.common.component.EComponentState;
import nl.raldarel.bics2.common.component.IComponentServices;
import nl.raldarel.bics2.common.component.management.IComponent;
import nl.raldarel.bics2.common.component.management.StateStore;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.persistence.access.INotificationFacade;
import nl.raldarel.bics2.config.update.ConfigCommService;
import nl.raldarel.bics2.config.update.ConfigUpdateTask;
import nl.raldarel.bics2.config.update.NotificationUpdateTask;

/**
 * Entry point of the configuration manager, this components functionality
 * consists of keeping the configurations up to date. To achieve this
 * NotificationUpdate & ConfigUpdate Tasks are used.
 * 
 */
@Singleton
public final class ConfigurationManager implements IComponent {

	// Services
	@Inject
	private IConfigDataExtFacade configDataExtFacade;

	@Inject
	private INotificationFacade notificationFacade;

	@Inject
	private IBics2PropertiesService propertiesService;

	@Inject
	private ILoggerService loggerService;

	@Inject
	private ICommunicationService commService;

	@Inject
	private ConfigUpdateTask configUpdateTask;

	@Inject
	private VersionInfo version;

	// Helpers
	private final StateStore stateStore;

	/**
	 * Default constructor.
	 */
	public ConfigurationManager() {
		// The store is made in the constructor so getState works even before initialize or start.
		// getName is called here, before any injected field has been set.
		this.stateStore = new StateStore(getName());
	}

	@Override
	public void initialize() {
		// Fails fast with a NullPointerException if injection left the facade unset, since every
		// lookup below goes through it.
		Preconditions.checkNotNull(this.configDataExtFacade);

		final String[] packages = { Bics2Constants.BICS2_PACKAGE_NAME };

		// Fills the definition cache from the project package before the class lookups below query
		// it.
		ConfigDefinition.initCache(packages);

		// Instantiate global configs
		try {
			for (Class<IGlobalConfig> cls : ConfigDefinition.findClassesOf(IGlobalConfig.class)) {
				// The returned configs are discarded. The calls exist so each config type is read
				// once at startup, and a mismatch with stored data surfaces here rather than
				// later.
				this.configDataExtFacade.getGlobalConfig(cls);
			}
			// Instantiate local configs
			for (Class<ILocalConfig> cls : ConfigDefinition.findClassesOf(ILocalConfig.class)) {
				this.configDataExtFacade.getLocalConfig(cls);
			}
		} catch (IllegalArgumentException exception) {
			// Rethrows with context and keeps the original exception as its cause. Other exception
			// types pass through unchanged.
			throw new IllegalArgumentException("Configuration in database is incorrect, perhaps classes have been moved?",
					exception);
		}
	}

	@Override
	public void start(final IComponentServices resources) {
		// Only loggerService and commService are passed on below, but all three must be injected
		// before start proceeds.
		Preconditions.checkNotNull(this.propertiesService);
		Preconditions.checkNotNull(this.loggerService);
		Preconditions.checkNotNull(this.commService);

		// Start the ConfigUpdate task.
		resources.createTask(EBics2Task.CM_UPDATER.getId(), this.configUpdateTask);
		// The notification task gets its own ConfigCommService built from the facade and the
		// communication service, not one supplied by the injector.
		final ConfigCommService notificationsCommService = new ConfigCommService(this.configDataExtFacade,
				this.commService);
		final NotificationUpdateTask notificationUpdateTask = new NotificationUpdateTask(this.configDataExtFacade,
				this.notificationFacade, notificationsCommService, this.loggerService, this.version);

		// Each task is registered under its fixed id from EBics2Task, so the two tasks stay
		// distinct in the framework.
		resources.createTask(EBics2Task.CM_NOTIFICATION_UPDATER.getId(), notificationUpdateTask);
	}

	@Override
	public EComponentState getState() {
		return this.stateStore.getState();
	}

	@Override
	public void setState(EComponentState state) {
		this.stateStore.setState(state);
	}
}
