/*
 * Builds the Hibernate session factory from hibernate.cfg.xml, overlaid with the JVM system
 * properties. It then creates the injector from the configuration module and Bics2Module. The
 * configuration manager is taken through initialize, INITIALIZED, start and RUNNING, in that
 * order.
 */
package nl.raldarel.bics2;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Properties;

import nl.raldarel.bics2.common.component.ComponentServices;
import nl.raldarel.bics2.common.component.EComponentState;
import nl.raldarel.bics2.config.ConfigurationManager;
import nl.raldarel.bics2.config.ConfigurationModule;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Starts the configuration manager and keeps it running until the program is stopped.
 */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) {
		// This must be set before Hibernate is first used, so that the JBoss logging Hibernate
		// relies on routes through SLF4J.
		System.setProperty("org.jboss.logging.provider", "slf4j");
		SessionFactory sessionFactory = createSessionFactory(System.getProperties());
		Injector injector = Guice.createInjector(new ConfigurationModule(), new Bics2Module(sessionFactory));
		ConfigurationManager manager = injector.getInstance(ConfigurationManager.class);
		ComponentServices services = injector.getInstance(ComponentServices.class);
		// The hook is registered before initialize, so a stop during startup still runs it. Its
		// order matters: the task scheduler is stopped first and the session factory closed last,
		// so no task keeps using sessions after they are closed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			services.stop();
			manager.setState(EComponentState.STOPPED);
			sessionFactory.close();
		}));
		manager.initialize();
		manager.setState(EComponentState.INITIALIZED);
		manager.start(services);
		manager.setState(EComponentState.RUNNING);
	}

	/**
	 * @param settings overrides the Hibernate settings of hibernate.cfg.xml of the same name
	 */
	public static SessionFactory createSessionFactory(Properties settings) {
		// configure() reads hibernate.cfg.xml from the classpath. Adding the settings after it
		// makes them win over file entries with the same name.
		return new Configuration().configure().addProperties(settings).buildSessionFactory();
	}
}
