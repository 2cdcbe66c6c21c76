/*
 * Copies a source station's data onto a target station over the caller's connection. Nothing here
 * commits, rolls back or closes that connection, so the transaction stays with the caller. Flat
 * tables are copied with one insert-select that puts the target number in place of the station
 * column. kopiereStammdaten copies the metadata rows and then, through stammdatenVerweise, every
 * table below them. Each copied row gets a fresh sequence ID and points at its copied parent.
 */
package luwa.marlin.dockside.copy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Kopiert die Daten einer Messstelle, die nicht über die Statements aus {@link SQL} kopiert werden. Jede Methode
 * erhält zuerst die Quell-, dann die Ziel-Messstelle.
 */
public class Kopierer
{

	/**
	 * Tabelle, Verweisspalte und Eltern-Tabelle jeder Stammdaten-Tabelle, wie SQL.deleteStammdatenStatements() sie
	 * nennt.
	 */
	private static final List<String[]> stammdatenVerweise = new SQL().deleteStammdatenStatements().stream()
			.map(Pattern.compile("delete from (\\w+) where (\\w+) not in \\(select id from (\\w+)\\)")::matcher)
			.filter(Matcher::matches)
			.map(verweis -> new String[] { verweis.group(1), verweis.group(2), verweis.group(3) })
			.collect(Collectors.toList());

	private Kopierer()
	{
	}

	public static void kopiereAbflussmessungen(Connection connection, long quelle, long ziel) throws SQLException
	{
		// The target's rows are deleted first, so running the copy twice leaves one set of rows,
		// not two.
		ausführen(connection, "delete from abflussmessungen where messtellen_nr=?", ziel);
		// Parameters bind in argument order, so the target number fills the select list and the
		// source number fills the where clause.
		ausführen(connection, "insert into abflussmessungen (messtellen_nr, zeit, w, q) (select ?, zeit, w, q from abflussmessungen where messtellen_nr=?)", ziel, quelle);
	}

	public static void kopiereGanglinien(Connection connection, long quelle, long ziel) throws SQLException
	{
		ausführen(connection, "delete from ganglinien where messtellen_nr=?", ziel);
		ausführen(connection, "insert into ganglinien (messtellen_nr, name, definition) (select ?, name, definition from ganglinien where messtellen_nr=?)", ziel, quelle);
	}

	/**
	 * Die Abflusskurven der Ziel-Messstelle sind bereits über {@link SQL#deleteStatements()} gelöscht.
	 */
	public static void kopiereAbflusskurven(Connection connection, long quelle, long ziel) throws SQLException
	{
		ausführen(connection, "insert into ak (messtellen_nr, nr, w, q) (select ?, nr, w, q from ak where messtellen_nr=?)", ziel, quelle);
		ausführen(connection, "insert into ak_gueltigkeit (messtellen_nr, nr, von, bis) (select ?, nr, von, bis from ak_gueltigkeit where messtellen_nr=?)", ziel, quelle);
		ausführen(connection, "insert into ak_pruefung (messtellen_nr, pruefer, bemerkung, von, bis, zeit) (select ?, pruefer, bemerkung, von, bis, zeit from ak_pruefung where messtellen_nr=?)", ziel, quelle);
	}

	/**
	 * Kopiert die Metadaten, die {@link SQL#deleteStatements()} an der Ziel-Messstelle löscht, samt allen daran
	 * hängenden Stammdaten unter neuen IDs.
	 */
	public static void kopiereStammdaten(Connection connection, long quelle, long ziel, boolean isOracle) throws SQLException
	{
		// Metadata rows of categories 3 and 7 are left out, together with everything hanging below
		// them.
		kopiereZeilen(connection, "sd_metadaten", "messstelle_nr",
				"select * from sd_metadaten where messstelle_nr=? and kategorie_id not in (3, 7)", quelle, ziel, isOracle);
	}

	/**
	 * Kopiert jede Zeile, die die Abfrage zum alten Schlüssel findet, unter einer neuen ID und mit dem neuen Schlüssel,
	 * danach die Zeilen, die an ihr hängen.
	 */
	private static void kopiereZeilen(Connection connection, String tabelle, String schlüssel, String abfrage,
			long alterSchlüssel, long neuerSchlüssel, boolean isOracle) throws SQLException
	{
		try (PreparedStatement select = connection.prepareStatement(abfrage))
		{
			select.setLong(1, alterSchlüssel);
			try (ResultSet zeilen = select.executeQuery())
			{
				StringBuilder spalten = new StringBuilder();
				ResultSetMetaData metaData = zeilen.getMetaData();
				// The column list comes from the select's own metadata, minus id and the key
				// column in any letter case. For select * with columns id, messstelle_nr and
				// kategorie_id it becomes ", kategorie_id".
				for (int i = 1; i <= metaData.getColumnCount(); i++)
				{
					String spalte = metaData.getColumnName(i);
					if (!spalte.equalsIgnoreCase("id") && !spalte.equalsIgnoreCase(schlüssel))
						spalten.append(", ").append(spalte);
				}

				while (zeilen.next())
				{
					long alteId = zeilen.getLong("id");
					// One sequence value is drawn per row before its insert, so the child rows can
					// be pointed at it.
					long neueId = nächsteId(connection, tabelle, isOracle);
					// The copy is read back from the table by its old id rather than taken from
					// the result set. In the example above this gives insert into sd_metadaten
					// (id, messstelle_nr, kategorie_id) (select ?, ?, kategorie_id from
					// sd_metadaten where id=?).
					ausführen(connection, "insert into " + tabelle + " (id, " + schlüssel + spalten + ") (select ?, ?" + spalten
							+ " from " + tabelle + " where id=?)", neueId, neuerSchlüssel, alteId);

					// Every table whose parent is the current table is copied with the old row id
					// as lookup key and the new id as its reference, so nested levels are copied
					// one after another.
					for (String[] verweis : stammdatenVerweise)
					{
						if (verweis[2].equals(tabelle))
							kopiereZeilen(connection, verweis[0], verweis[1],
									"select * from " + verweis[0] + " where " + verweis[1] + "=?", alteId, neueId, isOracle);
					}
				}
			}
		}
	}

	/**
	 * For sd_metadaten the query is select sd_metadaten_seq.nextval from dual on Oracle, and
	 * select nextval('sd_metadaten_id_seq') otherwise.
	 */
	private static long nächsteId(Connection connection, String tabelle, boolean isOracle) throws SQLException
	{
		String abfrage = isOracle ? "select " + tabelle + "_seq.nextval from dual" : "select nextval('" + tabelle + "_id_seq')";
		try (PreparedStatement statement = connection.prepareStatement(abfrage);
				ResultSet resultSet = statement.executeQuery())
		{
			resultSet.next();
			return resultSet.getLong(1);
		}
	}

	/**
	 * Binds each value as a long at positions 1, 2 and so on, in argument order, and ignores any
	 * result.
	 */
	private static void ausführen(Connection connection, String statement, long... parameter) throws SQLException
	{
		try (PreparedStatement preparedStatement = connection.prepareStatement(statement))
		{
			for (int i = 0; i < parameter.length; i++)
				preparedStatement.setLong(i + 1, parameter[i]);
			preparedStatement.execute();
		}
	}

}
