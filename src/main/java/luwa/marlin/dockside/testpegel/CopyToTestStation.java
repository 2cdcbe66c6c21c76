/*
 * Copies one queued request's source station into its target station over the connection supplied
 * by the caller. The steps run in a fixed order: deleting the target's data, deleting master data,
 * copying time series from a fixed start date, copying timeless data, then the four Kopierer
 * steps. Every statement and step catches Exception and only logs it, so a failure never stops
 * later steps. The dialect lookup is the only call outside a try block.
 */
package luwa.marlin.dockside.testpegel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import luwa.marlin.dockside.copy.Kopierer;
import luwa.marlin.dockside.copy.SQL;
import luwa.marlin.logging.Logger;
import luwa.marlin.sql.SqlHelpers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Ermöglicht das Kopieren von dem einen zu dem anderen Pegel. Diese Klasse ist dem Pegeltest-Manager und den
 * Test-Pegel auf allen Subscriber-OhyDs gemein.
 *
 */
public class CopyToTestStation {

    /**
     * This is midnight on 2000-01-01 at a fixed UTC+1 offset. It is bound as the third parameter
     * of each time-series copy statement.
     */
    private static final DateTime startDate = new DateTime(2000, 1, 1, 0, 0, 0, 0,
        DateTimeZone.forOffsetHours(1));

    /**
     * Kopiert alle "statischen" Daten von der Quell- an die Ziel-Messstelle. Diese Methode herangezogen für das
     * Erzeugen von Schulungs- sowie Übungspegel.
     *
     * @param connection zum Auführen der Operation
     * @param request das aus der {@link CopyRequestQueue Warteschlange für Kopieranfragen} an den Manager gestellt
     *                wurde
     * @throws SQLException
     */
    public static void copy(Connection connection, CopyRequest request) throws SQLException {

        Logger.log().info("Kopiere von Messstelle " + request.source() + " nach " + request.target());
        SQL sql = new SQL();

        // 1. Alle vorhandenen Daten löschen
        for (String statement : sql.deleteStatements()) {
            Logger.log().info("SQL: " + statement);
            try (PreparedStatement deleteValue = connection.prepareStatement(statement)) {
                // Data deletes bind the target number as their only parameter. A failed delete is
                // logged, and the next statement still runs.
                deleteValue.setInt(1, request.target());
                deleteValue.execute();
            } catch (Exception e) {
                Logger.log().error(e);
            }
        }

        for (String statement : sql.deleteStammdatenStatements()) {
            Logger.log().info("SQL: " + statement);
            try (PreparedStatement deleteValue = connection.prepareStatement(statement)) {
                // Master-data deletes take no parameter.
                deleteValue.execute();
            } catch (Exception e) {
                Logger.log().error(e);
            }
        }

        // 2. Zeitreihen kopieren
        boolean isOracle = SqlHelpers.istOracleDatenbank(connection);

        for (String statement : sql.copyStatementsZeitreihen(isOracle)) {
            Logger.log().info("SQL: " + statement);
            try (PreparedStatement insertValue = connection.prepareStatement(statement)) {
                // The parameter order is 1 target, 2 source, 3 start timestamp.
                insertValue.setInt(1, request.target());
                insertValue.setInt(2, request.source());
                // The Calendar set to GMT+1 tells the driver to write the timestamp in that
                // offset. A new Calendar is created for each statement.
                insertValue.setTimestamp(3, new Timestamp(startDate.toDate().getTime()),
                    Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")));
                insertValue.execute();
            } catch (Exception e) {
                Logger.log().error(e);
            }
        }

        // 3. Zeitlose Daten kopieren
        for (String statement : sql.copyStatementsOhneZeit(isOracle)) {
            Logger.log().info("SQL: " + statement);
            try (PreparedStatement insertValue = connection.prepareStatement(statement)) {
                // Timeless statements use the same first two parameters and no timestamp.
                insertValue.setInt(1, request.target());
                insertValue.setInt(2, request.source());
                insertValue.execute();
            } catch (Exception e) {
                Logger.log().error(e);
            }
        }

        // 4. Abflussmessungen kopieren
        try {
            Logger.log().info("Kopiere Abflussmessungen");
            // The Kopierer steps take the source before the target, unlike the SQL statements,
            // which bind the target first.
            Kopierer.kopiereAbflussmessungen(connection, request.source(), request.target());
        } catch (Exception e) {
            Logger.log().error("Fehler beim Kopieren der Abflussmessungen: " + e.getMessage());
        }

        // 5. Stammdaten kopieren
        try {
            Logger.log().info("Kopiere Stammdaten");
            // Only the master-data step also receives the dialect flag.
            Kopierer.kopiereStammdaten(connection, request.source(), request.target(), isOracle);
        } catch (Exception e) {
            Logger.log().error("Fehler beim Kopieren der Stammdaten: " + e.getMessage());
        }

        // 6. Ganglinien kopieren
        try {
            Logger.log().info("Kopiere Ganglinien");
            Kopierer.kopiereGanglinien(connection, request.source(), request.target());
        } catch (Exception e) {
            Logger.log().error("Fehler beim Kopieren der Ganglinien: " + e.getMessage());
        }

        // 7. Abflusskurven kopieren
        try {
            Logger.log().info("Kopiere Abflusskurven");
            Kopierer.kopiereAbflusskurven(connection, request.source(), request.target());
        } catch (Exception e) {
            Logger.log().error("Fehler beim Kopieren der Abflusskurven: " + e.getMessage());
        }
    }

}
