package luwa.marlin.dockside.testpegel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Warteschlange für Kopieranfragen der Subscriber-OHYDs des Pegeltest-Managers, um Pegel mit Ganglinien, Kopiervorgängen
 * und Abflusswerten aussubscriber mit Daten zu befüllen.
 *
 */
public class CopyRequestQueue {

    /**
     * Fixed offset of UTC+1 without daylight saving; the shared Calendar is static and so used by
     * all instances and threads.
     */
    private final static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00"));
    private static final DateTimeZone timeZone = DateTimeZone.forOffsetHours(1);

    private final static String queueTableName = "testpegel";

    private final Connection connection;

    /**
     * Erzeugt ein Objekt für der Warteschlange für Kopieranfragen.
     */
    public CopyRequestQueue(Connection connection) {
        this.connection = connection;
    }

    /**
     * @return Holt die noch nicht bearbeiteten Kopieranfragen aus der Warteschlange ab.
     * @throws SQLException
     */
    public List<CopyRequest> pendingRequests() throws SQLException {
        // Pending means erledigt is null; oldest first by erstellt_am.
        try (PreparedStatement query = connection.prepareStatement(
            "select * from " + queueTableName + " where erledigt is null order by erstellt_am asc");
             ResultSet rs = query.executeQuery()) {
            List<CopyRequest> requests = new ArrayList<>();
            while (rs.next()) {
                requests.add(new CopyRequest(rs.getLong("id"), rs.getInt("quelle"), rs.getInt("ziel")));
            }
            return requests;
        }
    }

    /**
     * Entfernt einen bereits behandelten Kopierauftrag aus der Warteschlange
     * @param request - Bearbeiteter Kopierauftrag
     * @throws SQLException
     */
    public void remove(CopyRequest request) throws SQLException {
        DateTime now = new DateTime();
        try (PreparedStatement update = connection.prepareStatement(
                "update testpegel set erledigt=? where id=?")) {
            // Stored as wall-clock time at UTC+1 via the Calendar, matching the fixed offset
            // above.
            update.setTimestamp(1, new Timestamp(now.withZone(timeZone).toDate().getTime()), calendar);
            update.setLong(2, request.id());
            update.execute();
        }
    }
}
