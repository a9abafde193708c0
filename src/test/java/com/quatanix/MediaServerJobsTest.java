/*
 * Runs the jobs that need the media server against a new MediaServer on port 8387 for every test,
 * fed by the example stations file. Setup waits until FlaskClient is connected and shows the first
 * station; teardown closes the screen, stops the server and waits until the client is offline.
 */
package com.quatanix;

import mediaserver.MediaServer;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs that need the media server: the stand-in runs on the example stations file. */
class MediaServerJobsTest {
    static final Path STATIONS = Path.of("stubs/mediaserver/stations.txt");
    MediaServer server;
    class_310 client;

    @BeforeEach
    void startServer() throws Exception {
        client = TestGame.client();
        server = new MediaServer(STATIONS, 8387);
        TestGame.await("the first station", () -> FlaskClient.isConnected && "Miles Davis".equals(FlaskClient.songArtist));
    }

    @AfterEach
    void stopServer() throws Exception {
        client.method_1507(null);
        server.stop();
        // Without this wait, the next setup could pass on the old connection's values, which match
        // the new server's first station.
        TestGame.await("offline", () -> !FlaskClient.isConnected);
    }

    @Test
    void streamSetsTitleArtistAndPlayingState() throws Exception {
        TestGame.await("the track on the HUD", () -> TestGame.frame().contains("\"§e♪ So What\""));
        assertTrue(TestGame.frame().contains("\"§7Miles Davis\""));
        assertTrue(FlaskClient.isPlaying);
    }

    @Test
    void screenButtonsSendTheCommands() throws Exception {
        TestGame.press("m");
        // The buttons sit 70 GUI pixels apart: 283 is >>, 213 play/pause, 143 <<; click doubles
        // each point for scale 2, so 283,145 lands at 567,291.
        TestGame.click(283, 145);
        TestGame.await("the next station", () -> "Rainy Window".equals(FlaskClient.songTitle));
        TestGame.click(213, 145);
        TestGame.await("paused", () -> !FlaskClient.isPlaying && TestGame.frame().contains("\"Play\" #FFFFFFFF"));
        TestGame.click(143, 145);
        TestGame.await("the first station again", () -> "So What".equals(FlaskClient.songTitle));
    }

    @Test
    void stationLogoIsDrawnAtItsImageSizeAndAStationWithoutOneHasNone() throws Exception {
        BufferedImage png = ImageIO.read(STATIONS.resolveSibling("Jazz FM.png").toFile());
        // The expected texture size is the PNG's own; %s takes the position and the drawn size,
        // 20x20 on the HUD and 42x42 on the screen.
        String texture = "texture jefsmod:dynamic_station_logo %s of " + png.getWidth() + "x" + png.getHeight();
        TestGame.await("the logo", () -> FlaskClient.hasLogo);
        assertTrue(TestGame.frame().contains(texture.formatted("298,14 20x20")), TestGame.frame());
        TestGame.press("m");
        assertTrue(TestGame.frame().contains(texture.formatted("123,82 42x42")), TestGame.frame());

        FlaskClient.next();
        // The next station has no PNG, so the server sends a blank Static.png, and the client must
        // report no logo for it.
        TestGame.await("no logo", () -> "Lofi Collective".equals(FlaskClient.songArtist) && !FlaskClient.hasLogo);
    }

    @Test
    void goesOfflineWhenTheServerStopsAndComesBackWithIt() throws Exception {
        TestGame.await("the logo", () -> FlaskClient.hasLogo);
        server.stop();
        TestGame.await("offline", () -> TestGame.frame().contains("\"§cServer Offline\""));
        // A new server on the same port starts again at the first station, so the client must
        // reconnect without help.
        server = new MediaServer(STATIONS, 8387);
        TestGame.await("online", () -> TestGame.frame().contains("\"§e♪ So What\"") && FlaskClient.hasLogo);
    }
}
