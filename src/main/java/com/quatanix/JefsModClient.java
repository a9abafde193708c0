/*
 * Connects the client side: it starts the FlaskClient listener, registers the M and H key bindings
 * in one PurrCast category, and registers two callbacks. The end-of-tick callback uses up queued
 * key presses to open MediaControlScreen or to flip showHud. The HUD callback draws a small
 * now-playing box in the top-right corner on every frame, reading FlaskClient's static fields.
 * Title and artist scroll back and forth when they are wider than the space beside the optional
 * logo.
 */
package com.quatanix;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class JefsModClient implements ClientModInitializer {
    private static class_304 openGuiKey;
    private static class_304 toggleHudKey;
    public static boolean showHud = true;
    /**
     * Makes the startup message print once, on the first HUD frame drawn while connected.
     */
    private static boolean loggedHudStartup = false;

    private static final class_304.class_11900 PURRCAST_CATEGORY = new class_304.class_11900(class_2960.method_60655(JefsMod.MOD_ID, "purrcast"));

    @Override
    public void onInitializeClient() {
        // Started first so that the stream is already connecting before any tick or HUD frame
        // reads FlaskClient's fields.
        FlaskClient.start();

        // Register M key binding
        openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.jefsmod.open_gui", 
                class_3675.class_307.field_1668, 
                GLFW.GLFW_KEY_M, 
                PURRCAST_CATEGORY
        ));

        // Register H key binding for HUD visibility
        toggleHudKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.jefsmod.toggle_hud", 
                class_3675.class_307.field_1668, 
                GLFW.GLFW_KEY_H, 
                PURRCAST_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Check for GUI open on M press
            while (openGuiKey.method_1436()) {
                // Each loop pass uses up one queued press. A press made while field_1724 is null,
                // or while a MediaControlScreen is already open, is dropped with no effect.
                if (client.field_1724 != null && !(client.field_1755 instanceof MediaControlScreen)) {
                    client.method_1507(new MediaControlScreen());
                }
            }

            // Check for HUD visibility toggle on H press
            while (toggleHudKey.method_1436()) {
                if (client.field_1724 != null) {
                    showHud = !showHud;
                    client.field_1724.method_7353(class_2561.method_43470("§6[PurrCast] HUD Overlay toggled " + (showHud ? "§aON" : "§cOFF")), true);
                }
            }
        });

        // HUD Overlay Rendering
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            if (client == null || !showHud) return;
            
            // Hide the overlay while the game HUD is hidden (F1)
            if (client.field_1690.field_1842) return;

            if (!loggedHudStartup && FlaskClient.isConnected) {
                System.out.println("[PurrCast-Client] HUD rendering pipeline active and drawing!");
                loggedHudStartup = true;
            }

            // The box sits 10 px from the right and top edges: with a width of 427, x = 427 - 125
            // - 10 = 292, and the text column starts 6 px in, at 298.
            int width = client.method_22683().method_4486();
            int boxWidth = 125;
            int boxHeight = 28;
            int x = width - boxWidth - 10;
            int y = 10;
            int textPaddingLeft = 6;

            // Draw semi-transparent dark box background and subtle borders
            context.method_25294(x, y, x + boxWidth, y + boxHeight, 0xD5111111);
            context.method_25294(x, y, x + 2, y + boxHeight, 0xFF00C0FF); // Cyan left border
            context.method_25294(x + 2, y, x + boxWidth, y + 1, 0xFF353535); // Top border
            context.method_25294(x + 2, y + boxHeight - 1, x + boxWidth, y + boxHeight, 0xFF252525); // Bottom border
            context.method_25294(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, 0xFF353535); // Right border

            int currentX = x + textPaddingLeft;

            // Offline, the box shows only two fixed lines and returns, so neither the logo nor the
            // song fields are drawn.
            if (!FlaskClient.isConnected) {
                context.method_51433(client.field_1772, "§cServer Offline", currentX, y + 5, 0xFFFFFFFF, true);
                context.method_51433(client.field_1772, "§7Connection Error", currentX, y + 15, 0xFF808080, true);
                return;
            }

            int textStartX = currentX;

            // The logo fills a 20 px square 4 px below the box top. The text moves right by the
            // logo width plus a 6 px gap, from x + 6 to x + 32.
            if (FlaskClient.hasLogo) {
                int logoSize = 20;
                int logoX = currentX;
                int logoY = y + 4;
                
                // Draw logo square border
                context.method_25294(logoX - 1, logoY - 1, logoX + logoSize + 1, logoY + logoSize + 1, 0xFF2A2A2A);
                context.method_25294(logoX, logoY, logoX + logoSize, logoY + logoSize, 0xFF000000); // Backing
                // Draw logo image
                context.method_25302(
                        class_10799.field_56883, 
                        FlaskClient.logoIdentifier, 
                        logoX, logoY, 
                        0f, 0f, 
                        logoSize, logoSize, 
                        FlaskClient.logoWidth, FlaskClient.logoHeight, 
                        FlaskClient.logoWidth, FlaskClient.logoHeight
                );
                
                textStartX = currentX + logoSize + 6;
            }
            // The width left for text, keeping 5 px free on the right: 125 - 32 - 5 = 88 px with a
            // logo, and 125 - 6 - 5 = 114 px without one.
            int maxTextWidth = boxWidth - (textStartX - x) - 5;

            String formattedTitle = "§e♪ " + FlaskClient.songTitle;

            // Title scrolling logic
            int titleWidth = client.field_1772.method_1727(formattedTitle);
            // Positive only when the title is wider than its space, and then it is the largest
            // shift needed to show the title's end.
            int maxTitleScroll = titleWidth - maxTextWidth;
            int titleOffset = 0;
            if (maxTitleScroll > 0) {
                int cycleTime = 6000;
                // Each 6 second cycle holds the start for 1.5 s, eases to the end over 3 s with
                // smoothstep, holds the end for 1.5 s, then jumps back. At progress 3000, t = 0.5
                // and smoothT = 0.25 × 2 = 0.5, so a 62 px overflow gives an offset of 31. The
                // extra 500 ms runs the title's cycle half a second ahead of the artist's.
                long progress = (System.currentTimeMillis() + 500) % cycleTime;
                if (progress < 1500) {
                    titleOffset = 0;
                } else if (progress > 4500) {
                    titleOffset = maxTitleScroll;
                } else {
                    float t = (progress - 1500) / 3000.0f;
                    float smoothT = t * t * (3.0f - 2.0f * t);
                    titleOffset = (int)(smoothT * maxTitleScroll);
                }
            }

            // Title line (at y + 5)
            context.method_44379(textStartX, y, textStartX + maxTextWidth, y + boxHeight);
            context.method_51448().pushMatrix();
            context.method_51448().translate(textStartX, y + 5);
            context.method_51433(client.field_1772, formattedTitle, -titleOffset, 0, 0xFFFFFFFF, true);
            context.method_51448().popMatrix();
            context.method_44380();

            // Artist line (Scaled at y + 16)
            String formattedArtist = "§7" + FlaskClient.songArtist;
            // The artist is drawn at 0.8 scale, so its width is measured unscaled and the space is
            // converted to unscaled units. For example, 88 / 0.8 = 110, so a 150-unit artist needs
            // a 40-unit shift, which is 32 px on screen.
            float scale = 0.8f;
            int artistWidth = client.field_1772.method_1727(formattedArtist);
            int maxArtistScrollUnscaled = artistWidth - (int)(maxTextWidth / scale);
            int artistOffsetUnscaled = 0;
            if (maxArtistScrollUnscaled > 0) {
                int cycleTime = 6000;
                // Same timing as the title, but without the 500 ms lead.
                long progress = System.currentTimeMillis() % cycleTime;
                if (progress < 1500) {
                    artistOffsetUnscaled = 0;
                } else if (progress > 4500) {
                    artistOffsetUnscaled = maxArtistScrollUnscaled;
                } else {
                    float t = (progress - 1500) / 3000.0f;
                    float smoothT = t * t * (3.0f - 2.0f * t);
                    artistOffsetUnscaled = (int)(smoothT * maxArtistScrollUnscaled);
                }
            }

            context.method_44379(textStartX, y, textStartX + maxTextWidth, y + boxHeight);
            context.method_51448().pushMatrix();
            context.method_51448().translate(textStartX, y + 16);
            // Scaling after the translation keeps the line's origin at y + 16 and makes the offset
            // below count in unscaled units.
            context.method_51448().scale(scale, scale);
            context.method_51433(client.field_1772, formattedArtist, -artistOffsetUnscaled, 0, 0xFFFFFFFF, true);
            context.method_51448().popMatrix();
            context.method_44380();
        });
    }
}
