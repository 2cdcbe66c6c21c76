/*
 * End-to-end test of the copy queue. A testpegel row names a source and a target station, /trigger
 * is called, and the test polls until the request is marked done. It then compares the target's
 * data with a snapshot of the source. A second test reads the queue inside an uncommitted
 * transaction to check which requests it returns and in what order.
 */
package luwa.marlin.dockside.testpegel;

import static luwa.marlin.dockside.Testumgebung.ausführen;
import static luwa.marlin.dockside.Testumgebung.bestand;
import static luwa.marlin.dockside.Testumgebung.zeilen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import luwa.marlin.dockside.Testumgebung;

import org.junit.jupiter.api.Test;

class TriggerTest {

    /** Was von einer Messstelle kopiert wird, je Zeile */
    private static final List<String> daten = List.of(
            "select 'w', zeit, w from w where messtellen_nr=? order by zeit",
            "select 'bemerkung', von, bis, bemerkung from bemerkung where messtellen_nr=?",
            "select 'abflussmessungen', zeit, w, q from abflussmessungen where messtellen_nr=?",
            "select 'ganglinien', name, definition from ganglinien where messtellen_nr=?",
            "select 'ak', nr, w, q from ak where messtellen_nr=?",
            "select 'sd_metadaten', kategorie_id from sd_metadaten where messstelle_nr=? order by kategorie_id");

    private static final long quelle = 4711001;
    private static final long ziel = 4711002;

    @Test
    void triggerKopiertQuelleAufZielUndErledigtAnfrage() throws Exception {
        // The source gets w rows in 1999 and 2000, and the target gets a 2010 row of its own that
        // must disappear.
        ausführen("insert into w (messtellen_nr, zeit, w) values (?, ?, 1.0), (?, ?, 2.0), (?, ?, 9.0)",
            quelle, LocalDateTime.parse("1999-12-31T12:00"), quelle, LocalDateTime.parse("2000-06-01T12:00"),
            ziel, LocalDateTime.parse("2010-01-01T00:00"));
        ausführen("insert into bemerkung (messtellen_nr, von, bis, bemerkung) values (?, ?, ?, 'Hochwasser')",
            quelle, LocalDateTime.parse("2000-01-01T00:00"), LocalDateTime.parse("2001-01-01T00:00"));
        // The target also gets its own 2006 measurement and ganglinie G0, which the copy must
        // replace.
        ausführen("insert into abflussmessungen (messtellen_nr, zeit, w, q) values (?, ?, 1.5, 3.0), (?, ?, 9.0, 9.0)",
            quelle, LocalDateTime.parse("2005-01-01T00:00"), ziel, LocalDateTime.parse("2006-01-01T00:00"));
        ausführen("insert into ganglinien (messtellen_nr, name, definition) values (?, 'G1', 'neu'), (?, 'G0', 'alt')", quelle, ziel);
        ausführen("insert into ak (messtellen_nr, nr, w, q) values (?, 1, 1.0, 2.0)", quelle);
        ausführen("insert into sd_metadaten (messstelle_nr, kategorie_id) values (?, 1), (?, 3), (?, 1)", quelle, quelle, ziel);
        // Each category-1 metadata row gets an alarm named after its station, and only the
        // source's alarm gets a value, so the last check shows which chain reached the target.
        ausführen("insert into sd_kd_alarme (metadaten_id, inhalt) select id, 'Alarm ' || messstelle_nr from sd_metadaten"
            + " where messstelle_nr in (?, ?) and kategorie_id=1", quelle, ziel);
        ausführen("insert into sd_alarme_werte (alarme_id, inhalt) select id, 'Wert' from sd_kd_alarme where inhalt=?",
            "Alarm " + quelle);
        // Snapshot of the source taken before the copy, to show afterwards that the copy left it
        // unchanged.
        List<String> quelleVorher = bestand(quelle, daten);

        Testumgebung.starteServer();
        ausführen("insert into testpegel (quelle, ziel, erstellt_am) values (?, ?, ?)", quelle, ziel, LocalDateTime.now());
        assertEquals(200, Testumgebung.get("/trigger").statusCode());
        // Polls up to 300 times at 100 ms, about 30 seconds, until erledigt is set; past that, the
        // next assert fails.
        for (int i = 0; i < 300 && zeilen("select id from testpegel where ziel=? and erledigt is not null", ziel).isEmpty(); i++)
            Thread.sleep(100);

        assertEquals(1, zeilen("select id from testpegel where ziel=? and erledigt is not null", ziel).size());
        assertEquals(quelleVorher, bestand(quelle, daten));
        List<String> erwartet = new ArrayList<>(quelleVorher);
        // The 1999 row is not expected at the target but the 2000 row is. The lists match only if
        // the target's own 2010 row, its 2006 measurement and G0 are gone.
        assertTrue(erwartet.remove("w|1999-12-31 12:00:00|1"));
        // The category-3 metadata stays at the source only.
        assertTrue(erwartet.remove("sd_metadaten|3"));
        assertEquals(erwartet, bestand(ziel, daten));
        // Exactly one chain, carrying the source's texts, must hang below the target's metadata,
        // so the target's old Alarm 4711002 chain is no longer reachable.
        assertEquals(List.of("Alarm " + quelle + "|Wert"), zeilen("select k.inhalt, e.inhalt from sd_metadaten m"
            + " join sd_kd_alarme k on k.metadaten_id=m.id join sd_alarme_werte e on e.alarme_id=k.id where m.messstelle_nr=?", ziel));
    }

    @Test
    void warteschlangeLiefertNurOffeneAnfragenÄltesteZuerst() throws SQLException {
        try (Connection connection = Testumgebung.dataSource().getConnection()) {
            // Nicht festgeschrieben, so sieht der laufende Poller diese Anfragen nie
            connection.setAutoCommit(false);
            LocalDateTime jetzt = LocalDateTime.now();
            // Source 1 is open and newest, source 3 is open and an hour older, and source 5 is
            // older still but already done.
            Object[][] anfragen = { { 1, jetzt, null }, { 3, jetzt.minusHours(1), null }, { 5, jetzt.minusHours(2), jetzt } };
            for (Object[] anfrage : anfragen) {
                try (PreparedStatement insert = connection.prepareStatement(
                        "insert into testpegel (quelle, ziel, erstellt_am, erledigt) values (?, 2, ?, ?)")) {
                    insert.setObject(1, anfrage[0]);
                    insert.setObject(2, anfrage[1]);
                    insert.setObject(3, anfrage[2]);
                    insert.execute();
                }
            }

            // Sources of 10 or more, such as 4711001 from the first test, are filtered out.
            List<Integer> quellen = new CopyRequestQueue(connection).pendingRequests().stream()
                .map(CopyRequest::source).filter(q -> q < 10).collect(Collectors.toList());
            // The rollback removes the three requests again.
            connection.rollback();

            // Source 5 is left out because it is done, and 3 comes before 1 because it is older.
            assertEquals(List.of(3, 1), quellen);
        }
    }

}
