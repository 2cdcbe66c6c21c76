/*
 * Checks the reset of the training stations through HTTP, and checks that
 * Vorbereitung.ausVorlageKopieren refuses bad number ranges, against the test database.
 */
package luwa.marlin.dockside.schulungspegel;

import static luwa.marlin.dockside.Testumgebung.ausführen;
import static luwa.marlin.dockside.Testumgebung.bestand;
import static luwa.marlin.dockside.Testumgebung.zeilen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.dockside.Testumgebung;

import org.junit.jupiter.api.Test;

class SchulungspegelResetTest {

    /** Was von einer Messstelle kopiert wird, je Zeile */
    private static final List<String> daten = List.of(
            "select 'w', zeit, w from w where messtellen_nr=? order by zeit",
            "select 'stuetzpunkte', gruppe, name, w, q from stuetzpunkte where messtellen_nr=?",
            "select 'sd_metadaten', kategorie_id from sd_metadaten where messstelle_nr=?",
            "select 'abflussmessungen', zeit, w, q from abflussmessungen where messtellen_nr=?");

    @Test
    void resetSetztAccountsUndSchulungspegelZurück() throws Exception {
        // Template station 9800000 gets one w row before 2015 and one after, and 9800005 gets a
        // 2020 row of its own that the reset must replace.
        ausführen("insert into w (messtellen_nr, zeit, w) values (9800000, ?, 1.0), (9800000, ?, 2.0), (9800005, ?, 9.0)",
            LocalDateTime.parse("2014-12-31T12:00"), LocalDateTime.parse("2015-06-01T00:00"), LocalDateTime.parse("2020-01-01T00:00"));
        ausführen("insert into stuetzpunkte (messtellen_nr, gruppe, name, w, q) values (9800000, 'g', 'p1', 1.0, 2.0)");
        ausführen("insert into sd_metadaten (messstelle_nr, kategorie_id) values (9800000, 1)");
        ausführen("insert into abflussmessungen (messtellen_nr, zeit, w, q) values (9800000, ?, 1.0, 2.0)",
            LocalDateTime.parse("2016-01-01T00:00"));
        // Both accounts get settings, and only those of messnetz may remain after the reset.
        ausführen("insert into ohyd.users (username) values ('schulung1'), ('messnetz')");
        ausführen("insert into settings (user_id) select id from ohyd.users");

        assertEquals(200, Testumgebung.get("/schulungspegel-reset").statusCode());

        // The template's data after the reset, minus its w row from 2014-12-31, is what each of
        // the stations 9800001 to 9800020 must hold, in the same order.
        List<String> erwartet = new ArrayList<>(bestand(9800000, daten));
        // assertTrue also proves that the reset left this row in place at the template.
        assertTrue(erwartet.remove("w|2014-12-31 12:00:00|1"));
        // Station 9800005 passes only if its own 2020 row is gone.
        for (long messstelle = 9800001; messstelle <= 9800020; messstelle++)
            assertEquals(erwartet, bestand(messstelle, daten), "Messstelle " + messstelle);
        assertEquals(List.of("messnetz"), zeilen("select username from settings join ohyd.users on id=user_id"));
    }

    @Test
    void ausVorlageKopierenVerweigertFalscheBereiche() throws SQLException {
        ausführen("insert into w (messtellen_nr, zeit, w) values (9900001, ?, 1.0), (9900002, ?, 2.0)",
            LocalDateTime.parse("2020-01-01T00:00"), LocalDateTime.parse("2020-01-01T00:00"));
        Vorbereitung vorbereitung = new Vorbereitung(Testumgebung.dataSource());

        assertThrows(RuntimeException.class, () -> vorbereitung.ausVorlageKopieren(9900001, 9900003, 9900002));
        // Neither of these two number orders is accepted.
        assertThrows(RuntimeException.class, () -> vorbereitung.ausVorlageKopieren(9900002, 9900001, 9900003));

        // Afterwards 9900001 and 9900002 still hold their rows and 9900003 holds none, so a
        // refused call changed nothing in that range.
        assertEquals(List.of("9900001", "9900002"), zeilen("select messtellen_nr from w where messtellen_nr between 9900001 and 9900003 order by 1"));
    }

}
