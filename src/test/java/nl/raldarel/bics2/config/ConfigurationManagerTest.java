/*
 * Runs the configuration manager end to end against a fresh in-memory H2 database and a local HTTP
 * server whose answers come from the files map. Each test wires the manager with Guice,
 * initializes and starts it, and captures the tasks it hands on instead of scheduling them. A test
 * drives a task by calling execute itself, then checks the database, the services and the events
 * heard by a subscribed listener. Helpers read and write global items straight through Hibernate,
 * bypassing the services under test.
 */
package nl.raldarel.bics2.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import nl.raldarel.bics2.Bics2Module;
import nl.raldarel.bics2.Main;
import nl.raldarel.bics2.common.EBics2Task;
import nl.raldarel.bics2.common.access.config.ECMUpdateState;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.IConfigUpdateListener;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.FlatConfigItem;
import nl.raldarel.bics2.common.component.IEventSubscriber;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.config.update.CMGlobalConfig;
import nl.raldarel.bics2.config.update.CMLocalConfig;
import nl.raldarel.bics2.config.update.ConfigUpdateTask;
import nl.raldarel.bics2.config.update.EUpdateState;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the configuration manager, started as Main starts it, on H2 in memory and a configuration server on
 * 127.0.0.1.
 */
class ConfigurationManagerTest {

	/**
	 * Maps a request path to its response body; a path with no entry is answered with 404. Tests
	 * change it between runs of a task.
	 */
	private final Map<String, String> files = new ConcurrentHashMap<>();
	/**
	 * Each request URI with its query string, in arrival order, so a test can check the parameters
	 * sent.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Filled by manager.start through tasks::put and keyed by task ID; the tasks are not scheduled
	 * here, only run by the tests.
	 */
	private final Map<String, TaskBase> tasks = new ConcurrentHashMap<>();
	/**
	 * Listener events as text: "new " plus the label, "updated" or "failed".
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private HttpServer server;
	private String baseUrl;
	private SessionFactory sessionFactory;
	private Injector injector;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into baseUrl below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			String file = files.get(exchange.getRequestURI().getPath());
			byte[] body = file == null ? new byte[0] : file.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells the server there is no body, which is what the 404 sends.
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

		Properties settings = new Properties();
		// A random database name gives each test its own database; DB_CLOSE_DELAY=-1 keeps its
		// contents while no connection is open, so data survives from one session to the next.
		settings.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		sessionFactory = Main.createSessionFactory(settings);
		injector = Guice.createInjector(new ConfigurationModule(), new Bics2Module(sessionFactory));
		ConfigurationManager manager = injector.getInstance(ConfigurationManager.class);
		// Both calls run before each test, so every test starts from the stored defaults and the
		// two captured tasks.
		manager.initialize();
		manager.start(tasks::put);
	}

	@AfterEach
	void stop() {
		// Stops with no delay so the port is released at once.
		server.stop(0);
		sessionFactory.close();
	}

	private Map<String, String> globalItems() {
		try (Session session = sessionFactory.openSession()) {
			// Collectors.toMap throws on a repeated tag, so a duplicate item also fails the test.
			return session.createQuery("select tag, value from GlobalConfigItem", Object[].class).list().stream()
					.collect(Collectors.toMap(row -> (String) row[0], row -> (String) row[1]));
		}
	}

	/** Sets a global item in the database, as a user does. */
	private void setGlobalItem(String tag, String value) {
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			// An update of a tag that does not exist changes no row and is not reported.
			session.createQuery("update GlobalConfigItem set value = :value where tag = :tag").setParameter("value", value)
					.setParameter("tag", tag).executeUpdate();
			session.getTransaction().commit();
		}
	}

	private void subscribe() {
		// The TypeLiteral subclass keeps the generic type, so Guice can find the subscriber bound
		// for this listener type.
		injector.getInstance(Key.get(new TypeLiteral<IEventSubscriber<IConfigUpdateListener>>() {})).subscribe(new IConfigUpdateListener() {
			@Override
			public void newConfigAvailable(String label) {
				events.add("new " + label);
			}

			@Override
			public void configUpdated() {
				events.add("updated");
			}

			@Override
			public void configUpdateFailed() {
				events.add("failed");
			}
		});
	}

	private String nextEvent() throws InterruptedException {
		// Returns null after five seconds without an event, which makes the following assertEquals
		// fail instead of hanging.
		return events.poll(5, TimeUnit.SECONDS);
	}

	private ConfigUpdateTask serveConfiguration(String configFile, String config) {
		// The versions file offers configuration version 5 for application version 2.3.1 and
		// points at configFile. Tests aim configFile at a missing path or a closed port to make
		// the download fail.
		files.put("/versions.xml", "<configurationVersions><applicationVersion label='2.3.1'>"
				+ "<configurationVersion label='5' file='" + configFile + "'/></applicationVersion></configurationVersions>");
		// Served at /config-5.xml even when configFile points elsewhere.
		files.put("/config-5.xml", config);
		// The updater's URL is stored in the global configuration, and the task's runs after this
		// point use it.
		setGlobalItem("cm_update.configVersionUrl", baseUrl + "/versions.xml");
		// The cast needs the task registered under CM_UPDATER to be a ConfigUpdateTask, for
		// getCurrentState in the failure test.
		return (ConfigUpdateTask) tasks.get(EBics2Task.CM_UPDATER.getId());
	}

	private String currentVersion() {
		return injector.getInstance(IConfigUpdateService.class).getCurrentVersion();
	}

	@Test
	void startUpWritesTheDefaultsAndHandsOnBothTasks() {
		Map<String, String> global = globalItems();
		// The defaults written at start-up are 8 items. A checkInterval of 28800 is eight hours,
		// because durations are stored in whole seconds.
		assertEquals(8, global.size());
		assertEquals("", global.get("cm_update.configVersionUrl"));
		assertEquals("28800", global.get("cm_update.checkInterval"));
		assertEquals(CMLocalConfig.DEFAULT_VERSION, currentVersion());
		assertEquals(Set.of(EBics2Task.CM_UPDATER.getId(), EBics2Task.CM_NOTIFICATION_UPDATER.getId()), tasks.keySet());
	}

	@Test
	void configurationUpdate() throws InterruptedException {
		subscribe();
		ConfigUpdateTask task = serveConfiguration(baseUrl + "/config-5.xml",
				"<configuration><item tag='cm_update.checkInterval' value='600' type='DURATION'/></configuration>");
		IConfigUpdateService updateService = injector.getInstance(IConfigUpdateService.class);

		// The first two runs return true, asking for an immediate rerun. After them, version 5 is
		// known and downloading while the current version is still 1.0.
		assertTrue(task.execute());
		assertTrue(task.execute());
		assertEquals(ECMUpdateState.DOWNLOADING, updateService.getCurrentState());
		assertEquals("5", updateService.getUpdateVersion());
		assertEquals("1.0", updateService.getCurrentVersion());
		// The versions request carries the release number 2.3.1 and its short form 2.3 as query
		// parameters.
		assertTrue(requests.get(0).startsWith("/versions.xml?releaseNr=2.3.1&shortReleaseNr=2.3"), requests.get(0));

		// The third run still asks for a rerun, and the fourth returns false to wait for the
		// interval. By then the update is stored and the state is idle.
		assertTrue(task.execute());
		assertFalse(task.execute());
		assertEquals(ECMUpdateState.IDLE, updateService.getCurrentState());
		assertEquals("5", updateService.getCurrentVersion());
		// The stored 600 seconds reads back as a ten-minute Duration through the data service.
		assertEquals("600", globalItems().get("cm_update.checkInterval"));
		assertEquals(Duration.standardMinutes(10), injector.getInstance(IConfigDataService.class)
				.getGlobalConfig(CMGlobalConfig.class).getCheckInterval());
		// Events arrive in order: first the new version's label, then the update.
		assertEquals("new 5", nextEvent());
		assertEquals("updated", nextEvent());
	}

	@Test
	void configurationUpdateFailures() throws Exception {
		subscribe();
		setGlobalItem("cm_update.checkInterval", "0");
		// Three configurations that must be rejected: an unknown element, an unknown tag and an
		// unknown value type.
		for (String config : List.of("<configuration><bogus/></configuration>",
				"<configuration><item tag='cm_update.unknown' value='x' type='STRING'/></configuration>",
				"<configuration><item tag='cm_update.username' value='x' type='NO_TYPE'/></configuration>")) {
			ConfigUpdateTask task = serveConfiguration(baseUrl + "/config-5.xml", config);
			// Three runs bring each round to CHECK_SLEEP, where the task waits after a failed
			// update.
			task.execute();
			task.execute();
			task.execute();
			assertEquals(EUpdateState.CHECK_SLEEP, task.getCurrentState(), config);
			assertEquals("new 5", nextEvent());
			assertEquals("failed", nextEvent(), config);
			assertNull(injector.getInstance(IConfigUpdateService.class).getUpdateVersion());
			assertEquals("1.0", currentVersion());
			// A rejected update leaves the stored state as it was: still 8 items, the username
			// still empty, version 1.0 and no update version.
			assertEquals(8, globalItems().size());
			assertEquals("", globalItems().get("cm_update.username"));
		}

		// The versions file now points at /missing.xml, which the server answers with 404. This
		// server error fails the update, and the task waits in CHECK_SLEEP like the rounds above.
		ConfigUpdateTask missing = serveConfiguration(baseUrl + "/missing.xml", "");
		missing.execute();
		missing.execute();
		missing.execute();
		assertEquals(EUpdateState.CHECK_SLEEP, missing.getCurrentState());
		assertEquals("new 5", nextEvent());
		assertEquals("failed", nextEvent());

		int closedPort;
		// The socket is closed again at once, leaving a port with no listener, so a connection to
		// it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ConfigUpdateTask task = serveConfiguration("http://127.0.0.1:" + closedPort + "/config-5.xml", "");
		task.execute();
		task.execute();
		task.execute();
		// A failed connection is handled apart from a server error: the task waits in RETRY_SLEEP
		// and the service reports COMM_FAILED.
		assertEquals(EUpdateState.RETRY_SLEEP, task.getCurrentState());
		assertEquals(ECMUpdateState.COMM_FAILED, injector.getInstance(IConfigUpdateService.class).getCurrentState());
		assertEquals("1.0", currentVersion());
	}

	@Test
	void notificationUpdate() {
		// Four notifications: an open-ended one with Dutch and English content, a lasting one that
		// can't be dismissed, an expired one and a future one. The path ends in 2.3, the short
		// release number.
		files.put("/notes/notifications-2.3.xml", "<notifications>"
				+ "<notification validFrom='2020-01-01T00:00:00Z' dismissable='true'>"
				+ "<content language='nl'><message>Onderhoud</message><link>http://x/nl</link></content>"
				+ "<content language='en'><message>Maintenance</message></content></notification>"
				+ "<notification validFrom='2020-01-01T00:00:00Z' validUntil='2099-01-01T00:00:00Z' dismissable='false'>"
				+ "<content language='nl'><message>Blijvend</message></content></notification>"
				+ "<notification validFrom='2020-01-01T00:00:00Z' validUntil='2021-01-01T00:00:00Z' dismissable='true'>"
				+ "<content language='nl'><message>Verlopen</message></content></notification>"
				+ "<notification validFrom='2099-01-01T00:00:00Z' dismissable='true'>"
				+ "<content language='nl'><message>Later</message></content></notification>"
				+ "</notifications>");
		setGlobalItem("cm_update.notificationsBaseUrl", baseUrl + "/notes");
		INotificationService service = injector.getInstance(INotificationService.class);
		DateTime before = DateTime.now().minusSeconds(1);

		// One run fetches the file and returns false, so the task waits for its interval.
		assertFalse(tasks.get(EBics2Task.CM_NOTIFICATION_UPDATER.getId()).execute());

		List<Notification> dutch = service.getValidNotifications(ELanguage.NL);
		// Only the first two are valid now; the expired and the future notifications are left out,
		// and the file order is kept.
		assertEquals(List.of("Onderhoud", "Blijvend"), dutch.stream().map(Notification::getMessage).collect(Collectors.toList()));
		assertEquals("http://x/nl", dutch.get(0).getLink());
		// Only the first notification has English content.
		assertEquals(List.of("Maintenance"),
				service.getValidNotifications(ELanguage.EN).stream().map(Notification::getMessage).collect(Collectors.toList()));

		service.dismissNotification(dutch.get(0).getId(), "jan");
		// Dismissal is recorded per user and only for dismissable notifications. The second
		// notification is not dismissable, so it still shows for the user who dismissed it.
		service.dismissNotification(dutch.get(1).getId(), "jan");
		assertTrue(service.isDismissed(dutch.get(0), "jan"));
		assertFalse(service.isDismissed(dutch.get(0), "piet"));
		assertFalse(service.isDismissed(dutch.get(1), "jan"));

		// before lies one second ahead of the run, so the stored change comes after it; a time one
		// minute in the future is after every change.
		assertTrue(service.checkForUpdatedNotifications(before));
		assertFalse(service.checkForUpdatedNotifications(DateTime.now().plusMinutes(1)));
	}

	@Test
	void configurationData() {
		IConfigDataService service = injector.getInstance(IConfigDataService.class);
		// The local configuration stores a single item, the current version, with its default of
		// 1.0.
		List<FlatConfigItem> flat = service.getFlatLocalConfigItems();
		assertEquals(1, flat.size());
		assertEquals("cm_update.currentConfigVersion", flat.get(0).getTag());
		assertEquals("1.0", flat.get(0).getValue());

		// An unknown tag is stored as well, so two items remain after the update.
		service.updateFlatLocalConfigItems(List.of(new FlatConfigItem("cm_update.currentConfigVersion", "9", EConfigValueType.STRING),
				new FlatConfigItem("other.item", "x", EConfigValueType.STRING)));
		assertEquals("9", service.getLocalConfig(CMLocalConfig.class).getCurrentConfigVersion());
		assertEquals(2, service.getFlatLocalConfigItems().size());

		// A saved typed config is visible through the update service, and the global configuration
		// stays at its default.
		CMLocalConfig local = service.getLocalConfig(CMLocalConfig.class);
		local.setCurrentConfigVersion("10");
		service.saveLocalConfig(local);
		assertEquals("10", currentVersion());
		assertEquals("", service.getGlobalConfig(CMGlobalConfig.class).getConfigVersionUrl());
	}
}
