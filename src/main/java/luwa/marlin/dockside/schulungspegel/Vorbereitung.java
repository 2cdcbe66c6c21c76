/*
 * Resets the training data on demand. It first deletes the saved settings of every user whose name
 * starts with "schulung". Then, for eight template stations, it overwrites a block of twenty
 * target stations each. For each target, it deletes the target's existing data, copies time series
 * from a fixed start date, then copies timeless data, and finally runs the Kopierer steps. Each
 * ausVorlageKopieren call uses its own connection, which it shares across all targets in its
 * range.
 */
package luwa.marlin.dockside.schulungspegel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import javax.sql.DataSource;

import luwa.marlin.dockside.copy.Kopierer;
import luwa.marlin.dockside.copy.SQL;
import luwa.marlin.logging.Logger;
import luwa.marlin.sql.SqlHelpers;
import luwa.marlin.time.TimeZone;

/**
 * Kopiert von möglichen Schulungspegel-Vorlagen auf die Schulungspegel auf der Schulungs-ohyd. Dies kann durch einen
 * Anwender ausgelöst werden, so können verstellte Schulungspegel zurückgesetzt werden.
 *
 */
public class Vorbereitung {

    private final DataSource dataSource;

    public Vorbereitung(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Accounts are reset before stations. An SQLException while deleting account settings stops
     * the method before any station is touched.
     */
    public void zurücksetzen() throws SQLException {
        log("Anfrage zum Zurücksetzen der Schulungspegel und Schulungsaccounts");
        accountsZurücksetzen();
        pegelZurücksetzen();
    }

    private void accountsZurücksetzen() throws SQLException {
        log("Setzte Schulungsaccounts zurück ...");
        try (Connection connection = dataSource.getConnection()) {
            // The subquery selects the IDs of users whose username begins with "schulung". The
            // three deletes remove settings, station settings and saved filters for those IDs.
            executeSQL(connection, "DELETE FROM settings WHERE user_id IN (SELECT id FROM ohyd.users WHERE username LIKE 'schulung%')");
            executeSQL(connection, "DELETE FROM station_settings WHERE user_id IN (SELECT id FROM ohyd.users WHERE username LIKE 'schulung%')");
            executeSQL(connection, "DELETE FROM ohyd.saved_filters WHERE user_id IN (SELECT id FROM ohyd.users WHERE username LIKE 'schulung%')");
        }
    }

    private void pegelZurücksetzen() throws SQLException {
        log("Setzte Schulungspegel zurück ...");
        // Each template is paired with the twenty numbers directly after it; for example, 9800000
        // fills 9800001 through 9800020. The template therefore never falls inside its own range,
        // which satisfies the check in ausVorlageKopieren.
        ausVorlageKopieren(9800000, 9800001, 9800020);
        ausVorlageKopieren(9800100, 9800101, 9800120);
        ausVorlageKopieren(9800200, 9800201, 9800220);
        ausVorlageKopieren(9800300, 9800301, 9800320);
        ausVorlageKopieren(9800400, 9800401, 9800420);
        ausVorlageKopieren(9800500, 9800501, 9800520);
        ausVorlageKopieren(9800600, 9800601, 9800620);
        ausVorlageKopieren(9800700, 9800701, 9800720);
        log("Fertig! Alle Schulungspegel sind nun zurückgesetzt.");
    }

    /**
     * Kopiert alle Daten von einer Vorlage-Messstelle zum durch mstnrZielVon...mstnrZielBis bestimmten Bereich an
     * Schulungspegel-Messstellen. Die Stammdaten und Ganglinien werden von der Vorlage-Messstelle kopiert. Des weiteren
     * ggf. auch die Kopiervorgänge, wenn diese nicht von außerhalb des von mstnrZielVon...mstnrZielBis liegen und
     * so vorhanden wären. Messwerte werden nicht kopiert, ebenso keine Stationskonfigurationen o.Ä.
     *
     * @param messstellenNummerVorlage Vorlage-Messstelle, von der die Daten kopiert werden
     * @param mstnrZielVon Beginn des Bereiches, im den die Vorlage-Messstelle kopiert wird
     * @param mstnrZielBis Ende des Bereiches, im den die Vorlage-Messstelle kopiert wird
     * @throws SQLException Bei einem Fehler beim Kopieren von den Schulungspegel
     */
    public void ausVorlageKopieren(long messstellenNummerVorlage, long mstnrZielVon, long mstnrZielBis) throws SQLException {
        log("Kopiere von Vorlage-Messstelle " + messstellenNummerVorlage + " zu den Messtellen " + mstnrZielVon + "..." + mstnrZielBis);

        // Both checks throw before any connection is opened. If the template lay inside the range,
        // for example template 9800005 with 9800001 to 9800020, the loop would reach it as a
        // target and delete the template's own data.
        if (mstnrZielVon > mstnrZielBis)
            throw new RuntimeException("'mstnrZielVon' darf nicht größer als 'mstnrZielBis' sein");
        if (mstnrZielVon <= messstellenNummerVorlage && messstellenNummerVorlage <= mstnrZielBis)
            throw new RuntimeException("'messstellenNummerVorlage' darf nicht im Bereich 'mstnrZielVon'...'mstnrZielBis' liegen");

        // This fixed date, midnight 2015-01-01 in the MEZ zone, is bound as the third parameter of
        // every time-series copy statement.
        ZonedDateTime anfangsdatum = LocalDateTime.parse("2015-01-01T00:00:00").atZone(TimeZone.timeZoneMEZ);
        SQL sql = new SQL();

        // rangeClosed includes both ends, so 9800001 to 9800020 yields 20 numbers, and equal
        // bounds yield exactly one.
        List<Long> messstellenNummernZiel = LongStream.rangeClosed(mstnrZielVon, mstnrZielBis).boxed()
                .collect(Collectors.toList());

        // All targets share one connection. An SQLException from a data delete or a copy statement
        // aborts the remaining targets in this range.
        try (Connection connection = dataSource.getConnection()) {
            for (Long messtellenNummerZiel : messstellenNummernZiel) {
                setzeMesstelleZurück(messstellenNummerVorlage, messtellenNummerZiel, anfangsdatum, connection, sql);
            }
        }

        log("Mit Kopiervorgängen von Vorlage-Messstelle " + messstellenNummerVorlage + " zu den Messtellen " + mstnrZielVon + "..." + mstnrZielBis + " fertig.");
    }

    private static void setzeMesstelleZurück(long messstellenNummerVorlage, long messtellenNummerZiel, ZonedDateTime anfangsdatum, Connection connection, SQL sql) throws SQLException {
        log("Kopiere von Vorlage-Messstelle " + messstellenNummerVorlage + " nach Messtelle " + messtellenNummerZiel);

        // Each data delete binds the target number as parameter 1. Its failures propagate, unlike
        // the master-data deletes below.
        for (String statement : sql.deleteStatements()) {
            logStatement(statement);
            try (PreparedStatement deleteValue = connection.prepareStatement(statement)) {
                deleteValue.setLong(1, messtellenNummerZiel);
                deleteValue.execute();
            }
        }

        // These statements bind no parameter. Any exception is only logged and the loop continues
        // with the next statement.
        for (String statement : sql.deleteStammdatenStatements()) {
            log("SQL: " + statement);
            try (PreparedStatement deleteValue = connection.prepareStatement(statement)) {
                deleteValue.execute();
            } catch (Exception e) {
                log(e.getMessage());
            }
        }

        // The database dialect is looked up per target and selects the statement variants returned
        // by SQL.
        boolean isOracle = SqlHelpers.istOracleDatenbank(connection);

        for (String statement : sql.copyStatementsZeitreihen(isOracle)) {
            logStatement(statement);
            try (PreparedStatement insertValue = connection.prepareStatement(statement)) {
                // The parameter order is 1 target, 2 template, 3 start date. The timeless
                // statements below use only the first two.
                insertValue.setLong(1, messtellenNummerZiel);
                insertValue.setLong(2, messstellenNummerVorlage);
                SqlHelpers.setDateTime(insertValue, 3, anfangsdatum);
                insertValue.execute();
            }
        }

        for (String statement : sql.copyStatementsOhneZeit(isOracle)) {
            logStatement(statement);
            try (PreparedStatement insertValue = connection.prepareStatement(statement)) {
                insertValue.setLong(1, messtellenNummerZiel);
                insertValue.setLong(2, messstellenNummerVorlage);
                insertValue.execute();
            }
        }

        // Each Kopierer step has its own try block, and a failure logs only the message. The
        // following steps still run, so a target can end up partly copied without any exception
        // reaching the caller.
        try {
            log("Kopiere Abflussmessungen");
            Kopierer.kopiereAbflussmessungen(connection, messstellenNummerVorlage, messtellenNummerZiel);
        } catch (Exception e) {
            log("Fehler beim Kopieren der Abflussmessungen: " + e.getMessage());
        }

        try {
            log("Kopiere Stammdaten");
            Kopierer.kopiereStammdaten(connection, messstellenNummerVorlage, messtellenNummerZiel, isOracle);
        } catch (Exception e) {
            log("Fehler beim Kopieren der Stammdaten: " + e.getMessage());
        }

        try {
            log("Kopiere Ganglinien");
            Kopierer.kopiereGanglinien(connection, messstellenNummerVorlage, messtellenNummerZiel);
        } catch (Exception e) {
            log("Fehler beim Kopieren der Ganglinien: " + e.getMessage());
        }

        try {
            log("Kopiere Abflusskurven");
            Kopierer.kopiereAbflusskurven(connection, messstellenNummerVorlage, messtellenNummerZiel);
        } catch (Exception e) {
            log("Fehler beim Kopieren der Abflusskurven: " + e.getMessage());
        }

        log("Kopiervorgang von Vorlage-Messstelle " + messstellenNummerVorlage + " nach Messtelle " + messtellenNummerZiel + " fertig.");
    }

    /**
     * The statement is closed after execution. Any SQLException goes to the caller.
     */
    private static void executeSQL(Connection connection, String sql) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.execute();
        }
    }

    private static void log(String text) {
        Logger.log().info(text);
    }

    /**
     * The two leading spaces indent SQL text beneath the surrounding progress messages in the log.
     */
    private static void logStatement(String statement) {
        log("  " +statement);
    }

}
