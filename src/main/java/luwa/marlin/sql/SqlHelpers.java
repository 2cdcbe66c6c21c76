/*
 * Small JDBC helpers: telling an Oracle database apart from others by its product name, and
 * binding zoned times.
 */
package luwa.marlin.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

public final class SqlHelpers
{

	private SqlHelpers()
	{
	}

	public static boolean istOracleDatenbank(Connection connection) throws SQLException
	{
		// A case-insensitive substring match, so any other product, PostgreSQL included, gives
		// false.
		return connection.getMetaData().getDatabaseProductName().toLowerCase().contains("oracle");
	}

	/**
	 * Setzt den Parameter auf die Uhrzeit des Wertes in dessen eigener Zeitzone.
	 */
	public static void setDateTime(PreparedStatement statement, int index, ZonedDateTime dateTime) throws SQLException
	{
		// The calendar makes the driver write the wall-clock time in the value's own zone, so
		// 12:00+01:00 is stored as 12:00.
		statement.setTimestamp(index, Timestamp.from(dateTime.toInstant()),
				Calendar.getInstance(TimeZone.getTimeZone(dateTime.getZone())));
	}

}
