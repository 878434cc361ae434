/*
 * Starts a local HTTP server on a free port and checks that ConvertJson turns a JSON object into a
 * Map and a JSON array into a List, with nested values converted as well.
 */
package com.dorvarix.android.flip.sp.util;

import static org.junit.Assert.*;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConvertJsonTest {

    @Test
    public void aJsonAnswerBecomesAMapOrAList() throws Exception {
        // a small JSON server on this machine (the content stand-in has no JSON answer)
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path /list answers with an array; every other path answers with an object.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/list")
                    ? "[1,[\"a\"],{\"k\":null}]" : "{\"name\":\"Daily\",\"pages\":[1,2],\"set\":{\"id\":\"SP\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            // The response length is given up front, so the body must be sent in full before
            // close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, Object> map = new ConvertJson().jsonToMap(base + "/map");
            assertEquals("Daily", map.get("name"));
            // Numbers come back as Integers, nested arrays as Lists and nested objects as Maps.
            assertEquals(Arrays.asList(1, 2), map.get("pages"));
            assertEquals(Collections.singletonMap("id", "SP"), map.get("set"));
            // A JSON null inside the list stays as JSONObject.NULL rather than becoming a Java
            // null.
            assertEquals(Arrays.asList(1, Arrays.asList("a"), Collections.singletonMap("k", JSONObject.NULL)),
                    new ConvertJson().jsonToList(base + "/list"));
        } finally {
            // The server is stopped without delay even when an assertion fails.
            server.stop(0);
        }
    }
}
