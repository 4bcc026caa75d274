/*
 * A stand-in for the vendor's firmware update server, for runs and tests on this machine: a small
 * HTTP server on 127.0.0.1 that answers GET /api/firmware/update from a catalogue file. The
 * catalogue holds the current release of each model; a device of a listed model that sends
 * another fingerprint in "where" is offered that release, any other gets an empty firmware.
 */
package com.vallezo.android.sdk.firmware.server;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallezo.android.sdk.firmware.data.Firmware;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class FirmwareUpdateServer {
    public static final Path DEFAULT_CATALOGUE = Paths.get("stubs/com/vallezo/android/sdk/firmware/server/firmware-catalogue.json");

    private final List<Firmware> releases;
    private final HttpServer server;

    public FirmwareUpdateServer(Path catalogue, int port) throws IOException {
        releases = JSON.parseArray(Files.readString(catalogue), Firmware.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/firmware/update", this::update);
        server.start();
    }

    /** The host to set as the "sdk.data.host" setting. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Firmware sent = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("where=")) {
                sent = JSON.parseObject(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8), Firmware.class);
            }
        }
        Firmware answer = new Firmware();
        for (Firmware release : releases) {
            if (sent != null && release.model.equals(sent.model) && !release.fingerprint.equals(sent.fingerprint)) {
                answer = release;
            }
        }
        byte[] body = JSON.toJSONBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(sent == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the catalogue given as first argument (or the default) on the port given second (or 8080). */
    public static void main(String[] args) throws IOException {
        new FirmwareUpdateServer(args.length > 0 ? Paths.get(args[0]) : DEFAULT_CATALOGUE, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    }
}
