package com.calvolia.adapter.dhs.plugin;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpTest {
    /** A reply that declares no length (chunked) is read to its end, for a GET and a POST; the server answers with the method it was asked by. */
    @Test
    public void aReplyWithoutALengthIsReadToItsEnd() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = ex.getRequestMethod().getBytes();
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("GET POST", new String(Http.doGet(url)) + " " + new String(Http.doPost(url, "x")));
        } finally {
            server.stop(0);
        }
    }
}
