/*
 * Reads a JSON request and a properties file of lookups, both from paths relative to the working
 * directory. It enriches the request through RequestEnricher with one request-id header and empty
 * call properties, then prints the result indented by two spaces.
 */
import com.fendenor.masterdata.composer.RequestEnricher;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The caller's part: enriches example/request.json with the lookups of example/lookups.properties
 * and prints the result, or the failed lookups.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String request = Files.readString(Path.of("example/request.json"));
        Properties lookups = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of("example/lookups.properties"))) {
            lookups.load(reader);
        }
        String enriched = RequestEnricher.INSTANCE.Enrich(request, lookups,
                Map.of("X-Request-Id", "example-1"), new Properties());
        // An empty result is read as failure, and getIds then lists the failed lookups as
        // name:value, such as id:A2.
        System.out.println(enriched.isEmpty() ? "Failed lookups: " + RequestEnricher.getIds()
                : new JSONObject(enriched).toString(2));
    }
}
