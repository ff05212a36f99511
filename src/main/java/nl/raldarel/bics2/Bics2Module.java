/*
 * Guice module that binds the program-wide services around the Hibernate session factory that the
 * caller passes in. During configure it loads the bics2.properties classpath resource once. The
 * same Properties object feeds both the properties service and the VersionInfo built from the
 * releaseNr and shortReleaseNr keys. It also provides the event dispatcher: one daemon thread
 * named "events" on which listener calls queue and run in the order they were handed in.
 */
package nl.raldarel.bics2;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import nl.raldarel.bics2.common.access.applic.Bics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.applic.LoggerService;
import nl.raldarel.bics2.common.access.comm.HttpCommunicationService;
import nl.raldarel.bics2.common.access.comm.ICommunicationService;
import nl.raldarel.bics2.common.component.ComponentResources;
import nl.raldarel.bics2.common.component.ComponentServices;
import nl.raldarel.bics2.common.component.IComponentResources;
import nl.raldarel.bics2.common.component.IComponentServices;
import nl.raldarel.bics2.common.component.management.EventDefinition;
import nl.raldarel.bics2.common.type.VersionInfo;

import org.hibernate.SessionFactory;

/**
 * The program services that the components use.
 */
public final class Bics2Module extends AbstractModule {

	private final SessionFactory sessionFactory;

	public Bics2Module(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	protected void configure() {
		// A read error becomes an UncheckedIOException, so creating the injector fails instead of
		// starting with no properties.
		Properties properties = loadProperties();
		bind(SessionFactory.class).toInstance(sessionFactory);
		bind(IComponentResources.class).to(ComponentResources.class);
		// The singleton scope makes the instance that Main fetches for its shutdown hook the same
		// one that components receive through IComponentServices, so stop shuts down the scheduler
		// they actually use.
		bind(ComponentServices.class).in(Singleton.class);
		bind(IComponentServices.class).to(ComponentServices.class);
		bind(ICommunicationService.class).to(HttpCommunicationService.class);
		bind(ILoggerService.class).to(LoggerService.class);
		bind(IBics2PropertiesService.class).toInstance(new Bics2PropertiesService(properties));
		bind(VersionInfo.class).toInstance(
				new VersionInfo(properties.getProperty("releaseNr"), properties.getProperty("shortReleaseNr")));
	}

	/**
	 * Runs the calls to the event listeners one by one on a thread of their own.
	 */
	@Provides
	@Singleton
	EventDefinition.IDispatcher getDispatcher() {
		// The method reference turns the executor's execute into an IDispatcher. Because the
		// provider is a singleton, every event shares this one thread. The thread is a daemon, so
		// it does not keep the JVM alive.
		return Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("events").setDaemon(true).build())::execute;
	}

	private static Properties loadProperties() {
		Properties properties = new Properties();
		try (InputStream in = Bics2Module.class.getResourceAsStream("/bics2.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
