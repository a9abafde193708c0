// Stand-in for the PurrCast media server that FlaskClient talks to, on the JDK's HTTP server at
// 127.0.0.1:8387. It reads a stations file (one "name|track" a line; a station's logo is
// "<name>.png" beside the file) and keeps the current station and whether it is playing.
//   GET /events                    text/event-stream: "data: {json}" with the state at once and
//                                  after every change, to every open stream
//   GET /api/toggle_play, /api/next, /api/prev   change the state (stations wrap around)
//   GET /api/station_image/<name>  the station's PNG, or a blank one named Static.png
// Anything else is 404. Each request is logged.
package mediaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MediaServer {
    private record Station(String name, String track) {
    }

    private final List<Station> stations = new ArrayList<>();
    private final Path folder;
    private final List<OutputStream> streams = new ArrayList<>();
    private final HttpServer server;
    private final byte[] blankLogo;
    private int current = 0;
    private boolean playing = true;

    public static void main(String[] args) throws IOException {
        new MediaServer(Path.of(args.length > 0 ? args[0] : "stubs/mediaserver/stations.txt"), 8387);
    }

    public MediaServer(Path stationsFile, int port) throws IOException {
        for (String line : Files.readAllLines(stationsFile)) {
            String[] parts = line.split("\\|", 2);
            if (parts.length == 2 && !line.startsWith("#")) stations.add(new Station(parts[0].trim(), parts[1].trim()));
        }
        folder = stationsFile.toAbsolutePath().getParent();
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", blank);
        blankLogo = blank.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("[MediaServer] " + stations.size() + " stations on http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[MediaServer] " + exchange.getRequestMethod() + " " + path);
        String image = "/api/station_image/";
        switch (path) {
            case "/events" -> {
                exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
                exchange.sendResponseHeaders(200, 0);
                OutputStream stream = exchange.getResponseBody();
                stream.write(event());
                stream.flush();
                streams.add(stream);
                return;
            }
            case "/api/toggle_play" -> playing = !playing;
            case "/api/next" -> current = (current + 1) % stations.size();
            case "/api/prev" -> current = (current + stations.size() - 1) % stations.size();
            default -> {
                if (!path.startsWith(image)) {
                    reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String name = path.substring(image.length());
                    Path png = folder.resolve(name + ".png");
                    if (stations.stream().anyMatch(station -> station.name().equals(name)) && Files.isRegularFile(png)) {
                        reply(exchange, 200, Files.readAllBytes(png));
                    } else {
                        exchange.getResponseHeaders().set("Content-Disposition", "inline; filename=\"Static.png\"");
                        reply(exchange, 200, blankLogo);
                    }
                }
                return;
            }
        }
        reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        broadcast();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The current state as one event. */
    private byte[] event() {
        Station station = stations.get(current);
        JsonObject state = new JsonObject();
        state.addProperty("track", station.track());
        state.addProperty("station", station.name());
        JsonArray names = new JsonArray();
        stations.forEach(each -> names.add(each.name()));
        state.add("stations", names);
        state.addProperty("play_emoji", playing ? "⏸" : "▶");
        return ("data: " + state + "\n\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Sends the state to every open stream, dropping the ones that have closed. */
    private void broadcast() {
        byte[] event = event();
        streams.removeIf(stream -> {
            try {
                stream.write(event);
                stream.flush();
                return false;
            } catch (IOException closed) {
                return true;
            }
        });
    }
}
