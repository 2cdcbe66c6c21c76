/*
 * Entry point that starts the web server on the host and port configured for the dockside
 * component.
 */
package luwa.marlin.dockside;

import java.sql.SQLException;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;

public final class Main
{

	private Main()
	{
	}

	public static void main(String[] args) throws SQLException
	{
		new WebServer().startFor(ConfiguredNetwork.forService(Component.dockside));
	}

}
