/*
 * Runs an embedded Jetty server as a service. start checks that the addresses it needs are in
 * AppConfig, then builds one handler collection with the root web app, the /opt web app and an
 * access log, and starts the server. start then blocks in join until the server stops. stop,
 * called from another thread, stops the server that start created.
 */
package es.zensavia.transport.service;

import es.zensavia.transport.config.AppConfig;

import java.io.File;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сервис встроенного веб сервера
 *
 */
public class WebServer extends AbstractService {

	private final static Logger LOGGER = LoggerFactory.getLogger(WebServer.class);

	/**
	 * Returned by isEnabledByDefault; nothing in the shown code changes it from true.
	 */
	private static boolean enabled = true;

	/**
	 * Null until start runs; a stop before that throws NullPointerException, which the catch in
	 * stop logs.
	 */
	private Server server;

	public WebServer() {
		super("web.server", 100);
	}

	@Override
	public final boolean isEnabledByDefault() {
		return enabled;
	}

	@Override
	public final void start() throws Exception {

		LOGGER.info("Инициализация веб сервера");

		AppConfig config;
		// processing.address is required only when offline.protocol.http is true (default false),
		// while search.address is always required; both checks fail before any server is built.
		if ((config = AppConfig.getInstance()).getFlag("offline.protocol.http", false) && config.getAddress("processing.address") == null)
			throw new IllegalArgumentException("Адрес сервера ЕГАИС обязателен для работы и не указан в настройках");

		if (config.getAddress("search.address") == null)
			throw new IllegalArgumentException("Адрес сервера для поиска проданного алкоголя обязателен для работы и не указан в настройках");

		int port = config.getInt("web.server.port", 8080);
		String allowedOrigins = StringUtils.join(StringUtils.split(config.getString("access.control.allow.origin")), ",");

		server = new Server(port);

		ContextHandlerCollection handlers = new ContextHandlerCollection();

		String appHome = config.getString("app.home");
		// Read from a JVM system property, not from the config; only in dev mode can ROOT_WAR and
		// OPT_WAR replace the bundled war paths.
		boolean devMode = Boolean.getBoolean("TRANSPORT_DEV_MODE");

		// /
		{
			String war = appHome + "/webapps/ROOT.war";

			if (devMode && config.containsKey("ROOT_WAR"))
				war = config.getString("ROOT_WAR");

			WebAppContext webapp;
			(webapp = new WebAppContext()).setContextPath("/");
			webapp.setWar(war);

			// добавление фильтра
			if (StringUtils.isNotBlank(allowedOrigins)) {
				FilterHolder filterHolder;
				(filterHolder = new FilterHolder(new CrossOriginFilter())).setInitParameter("allowedOrigins", allowedOrigins);
				webapp.addFilter(filterHolder, "/*", EnumSet.allOf(DispatcherType.class));
			}
			handlers.addHandler(webapp);
		}

		WebAppContext optWebapp;

		// /opt
		{
			(optWebapp = new WebAppContext()).setContextPath("/opt");

			String war = appHome + "/webapps/opt.war";

			if (devMode && config.containsKey("OPT_WAR"))
				war = config.getString("OPT_WAR");

			optWebapp.setWar(war);

			// добавление фильтра
			if (StringUtils.isNotBlank(allowedOrigins)) {
				FilterHolder filterHolder;
				(filterHolder = new FilterHolder(new CrossOriginFilter())).setInitParameter("allowedOrigins", allowedOrigins);
				optWebapp.addFilter(filterHolder, "/*", EnumSet.allOf(DispatcherType.class));
			}

			optWebapp.getSecurityHandler().setLoginService(new HashLoginService());
			handlers.addHandler(optWebapp);
		}

		// access log
		{
			NCSARequestLog requestLog;
			// Creates the log directory before the request log opens its file; an existing
			// directory is left as is.
			new File(appHome, "logs").mkdirs();

			(requestLog = new NCSARequestLog()).setFilename(appHome + "/logs/access.log.yyyy_mm_dd");
			requestLog.setFilenameDateFormat("yyyy_MM_dd");
			requestLog.setRetainDays(90);
			requestLog.setAppend(true);
			requestLog.setExtended(true);
			requestLog.setLogCookies(false);
			requestLog.setLogTimeZone("GMT");

			RequestLogHandler handler;
			(handler = new RequestLogHandler()).setRequestLog(requestLog);

			handlers.addHandler(handler);
		}

		server.setHandler(handlers);
		// Registers a JVM shutdown hook that stops the server.
		server.setStopAtShutdown(true);

		LOGGER.info("Запуск веб сервера");

		server.start();
		LOGGER.debug(server.dump());
		// Blocks the calling thread until the server stops, so start does not return while
		// serving.
		server.join();
	}

	@Override
	public final void stop() {
		super.stop();
		try {
			LOGGER.info("Остановка встроенного веб-сервера");
			server.stop();
		} catch (Exception e) {
			LOGGER.info("Ошибка остановки встроенного веб-сервера", e);
		}
	}

}
