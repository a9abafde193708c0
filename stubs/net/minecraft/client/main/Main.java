// Stand-in for the game itself: opens a real GLFW window (854x480 at GUI scale 2, so 427x240 GUI
// pixels), loads the mods through fabric.mod.json, puts a player in a world and runs the game loop at
// 20 ticks a second. Nothing is really drawn: the stand-in DrawContext records each frame, and F2
// prints the last one.
package net.minecraft.client.main;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.ModLoader;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryUtil.NULL;

public class Main {
    public static class_310 client;
    public static class_332 frame = new class_332();

    public static void main(String[] args) throws Exception {
        start();
        long window = client.method_22683().method_4490();
        while (!glfwWindowShouldClose(window)) {
            long next = System.currentTimeMillis() + 50;
            tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        glfwTerminate();
    }

    public static void start() throws Exception {
        if (!glfwInit()) throw new IllegalStateException("GLFW did not start: no X display?");
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        long window = glfwCreateWindow(854, 480, "Minecraft (stand-in)", NULL, NULL);
        if (window == NULL) throw new IllegalStateException("GLFW could not open the window");
        glfwSetKeyCallback(window, (handle, key, scancode, action, mods) -> {
            if (action == GLFW_PRESS) key(key);
        });
        glfwSetMouseButtonCallback(window, (handle, button, action, mods) -> {
            if (button == GLFW_MOUSE_BUTTON_LEFT && action == GLFW_PRESS && client.field_1755 != null) {
                int[] cursor = cursor();
                client.field_1755.click(cursor[0], cursor[1]);
            }
        });
        client = new class_310(new class_1041(window, 854, 480, 2));
        ModLoader.load();
        client.field_1724 = new class_746();
        System.out.println("[Game] Joined a world");
    }

    /** A key press (not a repeat): F1 and F2, else the bindings on that key while no screen is open. */
    public static void key(int key) {
        if (key == GLFW_KEY_F1) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
        } else if (key == GLFW_KEY_F2) {
            System.out.println("[Game] Frame:\n  " + String.join("\n  ", frame.calls));
        } else if (client.field_1755 == null) {
            for (class_304 binding : KeyBindingHelper.BINDINGS) {
                if (binding.code == key) binding.press();
            }
        }
    }

    private static int[] cursor() {
        double[] x = new double[1], y = new double[1];
        glfwGetCursorPos(client.method_22683().method_4490(), x, y);
        int scale = client.method_22683().scale();
        return new int[] {(int) x[0] / scale, (int) y[0] / scale};
    }

    public static void tick() {
        glfwPollEvents();
        client.tick();
        int[] cursor = cursor();
        frame = client.render(cursor[0], cursor[1]);
    }
}
