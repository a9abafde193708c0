/*
 * Feeds FlaskClient hand-written events from a small HttpServer on loopback port 8387 and checks
 * how it reads the title, artist, playing state and logo name. Each /events response stays open
 * and is stored, send writes one event to all of them, and each logo request is queued by name and
 * answered 404.
 */
package com.quatanix;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The payload rules of FlaskClient, fed through a small server on the media server's port. */
class StreamPayloadTest {
    static HttpServer server;
    /**
     * Copy-on-write because the server thread adds streams while the test thread iterates them in
     * send.
     */
    static final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    static final BlockingQueue<String> logoRequests = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startServer() throws Exception {
        TestGame.client();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8387), 0);
        server.createContext("/events", exchange -> {
            // Length 0 makes the response chunked with no end, and the handler returns without
            // closing it, so the stream stays open.
            exchange.sendResponseHeaders(200, 0);
            streams.add(exchange.getResponseBody());
        });
        server.createContext("/api/station_image/", exchange -> {
            // getPath is decoded, so a request for Jazz%20FM is queued as Jazz FM.
            logoRequests.add(exchange.getRequestURI().getPath().substring("/api/station_image/".length()));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        TestGame.await("the stream", () -> FlaskClient.isConnected && !streams.isEmpty());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop(0);
        TestGame.await("offline", () -> !FlaskClient.isConnected);
    }

    /**
     * Each event is one data line ended by a blank line; a closed stream makes write throw and
     * fails the test.
     */
    static void send(String json) throws IOException {
        for (OutputStream stream : streams) {
            stream.write(("data: " + json + "\n\n").getBytes(StandardCharsets.UTF_8));
            stream.flush();
        }
    }

    static void assertShows(String json, String title, String artist, boolean playing) throws Exception {
        send(json);
        TestGame.await(title + " / " + artist + " / " + playing, () -> title.equals(FlaskClient.songTitle)
                && artist.equals(FlaskClient.songArtist) && FlaskClient.isPlaying == playing);
    }

    @Test
    void trackIsSplitAtTheFirstSeparatorDoubleSpacedFirst() throws Exception {
        // The double-spaced separator is tried first, so Song - Remix  -  Artist splits there;
        // with single ones only the first counts, giving A and B - C.
        assertShows("{\"track\":\"Song - Remix  -  Artist\",\"playing\":true}", "Song - Remix", "Artist", true);
        assertShows("{\"track\":\"A - B - C\"}", "A", "B - C", true);
        // With no separator, the whole track is the title and mode is the artist, else Radio.
        assertShows("{\"track\":\"Just a track\",\"mode\":\"Live\"}", "Just a track", "Live", true);
        assertShows("{\"track\":\"Another track\"}", "Another track", "Radio", true);
    }

    @Test
    void titleAndArtistFallBackInOrder() throws Exception {
        // Title beats station and artist beats sub; subtext comes last, and with neither title nor
        // station the title is Unknown Title.
        assertShows("{\"title\":\"T\",\"station\":\"S\",\"artist\":\"A\",\"sub\":\"B\",\"playing\":true}", "T", "A", true);
        assertShows("{\"station\":\"S\",\"sub\":\"B\",\"subtext\":\"C\"}", "S", "B", true);
        assertShows("{\"subtext\":\"C\"}", "Unknown Title", "C", true);
    }

    @Test
    void playEmojiComesBeforeStatusBeforePlaying() throws Exception {
        // play_emoji decides first, ▶ meaning paused and ⏸ playing; then status, where Paused
        // gives false and TRUE true; playing counts only when neither is sent.
        assertShows("{\"title\":\"1\",\"artist\":\"a\",\"play_emoji\":\"▶\",\"status\":\"Playing\",\"playing\":true}", "1", "a", false);
        assertShows("{\"title\":\"2\",\"artist\":\"a\",\"play_emoji\":\"⏸\",\"playing\":false}", "2", "a", true);
        assertShows("{\"title\":\"3\",\"artist\":\"a\",\"status\":\"Paused\",\"playing\":true}", "3", "a", false);
        assertShows("{\"title\":\"4\",\"artist\":\"a\",\"status\":\"TRUE\",\"playing\":false}", "4", "a", true);
        assertShows("{\"title\":\"5\",\"artist\":\"a\",\"playing\":false}", "5", "a", false);
    }

    @Test
    void logoIsAskedForTheFirstStationFoundInTheTrackElseTheStation() throws Exception {
        // Lets logo requests from earlier events arrive, so clearing drops them all.
        Thread.sleep(500);
        logoRequests.clear();
        // Stations are checked in list order, ignoring case: the empty name is skipped, Rock is
        // not in the track, and Jazz FM matches before Jazz.
        send("{\"track\":\"Live on JAZZ fm\",\"stations\":[\"\",\"Rock\",\"Jazz FM\",\"Jazz\"],\"station\":\"Other\"}");
        assertEquals("Jazz FM", logoRequests.poll(10, TimeUnit.SECONDS));
        send("{\"track\":\"Live\",\"stations\":[\"Rock\"],\"station\":\"Other\"}");
        assertEquals("Other", logoRequests.poll(10, TimeUnit.SECONDS));
        send("{\"title\":\"Ad break\",\"artist\":\"\"}");
        // Other must be asked for again after an event with no station came in between.
        send("{\"track\":\"Live\",\"station\":\"Other\"}");
        assertEquals("Other", logoRequests.poll(10, TimeUnit.SECONDS));
    }
}
