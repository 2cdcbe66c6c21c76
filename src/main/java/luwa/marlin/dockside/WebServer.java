/*
 * Creates one DataSource from the system environment and shares it between a Poller and the reset
 * route. It then starts the poller and serves three GET routes through Undertow: /trigger passes
 * requests to the running poller, /schulungspegel-reset works on the shared data source, and
 * /health answers on its own. If creating the data source throws SQLException, it propagates
 * before the poller or listener starts.
 */
package luwa.marlin.dockside;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.RoutingHandler;
import io.undertow.util.Methods;

import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.dockside.handler.HealthHandler;
import luwa.marlin.dockside.handler.SchulungspegelResetHandler;
import luwa.marlin.dockside.handler.TriggerPollHandler;
import luwa.marlin.dockside.poll.Poller;
import luwa.marlin.logging.Logger;

import org.joda.time.Period;

public class WebServer
{

	private static final Period pollPeriod = Period.minutes(5);

	public void startFor(ConfiguredNetwork network) throws SQLException
	{
		DataSource dataSource = pegeldatenDataSource();

		// The poller is started before the listener, so /trigger never reaches a poller that is
		// not running.
		Poller poller = new Poller(dataSource, pollPeriod);
		poller.start();

		RoutingHandler routes = Handlers.routing()
				.add(Methods.GET, "/trigger",
						new TriggerPollHandler(poller))
				.add(Methods.GET, "/schulungspegel-reset",
						new SchulungspegelResetHandler(dataSource)
				)
				.add(Methods.GET, "/health", new HealthHandler());
		Undertow.builder()
				.addHttpListener(network.port(), network.host())
				.setHandler(routes)
				.build()
				.start();
		Logger.log().info(String.format("Server started and listening on http://%s:%d.\n", network.host(), network.port()));
	}

	private DataSource pegeldatenDataSource() throws SQLException
	{
		return PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();
	}


}
