/*
 * Reads the PostgreSQL connection settings from the environment and turns them into a JDBC
 * DataSource. Since the constructor is private, fromSystemEnvironment is the way in, and it stops
 * with an error naming the variable as soon as one of the three is unset.
 */
package luwa.marlin.database;

import static luwa.marlin.configuration.ConfiguredNetwork.einstellung;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Zugang zur Pegeldaten-Datenbank (PostgreSQL), eingestellt über die Umgebungsvariablen PEGELDATEN_DB_URL (eine
 * jdbc:postgresql:-URL), PEGELDATEN_DB_USER und PEGELDATEN_DB_PASSWORD.
 */
public class PegeldatenDatenbank
{

	private final String url;
	private final String user;
	private final String password;

	private PegeldatenDatenbank(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public static PegeldatenDatenbank fromSystemEnvironment()
	{
		return new PegeldatenDatenbank(einstellung("PEGELDATEN_DB_URL"), einstellung("PEGELDATEN_DB_USER"),
				einstellung("PEGELDATEN_DB_PASSWORD"));
	}

	/**
	 * Each call builds a new, non-pooling data source from the stored settings.
	 */
	public DataSource createAsDataSource()
	{
		PGSimpleDataSource dataSource = new PGSimpleDataSource();
		dataSource.setURL(url);
		dataSource.setUser(user);
		dataSource.setPassword(password);
		return dataSource;
	}

}
