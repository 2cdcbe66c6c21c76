/*
 * Starts the shared test server on first use and checks that GET /health answers with status 200
 * and the body OK.
 */
package luwa.marlin.dockside;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class HealthTest {

    @Test
    void healthMeldetDienstBereit() throws Exception {
        HttpResponse<String> antwort = Testumgebung.get("/health");

        assertEquals(200, antwort.statusCode());
        assertEquals("OK", antwort.body());
    }

}
