/*
 * Runs Composer and RequestEnricher against an in-process HTTP server that answers each raw path
 * from the shared answers map, while paths and lastHeaders record what arrived. start writes a
 * registry that maps product.component.operation keys to server URLs or a Camel endpoint, with
 * Header.-prefixed keys naming headers to forward. Every test shares the server, the maps and the
 * registry file, so answers put by one test remain for the others.
 */
package com.fendenor.masterdata.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Composer reads mdc.home once, when its class loads, so this class writes it, with the port of
 * the server that plays the master data and registry services, before Composer is first used.
 */
public class ComposerTest {

    /**
     * Maps a raw path to its reply: a three-digit status, one space, then the body, for example
     * 200 {"body":{}}.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write because server threads add while the test thread counts.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written on the server's thread and read on the test's, and it keeps only the latest
     * request's headers.
     */
    private static volatile Headers lastHeaders;
    private static HttpServer server;
    private static File registry;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path answers "code body" from answers, else 404.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getRawPath());
            lastHeaders = exchange.getRequestHeaders();
            // A path with no entry gets status 404 and body {}.
            String answer = answers.getOrDefault(exchange.getRequestURI().getRawPath(), "404 {}");
            // 200 {"body":[1,2]} yields status 200 and body {"body":[1,2]}.
            byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        File home = Files.createTempDirectory("mdc").toFile();
        registry = new File(home, "masterdata.registry");
        // Written after the server starts because every URL embeds base. The echo and camel keys
        // each name X-Keep as the header to pass on.
        Files.writeString(registry.toPath(), String.join("\n",
                "party.customer.get=" + base + "/customers/{id}",
                "party.account.get=" + base + "/accounts/{id}",
                "party.broken.get=" + base + "/broken/{id}",
                "party.echo.get=" + base + "/echo/{p}",
                "Header.party.echo.get=X-Keep",
                "party.bodyarray.get=" + base + "/bodyarray",
                "party.toparray.get=" + base + "/toparray",
                "party.camel.get=direct-vm:mdcTest",
                "Header.party.camel.get=X-Keep"));
        Files.writeString(new File(home, "masterdata.properties").toPath(),
                "registry.reload.time=1\nhttp.connection.timeout=5\n");
        // Set last, so the files are complete when Composer first reads the directory.
        System.setProperty("mdc.home", home.getPath());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static Properties props(String text) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(text));
        return p;
    }

    /** Looks up product.component.operation with one param and gives {response, code}. */
    private static Object[] lookup(String key, String param, Map<String, Object> headers, Properties properties) throws Exception {
        Object[] result = new Object[2];
        ComposerRequest request = new ComposerRequest(null, key.split("\\."), param, headers,
                Collections.singletonList(param), "p") {
            public void responseReady(Object response, int returnCode, String pathParam) {
                result[0] = response;
                result[1] = returnCode;
            }
        };
        Composer.INSTANCE.getMasterDataRegistry(request, properties);
        return result;
    }

    // The call Properties name no timeout, so http.connection.timeout applies.
    @Test
    public void enrichMergesAnswersUnderTheirModulesAndListsFailures() throws Exception {
        answers.put("/customers/7", "200 {\"body\":{\"name\":\"Ann\"}}");
        answers.put("/accounts/A1", "200 {\"body\":{\"balance\":10}}");
        String request = "{\"body\":{\"customerId\":\"7\",\"accounts\":[{\"id\":\"A1\"},{\"id\":\"A2\"}]}}";
        // A trailing * takes every element of accounts, so account becomes an array with one entry
        // per id. Only A1 has an answer, so A2 gets the 404 default.
        Properties lookups = props("party.customer.get=body/customerId\nparty.account.get=body/accounts/id/*\n");

        JSONObject enriched = new JSONObject(RequestEnricher.INSTANCE.Enrich(request, lookups, Collections.emptyMap(), new Properties()));
        // Each body goes under the component name, keyed by the operation, beside its code, the
        // last path segment and the value used.
        JSONObject customer = enriched.getJSONObject("customer");
        assertEquals("Ann", customer.getJSONObject("get").getString("name"));
        assertEquals(200, customer.getInt("responseCode"));
        assertEquals("customerId", customer.getString("pathParameter"));
        assertEquals("7", customer.getString("id"));
        JSONArray accounts = enriched.getJSONArray("account");
        assertEquals(2, accounts.length());
        for (int i = 0; i < 2; i++) {
            JSONObject account = accounts.getJSONObject(i);
            assertEquals("id", account.getString("pathParameter"));
            boolean found = account.getString("id").equals("A1");
            assertEquals(found ? 200 : 404, account.getInt("responseCode"));
            assertEquals(found ? 10 : -1, account.getJSONObject("get").optInt("balance", -1));
        }

        // In flattened mode one failed lookup empties the whole result, and getIds names the
        // failure.
        assertEquals("", RequestEnricher.INSTANCE.Enrich(request, lookups, Collections.emptyMap(), props("mdal.mode=flattened")));
        assertEquals("id:A2", RequestEnricher.getIds());
        // The wildcard may also stand where the index goes.
        assertEquals("", RequestEnricher.INSTANCE.Enrich(request, props("party.account.get=body/accounts/*/id"), Collections.emptyMap(), props("mdal.mode=flattened")));
        assertEquals("id:A2", RequestEnricher.getIds());

        // Without flattened mode, A2's 404 still gave a result, but this 500 is expected to empty
        // it.
        answers.put("/broken/7", "500 {}");
        assertEquals("", RequestEnricher.INSTANCE.Enrich(request, props("party.broken.get=body/customerId"), Collections.emptyMap(), new Properties()));
        // A request that succeeds on another thread leaves this thread's failures alone.
        ExecutorService other = Executors.newSingleThreadExecutor();
        assertFalse(other.submit(() -> RequestEnricher.INSTANCE.Enrich(request, props("party.customer.get=body/customerId"), Collections.emptyMap(), new Properties())).get().isEmpty());
        other.shutdown();
        // customerId:7 comes from the broken lookup above.
        assertEquals("customerId:7", RequestEnricher.getIds());
    }

    @Test
    public void lookupEncodesParamsForwardsNamedHeadersAndParsesEachAnswerShape() throws Exception {
        // The server matches the raw path, so the space must arrive as %20 and the plus as %2B.
        answers.put("/echo/a%20b%2Bc", "200 {\"body\":{\"ok\":true}}");
        // X-Drop is not named by Header.party.echo.get and must not be forwarded.
        Object[] result = lookup("party.echo.get", "a b+c", Map.of("X-Keep", "k", "X-Drop", "d"), new Properties());
        assertTrue(((JSONObject) result[0]).getBoolean("ok"));
        assertEquals(200, result[1]);
        assertEquals("k", lastHeaders.getFirst("X-Keep"));
        assertFalse(lastHeaders.containsKey("X-Drop"));

        answers.put("/bodyarray", "200 {\"body\":[1,2]}");
        assertEquals(2, ((JSONArray) lookup("party.bodyarray.get", "x", Map.of(), new Properties())[0]).length());
        answers.put("/toparray", "200 [1,2,3]");
        // A reply whose top level is an array is also returned as a JSONArray.
        assertEquals(3, ((JSONArray) lookup("party.toparray.get", "x", Map.of(), new Properties())[0]).length());

        // A key missing from the registry throws nothing. responseReady gets a null response and
        // code 0.
        result = lookup("party.none.get", "x", Map.of(), new Properties());
        assertNull(result[0]);
        assertEquals(0, result[1]);
    }

    private static String item(String id, String uri) {
        // The endpoint JSON is Base64-encoded into configData.data. For example, item("one",
        // "/ext/one/{id}") gives an endpoint at base plus /ext/one/{id} with an empty header.
        String data = "{\"endpoint\":{\"basePath\":\"" + base + "\",\"uri\":\"" + uri + "\",\"header\":\"\"}}";
        return "{\"id\":\"" + id + "\",\"configData\":{\"data\":\""
                + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) + "\"}}";
    }

    @Test
    public void externalRegistryIsCalledOncePerGroupAndRefusedAbove300() throws Exception {
        answers.put("/registry/ext.grp", "200 {\"items\":[" + item("one", "/ext/one/{id}") + "," + item("two", "/ext/two") + "]}");
        answers.put("/ext/one/5", "200 {\"body\":{\"n\":1}}");
        answers.put("/ext/two", "200 {\"body\":{\"n\":2}}");
        // The registry is fetched from baseURL plus URI, with {group} replaced by the first two
        // key parts: ext.grp for ext.grp.one.
        Properties external = props("mdal-registry.mode=external\nmdal-registry.baseURL=" + base
                + "\nmdal-registry.URI=/registry/{group}\n");

        // The third key part picks the item by id, and {id} takes the param, giving /ext/one/5.
        assertEquals(1, ((JSONObject) lookup("ext.grp.one", "5", Map.of(), external)[0]).getInt("n"));
        assertEquals(2, ((JSONObject) lookup("ext.grp.two", "5", Map.of(), external)[0]).getInt("n"));
        // One fetch served both lookups of the group.
        assertEquals(1, Collections.frequency(paths, "/registry/ext.grp"));

        answers.put("/registry/ext.bad", "500 {}");
        // The catch takes any Exception. The AssertionError is an Error, so it is not swallowed.
        try {
            lookup("ext.bad.op", "5", Map.of(), external);
            throw new AssertionError("a registry answer over 300 must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void nonHttpRegistryUrlGoesThroughCamel() throws Exception {
        // direct-vm endpoints are reached across CamelContexts in one JVM, so a separate context
        // can hold the route.
        DefaultCamelContext application = new DefaultCamelContext();
        application.addRoutes(new RouteBuilder() {
            public void configure() {
                from("direct-vm:mdcTest").process(e -> e.getMessage().setBody(
                        "{\"body\":{\"keep\":\"" + e.getMessage().getHeader("X-Keep") + "\"}}"));
            }
        });
        application.start();
        try {
            Object[] result = lookup("party.camel.get", "x", Map.of("X-Keep", "k"), new Properties());
            assertEquals("k", ((JSONObject) result[0]).getString("keep"));
            // The route sets no response code, yet 200 is expected.
            assertEquals(200, result[1]);
        } finally {
            // Stopped in finally so a failed assertion leaves no route running for later tests.
            application.stop();
        }
    }

    // The new registry comes through a FIFO, so the reload stays mid-read until it is written,
    // and a lookup made meanwhile must wait for the whole of it. A plain file takes the FIFO's
    // place before it is written, so no later reload waits on it.
    @Test
    public void registryChangeOnDiskIsSeenAfterReloadTime() throws Exception {
        answers.put("/reloaded", "200 {\"body\":{\"fresh\":true}}");
        assertEquals(0, lookup("party.reload.get", "x", Map.of(), new Properties())[1]);
        long before = registry.lastModified();
        String text = Files.readString(registry.toPath()) + "\nparty.reload.get=" + base + "/reloaded";
        File fifo = new File(registry.getParentFile(), "fifo");
        // mkfifo needs a Unix-like system; exit code 0 means the FIFO was made.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        Files.delete(registry.toPath());
        // Through the hard link, opening the registry blocks until a writer opens the FIFO.
        Files.createLink(registry.toPath(), fifo.toPath());
        // Moved 5 seconds past the recorded time so it differs from it.
        registry.setLastModified(before + 5000);
        // Waits until some thread is in loadRegistry, blocked in FileInputStream.open on the FIFO.
        while (Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                .noneMatch(s -> s.contains("loadRegistry") && s.contains("FileInputStream.open"))) {
            Thread.sleep(50);
        }
        ExecutorService other = Executors.newSingleThreadExecutor();
        Future<Object[]> result = other.submit(() -> lookup("party.reload.get", "x", Map.of(), new Properties()));
        Thread.sleep(300);
        File plain = new File(registry.getParentFile(), "plain");
        Files.writeString(plain.toPath(), text);
        Files.move(plain.toPath(), registry.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Opening the FIFO for writing meets the waiting reader, so the reload reads text and
        // finishes.
        Files.writeString(fifo.toPath(), text);
        assertTrue(((JSONObject) result.get()[0]).getBoolean("fresh"));
        other.shutdown();
    }
}
