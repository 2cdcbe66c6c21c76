package luwa.marlin.dockside.testpegel;

/**
 * Repräsentiert eine Kopieranfrage von einem Subscriber-OhyD zum Erzeugen von Schulungs- und Übungspegel.
 */
public class CopyRequest {

    private final long id;
    private final int source;
    private final int target;

    /**
     * Package-private, so requests are only built from queue rows.
     */
    CopyRequest(long id, int source, int target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    /**
     * @return Die eigene ID des Kopierauftrags in der Warteschlange für Kopieranfragen
     */
    long id() {
        return id;
    }

    /**
     * @return Messstellennummer der zu kopierenden Pegel
     */
    int source() {
        return source;
    }

    /**
     * @return Messstellennummer der Pegel in die die Daten kopiert werden sollen
     */
    public int target() {
        return target;
    }

}
