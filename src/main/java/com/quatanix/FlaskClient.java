package com.quatanix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class FlaskClient {
    private static final int PORT = 8387;
    private static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /**
     * One HttpClient serves the event stream, the logo downloads and the commands. Its 5 second
     * limit covers connecting only, so the long-lived /events read has no overall timeout.
     */
    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * These are written by the listener thread and read on each frame by the HUD and
     * MediaControlScreen. The starting text shows until the first payload arrives, or until a
     * disconnect replaces the artist.
     */
    public static String songTitle = "Waiting...";
    public static String songArtist = "No Connection";
    /**
     * Left unchanged by a payload that carries none of play_emoji, status or playing.
     */
    public static boolean isPlaying = false;
    public static boolean isConnected = false;

    /**
     * A fixed id under MOD_ID; each new logo replaces the previous one under this same id, so the
     * HUD and the screen always draw from one id.
     */
    public static final class_2960 logoIdentifier = class_2960.method_60655(JefsMod.MOD_ID, "dynamic_station_logo");
    public static boolean hasLogo = false;
    /**
     * They start at 1 and change only when an image decodes; both drawing sites pass them with the
     * texture when hasLogo is true.
     */
    public static int logoWidth = 1;
    public static int logoHeight = 1;
    /**
     * Holds the last name passed on to a logo request. It is set before the request completes, so
     * a failed fetch for a name is only retried after a different or blank name has been queried
     * or the stream has reconnected.
     */
    private static String lastLogoQueried = "";

    public static void start() {
        // The loop never exits: each pass connects, reads until the stream ends or fails, resets
        // the shared state and then waits three seconds before trying again.
        Thread listenerThread = new Thread(() -> {
            while (true) {
                try {
                    System.out.println("[PurrCast-Client] Attempting to connect to Flask at " + BASE_URL + "/events...");
                    // The body is taken as an InputStream so that event lines can be handled as
                    // they arrive, not after the response ends.
                    HttpRequest request = HttpRequest.newBuilder()
                            .uri(URI.create(BASE_URL + "/events"))
                            .header("Accept", "text/event-stream")
                            .GET()
                            .build();

                    HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());

                    if (response.statusCode() == 200) {
                        isConnected = true;
                        // Going offline hides the logo, so the current station's logo is asked for again.
                        lastLogoQueried = "";
                        System.out.println("[PurrCast-Client] Connection established with Flask events stream!");
                        
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body()))) {
                            String line;
                            // Testing isConnected first lets a write of false end reading once the
                            // current readLine returns; readLine returns null when the server
                            // closes the stream.
                            while (isConnected && (line = reader.readLine()) != null) {
                                line = line.trim();
                                if (line.isEmpty()) continue;

                                System.out.println("[PurrCast-Client] Raw line received: " + line);

                                // Only data: lines are parsed; other event-stream lines such as
                                // event: or id: are logged and skipped. A payload that is not a
                                // JSON object, or has a field of the wrong type, goes to the catch
                                // below, and any fields assigned before the failure keep their new
                                // values.
                                if (line.startsWith("data:")) {
                                    try {
                                        String jsonData = line.substring(5).trim();
                                        JsonObject payload = JsonParser.parseString(jsonData).getAsJsonObject();
                                        System.out.println("[PurrCast-Client] Parsed payload JSON: " + payload.toString());
                                        
                                        if (payload.has("track")) {
                                            String track = payload.get("track").getAsString();
                                            // The double-spaced separator is tried first so that a
                                            // title which contains a single-spaced dash stays
                                            // whole: "Song - Part 2  -  Band" gives title "Song -
                                            // Part 2" and artist "Band". With a limit of 2, "A - B
                                            // - C" gives title "A" and artist "B - C".
                                            if (track.contains("  -  ")) {
                                                String[] parts = track.split("  -  ", 2);
                                                songTitle = parts[0].trim();
                                                songArtist = parts[1].trim();
                                            } else if (track.contains(" - ")) {
                                                String[] parts = track.split(" - ", 2);
                                                songTitle = parts[0].trim();
                                                songArtist = parts[1].trim();
                                            } else {
                                                songTitle = track;
                                                songArtist = payload.has("mode") ? payload.get("mode").getAsString() : "Radio";
                                            }
                                        } else {
                                            songTitle = payload.has("title") ? payload.get("title").getAsString() : 
                                                        (payload.has("station") ? payload.get("station").getAsString() : "Unknown Title");
                                            songArtist = payload.has("artist") ? payload.get("artist").getAsString() : 
                                                         (payload.has("sub") ? payload.get("sub").getAsString() : 
                                                         (payload.has("subtext") ? payload.get("subtext").getAsString() : "Unknown Artist"));
                                        }

                                        // The three playback sources are checked in this order, so
                                        // play_emoji wins when several are present. status accepts
                                        // Playing or true in any letter case, and any other value
                                        // means stopped.
                                        if (payload.has("play_emoji")) {
                                            String emoji = payload.get("play_emoji").getAsString();
                                            isPlaying = !"▶".equals(emoji); // ▶ means stopped
                                        } else if (payload.has("status")) {
                                            String status = payload.get("status").getAsString();
                                            isPlaying = "Playing".equalsIgnoreCase(status) || "true".equalsIgnoreCase(status);
                                        } else if (payload.has("playing")) {
                                            isPlaying = payload.get("playing").getAsBoolean();
                                        }

                                        // The logo name is chosen in priority order: a listed
                                        // station whose name appears in the track text, then the
                                        // station field, then artist, then the artist line already
                                        // shown.
                                        String queryName = null;
                                        if (payload.has("stations")) {
                                            try {
                                                JsonArray stationsArray = payload.getAsJsonArray("stations");
                                                String trackStr = payload.has("track") ? payload.get("track").getAsString() : "";
                                                
                                                // The first listed name found inside the track,
                                                // ignoring case, wins. With stations ["Jazz", "Lofi
                                                // Radio"] and track "Lofi Radio - Chill", the query
                                                // is "Lofi Radio". Blank entries are skipped because
                                                // an empty string is contained in every track.
                                                for (JsonElement el : stationsArray) {
                                                    String stationName = el.getAsString().trim();
                                                    if (!stationName.isEmpty() && trackStr.toLowerCase().contains(stationName.toLowerCase())) {
                                                        queryName = stationName;
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A stations value that is not an array of strings
                                                // is logged here and leaves queryName null, so the
                                                // fallbacks below apply.
                                                System.err.println("[PurrCast-Client] Error scanning station list: " + e.getMessage());
                                            }
                                        }

                                        if (queryName == null) {
                                            if (payload.has("station")) {
                                                queryName = payload.get("station").getAsString();
                                            } else if (payload.has("artist")) {
                                                queryName = payload.get("artist").getAsString();
                                            } else {
                                                // songArtist here may be the split artist, the mode
                                                // or Radio, depending on which track branch ran
                                                // above.
                                                queryName = songArtist;
                                            }
                                        }
                                        // This runs for every payload; fetchLogo ignores a name
                                        // equal to the last query, so a repeated station starts no
                                        // new download.
                                        fetchLogo(queryName);
                                    } catch (Exception e) {
                                        System.err.println("[PurrCast-Client] Failed to parse JSON body: " + line);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // A stream that the server ended is a lost connection too.
                        isConnected = false;
                        hasLogo = false;
                        // songTitle keeps its last value; only the artist line switches to the
                        // offline text.
                        songArtist = "No Connection";
                    } else {
                        // The body is closed here because the reader in the success branch, which
                        // closes it there, is never reached.
                        response.body().close();
                        System.err.println("[PurrCast-Client] Server returned error code: " + response.statusCode());
                        isConnected = false;
                        hasLogo = false;
                        songArtist = "No Connection";
                    }
                } catch (Exception e) {
                    // A refused connection, a timeout or a read error all end up here and reset
                    // the same fields as a normal end of stream.
                    isConnected = false;
                    hasLogo = false;
                    songArtist = "No Connection";
                    System.err.println("[PurrCast-Client] Connection failed or closed: " + e.getMessage());
                }
                try {
                    // An interrupt is swallowed, so interrupting this thread only shortens one
                    // wait and does not stop the loop.
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {}
            }
        });
        // As a daemon, the thread does not keep the JVM running at shutdown.
        listenerThread.setDaemon(true);
        listenerThread.setName("PurrCast-Stream-Listener");
        listenerThread.start();
    }

    /**
     * Returns right away; the image arrives through sendAsync. A null or blank name hides the
     * logo. A name equal to the previous query is ignored, and the current logo state stays as it
     * is. A reply for a name that is no longer the last one queried is dropped.
     */
    public static void fetchLogo(String queryName) {
        if (queryName == null || queryName.trim().isEmpty()) {
            hasLogo = false;
            lastLogoQueried = "";
            return;
        }

        // Trimming before the comparison makes " Jazz" and "Jazz" count as the same query.
        final String finalQueryName = queryName.trim();
        if (finalQueryName.equals(lastLogoQueried)) {
            return;
        }

        // The name is recorded before sending, which lets the reply handlers below spot replies
        // that a newer query has overtaken.
        lastLogoQueried = finalQueryName;
        System.out.println("[PurrCast-Client] Requesting logo for: " + finalQueryName);

        try {
            // URLEncoder produces form encoding, where a space becomes +, and a URL path keeps +
            // as a literal plus. Replacing it turns "Lofi Radio" into "Lofi%20Radio". A real plus
            // in the name is already %2B and is not affected.
            String encodedName = URLEncoder.encode(finalQueryName, StandardCharsets.UTF_8).replace("+", "%20");
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(BASE_URL + "/api/station_image/" + encodedName))
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();

            client.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()).thenAccept(response -> {
                // Replies can arrive out of order; a reply for an older name is dropped so it
                // cannot overwrite the logo or hasLogo of the current one.
                if (!finalQueryName.equals(lastLogoQueried)) return;
                if (response.statusCode() == 200) {
                    String uriStr = response.uri().toString().toLowerCase();
                    String contentDisp = response.headers().firstValue("content-disposition").orElse("").toLowerCase();
                    // A reply that names static.png in its URI or in its content-disposition
                    // header, compared in lower case, counts as having no logo.
                    if (uriStr.contains("static.png") || contentDisp.contains("static.png")) {
                        System.out.println("[PurrCast-Client] Rejected logo: matched fallback 'Static.png'");
                        hasLogo = false;
                        return;
                    }
                    
                    byte[] pngBytes = response.body();
                    if (pngBytes != null && pngBytes.length > 0) {
                        // If method_1551 returns null, the bytes are dropped and hasLogo keeps its
                        // previous value.
                        class_310 mc = class_310.method_1551();
                        if (mc != null) {
                            // Decoding and texture work go through mc.execute. The staleness check
                            // is repeated inside because a newer query may begin between
                            // scheduling and running.
                            mc.execute(() -> {
                                if (!finalQueryName.equals(lastLogoQueried)) return;
                                try (ByteArrayInputStream bais = new ByteArrayInputStream(pngBytes)) {
                                    class_1011 image = class_1011.method_4309(bais);
                                    if (image != null) {
                                        // The size is recorded before hasLogo turns true, so both
                                        // drawing sites pass the new image's dimensions along with
                                        // the texture.
                                        logoWidth = image.method_4307();
                                        logoHeight = image.method_4323();
                                        // The entry already under logoIdentifier goes to
                                        // method_4615 before the new class_1043 is given to
                                        // method_4616 under the same id, so one id is reused for
                                        // every logo.
                                        mc.method_1531().method_4615(logoIdentifier);
                                        class_1043 texture = new class_1043(() -> "dynamic_station_logo", image);
                                        mc.method_1531().method_4616(logoIdentifier, texture);
                                        hasLogo = true;
                                        System.out.println("[PurrCast-Client] Logo texture loaded successfully (" + logoWidth + "x" + logoHeight + ")");
                                    } else {
                                        hasLogo = false;
                                    }
                                } catch (Exception e) {
                                    System.err.println("[PurrCast-Client] Error registering dynamic texture: " + e.getMessage());
                                    hasLogo = false;
                                }
                            });
                        }
                    } else {
                        hasLogo = false;
                    }
                } else {
                    hasLogo = false;
                }
            }).exceptionally(ex -> {
                System.err.println("[PurrCast-Client] Connection error fetching station logo: " + ex.getMessage());
                // This catches network failures and also any exception thrown in the thenAccept
                // callback. hasLogo is cleared only if no newer query has started since.
                if (finalQueryName.equals(lastLogoQueried)) hasLogo = false;
                return null;
            });
        } catch (Exception e) {
            System.err.println("[PurrCast-Client] Failed to prepare station logo request: " + e.getMessage());
            // Reached when the request cannot be built, for example from an invalid URI.
            // lastLogoQueried already holds this name, so the same name is not retried.
            hasLogo = false;
        }
    }

    /**
     * Sends a GET to /api/<command> and returns at once. The response code and body are only
     * logged, and no failure reaches the caller. The command goes into the path unencoded; every
     * caller shown passes a fixed word.
     */
    private static void sendApiCommand(String command) {
        System.out.println("[PurrCast-Client] Sending API request: /api/" + command);
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(BASE_URL + "/api/" + command))
                    .GET()
                    .build();

            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                  .thenAccept(response -> {
                      System.out.println("[PurrCast-Client] Command '" + command + "' API Response Code: " + response.statusCode());
                      System.out.println("[PurrCast-Client] Command '" + command + "' API Response Body: " + response.body());
                  })
                  .exceptionally(ex -> {
                      System.err.println("[PurrCast-Client] Command '" + command + "' failed to send");
                      ex.printStackTrace();
                      return null;
                  });
        } catch (Exception e) {
            System.err.println("[PurrCast-Client] Error preparing command: " + command);
            e.printStackTrace();
        }
    }

    /**
     * togglePlay, next and prev return at once; the play state shown changes only when the event
     * stream reports it.
     */
    public static void togglePlay() {
        sendApiCommand("toggle_play");
    }

    public static void next() {
        sendApiCommand("next");
    }

    public static void prev() {
        sendApiCommand("prev");
    }
}
