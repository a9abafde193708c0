/*
 * Checks the mod's start-up, its two key bindings, its HUD overlay and its control screen while
 * nothing answers on the media server port. Each test sends real key presses through TestGame,
 * ticks the game and reads the recorded frame or the client's fields. The game and its state are
 * shared, so tests that change the state undo it.
 */
package com.quatanix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_H;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_M;

/** The game's own jobs, with no media server running. */
class GameJobsTest {
    static class_310 client;

    @BeforeAll
    static void startOffline() throws Exception {
        client = TestGame.client();
        // The offline assertions need FlaskClient to have stopped trying to connect, so setup
        // ticks the game until it has, for 10 s at most.
        TestGame.await("offline", () -> !FlaskClient.isConnected);
    }

    @Test
    void startRunsBothEntrypointsAndBindsTheKeys() throws Exception {
        assertTrue(TestGame.startLog.contains("PurrCast initialized successfully!"), TestGame.startLog);
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PurrCast-Stream-Listener")));
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/jefsmod/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Integer> keys = new HashMap<>();
        for (class_304 binding : KeyBindingHelper.BINDINGS) {
            keys.put(binding.translationKey, binding.code);
            assertTrue(lang.has(binding.translationKey), binding.translationKey);
            // Category keys are built as key.category.<namespace>.<path> from the category's
            // identifier.
            assertTrue(lang.has("key.category." + binding.category.id().namespace() + "." + binding.category.id().path()));
        }
        // Map equality allows exactly these two bindings: a third one fails here, and a repeated
        // translation key would overwrite the first.
        assertEquals(Map.of("key.jefsmod.open_gui", GLFW_KEY_M, "key.jefsmod.toggle_hud", GLFW_KEY_H), keys);
    }

    @Test
    void mOpensOneScreenOnlyWithAPlayerAndMAgainClosesIt() throws Exception {
        class_746 player = client.field_1724;
        // With no player, M must open nothing; the player is put back at once so the later steps
        // and tests have one.
        client.field_1724 = null;
        TestGame.press("m");
        assertNull(client.field_1755);
        client.field_1724 = player;

        TestGame.press("m");
        class_437 screen = client.field_1755;
        assertInstanceOf(MediaControlScreen.class, screen);
        // A press counted straight on the binding while the screen is open, then one tick, must
        // leave the same screen instance open.
        KeyBindingHelper.BINDINGS.stream().filter(b -> b.code == GLFW_KEY_M).forEach(class_304::press);
        Main.tick();
        assertSame(screen, client.field_1755);

        TestGame.press("m");
        assertNull(client.field_1755);
    }

    @Test
    void hTogglesTheOverlayWithAnActionBarLine() throws Exception {
        TestGame.press("h");
        // showHud starts true; §c and §a are the red and green colour codes of the OFF and ON
        // words.
        assertFalse(JefsModClient.showHud);
        assertEquals("[Action bar] §6[PurrCast] HUD Overlay toggled §cOFF", last(client.field_1724.messages));
        TestGame.press("h");
        assertTrue(JefsModClient.showHud);
        assertEquals("[Action bar] §6[PurrCast] HUD Overlay toggled §aON", last(client.field_1724.messages));
    }

    @Test
    void hudShowsTheOfflineLinesAtTheTopRightAndNothingUnderF1() throws Exception {
        Main.tick();
        assertTrue(TestGame.frame().contains("text 298,15 \"§cServer Offline\""), TestGame.frame());
        assertTrue(TestGame.frame().contains("text 298,25 \"§7Connection Error\""));
        TestGame.press("F1");
        // Under F1 the HUD draws nothing at all; the second F1 shows it again for later tests.
        assertEquals("", TestGame.frame());
        TestGame.press("F1");
    }

    @Test
    void screenButtonsAreInactiveOffline() throws Exception {
        TestGame.press("m");
        String frame = TestGame.frame();
        assertTrue(frame.contains("§c§lServer Offline"), frame);
        // The middle label follows whatever FlaskClient.isPlaying last was; each button must be
        // drawn in the grey #FFA0A0A0.
        for (String label : List.of("<<", FlaskClient.isPlaying ? "Pause" : "Play", ">>")) {
            assertTrue(frame.contains("\"" + label + "\" #FFA0A0A0"), label);
        }
    }

    @AfterEach
    void closeScreen() {
        // Runs after each test so the next one starts with no screen open, even if an assertion
        // failed.
        client.method_1507(null);
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }
}
