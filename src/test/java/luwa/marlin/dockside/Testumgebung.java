/*
 * Test support shared by the test classes. It offers a data source built from the same environment
 * variables as the service, and a server started once and reached through DOCKSIDE_HOST and
 * DOCKSIDE_PORT. It also has helpers that run SQL and flatten the results into strings, so whole
 * tables can be compared as lists.
 */
package luwa.marlin.dockside;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.database.PegeldatenDatenbank;

/**
 * Startet den Server einmal je Testlauf, wie Main es tut, und greift auf die Testdatenbank zu (scripts/test.sh).
 */
public final class Testumgebung {

    /**
     * Built when the class loads, so an unset database variable fails every test that uses this
     * class.
     */
    private static final DataSource dataSource = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();
    /**
     * Stays null until the first starteServer call and serves as the flag that the server was
     * started.
     */
    private static ConfiguredNetwork network;

    private Testumgebung() {
    }

    /**
     * synchronized, so tests calling this at the same time start only one server.
     */
    public static synchronized void starteServer() throws SQLException {
        if (network == null) {
            network = ConfiguredNetwork.forService(Component.dockside);
            new WebServer().startFor(network);
        }
    }

    public static HttpResponse<String> get(String pfad) throws Exception {
        starteServer();
        URI uri = URI.create("http://" + network.host() + ":" + network.port() + pfad);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static DataSource dataSource() {
        return dataSource;
    }

    /**
     * Runs the statement and drops any rows it returns.
     */
    public static void ausführen(String statement, Object... parameter) throws SQLException {
        zeilen(statement, parameter);
    }

    /**
     * @return die Zeilen aller Abfragen zu einer Messstelle, nacheinander
     */
    public static List<String> bestand(long messstelle, List<String> abfragen) throws SQLException {
        List<String> bestand = new ArrayList<>();
        // Rows are appended query by query in list order, so two stations with the same data give
        // equal lists.
        for (String abfrage : abfragen)
            bestand.addAll(zeilen(abfrage, messstelle));
        return bestand;
    }

    /**
     * @return jede Zeile des Ergebnisses als ihre Spalten, getrennt durch "|"; leer für Statements ohne Ergebnis
     */
    public static List<String> zeilen(String abfrage, Object... parameter) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(abfrage)) {
            for (int i = 0; i < parameter.length; i++)
                statement.setObject(i + 1, parameter[i]);
            List<String> zeilen = new ArrayList<>();
            // execute returns false for inserts, updates and deletes, which gives the empty list.
            if (!statement.execute())
                return zeilen;
            try (ResultSet resultSet = statement.getResultSet()) {
                while (resultSet.next()) {
                    List<String> spalten = new ArrayList<>();
                    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
                        spalten.add(resultSet.getString(i));
                    // String.join writes a null column as the text null, so the columns w and null
                    // give w|null.
                    zeilen.add(String.join("|", spalten));
                }
            }
            return zeilen;
        }
    }

}
