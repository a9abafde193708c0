/*
 * A pop-up jukebox screen. Three buttons send prev, toggle-play and next through FlaskClient, and
 * each frame draws a panel with the now-playing text, plus the station logo when one has loaded,
 * all read from FlaskClient's static fields. Rendering also enables or disables the buttons from
 * isConnected and refreshes the play button's label from isPlaying, so the screen follows the
 * event stream without keeping its own copy. A tick check closes the screen when M is pressed a
 * second time.
 */
package com.quatanix;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class MediaControlScreen extends class_437 {
    private class_4185 playPauseButton;
    private class_4185 nextButton;
    private class_4185 prevButton;
    /**
     * Stays false until M has been seen released, so the press that opened the screen cannot also
     * close it.
     */
    private boolean keyReleased = false;

    /**
     * Protected, so only classes in this package can create it; JefsModClient opens it when M is
     * pressed.
     */
    protected MediaControlScreen() {
        super(class_2561.method_43470("PurrCast Jukebox"));
    }

    @Override
    protected void method_25426() {
        // The three buttons sit in one row from centerX - 95 to centerX + 95 with 5 px gaps. They
        // are placed at centerY + 15, which is 65 px below the panel top drawn in method_25394.
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        this.prevButton = class_4185.method_46430(class_2561.method_43470("<<"), button -> FlaskClient.prev())
                .method_46434(centerX - 95, centerY + 15, 50, 20)
                .method_46431();
        this.method_37063(this.prevButton);

        // The label set here is only the starting one; method_25394 rewrites it on every frame
        // from isPlaying.
        this.playPauseButton = class_4185.method_46430(class_2561.method_43470(FlaskClient.isPlaying ? "Pause" : "Play"), button -> FlaskClient.togglePlay())
                .method_46434(centerX - 40, centerY + 15, 80, 20)
                .method_46431();
        this.method_37063(this.playPauseButton);

        this.nextButton = class_4185.method_46430(class_2561.method_43470(">>"), button -> FlaskClient.next())
                .method_46434(centerX + 45, centerY + 15, 50, 20)
                .method_46431();
        this.method_37063(this.nextButton);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Close the screen when M is pressed again after having been released
        long window = class_310.method_1551().method_22683().method_4490();
        int state = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_M);
        if (state == GLFW.GLFW_RELEASE) {
            keyReleased = true;
        }
        if (keyReleased && state == GLFW.GLFW_PRESS) {
            this.method_25419();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Draw styled container surface (semi-transparent dark background with cyan/grey borders)
        int boxW = 210;
        int boxH = 90;
        // The panel's top is 50 px above center, so it spans centerY - 50 to centerY + 40 and
        // holds the button row at centerY + 15 to centerY + 35.
        int boxX = centerX - boxW / 2;
        int boxY = centerY - 50;

        // Background Surface
        context.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xF2141414);
        // Accent Left Border
        context.method_25294(boxX, boxY, boxX + 3, boxY + boxH, 0xFF00C0FF);
        // Top & Bottom lines
        context.method_25294(boxX - 1, boxY - 1, boxX + boxW + 1, boxY, 0xFF353535);
        context.method_25294(boxX - 1, boxY + boxH, boxX + boxW + 1, boxY + boxH + 1, 0xFF252525);
        context.method_25294(boxX - 1, boxY, boxX, boxY + boxH, 0xFF353535);
        context.method_25294(boxX + boxW, boxY, boxX + boxW + 1, boxY + boxH, 0xFF353535);

        // Both field_22763 on the buttons and the play label are rewritten on every frame, so the
        // screen changes as soon as isConnected or isPlaying does.
        if (!FlaskClient.isConnected) {
            context.method_27534(this.field_22793, class_2561.method_43470("§c§lServer Offline"), centerX, boxY + 15, 0xFFFFFFFF);
            context.method_27534(this.field_22793, class_2561.method_43470("§7Ensure PurrCast is running."), centerX, boxY + 35, 0xFFFFFFFF);
            context.method_27534(this.field_22793, class_2561.method_43470("§7102 ERR_CONNECTION_REFUSED"), centerX, boxY + 47, 0xFFFFFFFF);
            
            if (this.prevButton != null) this.prevButton.field_22763 = false;
            if (this.playPauseButton != null) this.playPauseButton.field_22763 = false;
            if (this.nextButton != null) this.nextButton.field_22763 = false;
        } else {
            if (this.prevButton != null) this.prevButton.field_22763 = true;
            if (this.playPauseButton != null) this.playPauseButton.field_22763 = true;
            if (this.nextButton != null) this.nextButton.field_22763 = true;
            
            if (this.playPauseButton != null) {
                this.playPauseButton.method_25355(class_2561.method_43470(FlaskClient.isPlaying ? "Pause" : "Play"));
            }

            String title = FlaskClient.songTitle;
            String artist = FlaskClient.songArtist;

            if (FlaskClient.hasLogo) {
                // Truncate title & artist to avoid overlapping logo
                String cleanTitle = title.length() > 22 ? title.substring(0, 19) + "..." : title;
                String cleanArtist = artist.length() > 26 ? artist.substring(0, 23) + "..." : artist;

                // The 42 px logo starts 15 px into the panel and ends at boxX + 57, so labels at
                // boxX + 68 leave an 11 px gap.
                int logoSize = 42;
                int logoX = boxX + 15;
                int logoY = boxY + 12;

                // Draw square decorative frame border for logo
                context.method_25294(logoX - 1, logoY - 1, logoX + logoSize + 1, logoY + logoSize + 1, 0xFF4F4F4F);
                context.method_25294(logoX, logoY, logoX + logoSize, logoY + logoSize, 0xFF000000); // Backing
                
                context.method_25302(
                        class_10799.field_56883, 
                        FlaskClient.logoIdentifier, 
                        logoX, logoY, 
                        0f, 0f, 
                        logoSize, logoSize, 
                        FlaskClient.logoWidth, FlaskClient.logoHeight, 
                        FlaskClient.logoWidth, FlaskClient.logoHeight
                );

                // Draw labels to the right of logo
                context.method_27535(this.field_22793, class_2561.method_43470("§b§lNow Playing" + (FlaskClient.isPlaying ? " §a●" : " §e■")), boxX + 68, boxY + 13, 0xFFFFFFFF);
                context.method_27535(this.field_22793, class_2561.method_43470("§e" + cleanTitle), boxX + 68, boxY + 30, 0xFFFFFFFF);
                context.method_27535(this.field_22793, class_2561.method_43470("§7" + cleanArtist), boxX + 68, boxY + 42, 0xFFFFFFFF);
            } else {
                // Truncate longer strings to fit container
                String cleanTitle = title.length() > 32 ? title.substring(0, 29) + "..." : title;
                String cleanArtist = artist.length() > 36 ? artist.substring(0, 33) + "..." : artist;
                
                context.method_27534(this.field_22793, class_2561.method_43470("§b§lNow Playing" + (FlaskClient.isPlaying ? " §a●" : " §e■")), centerX, boxY + 12, 0xFFFFFFFF);
                context.method_27534(this.field_22793, class_2561.method_43470("§e" + cleanTitle), centerX, boxY + 30, 0xFFFFFFFF);
                context.method_27534(this.field_22793, class_2561.method_43470("§7" + cleanArtist), centerX, boxY + 42, 0xFFFFFFFF);
            }
        }

        // The buttons are drawn again after the panel rectangles, which were drawn after
        // super.method_25394, so the panel does not hide them.
        this.prevButton.method_25394(context, mouseX, mouseY, delta);
        this.playPauseButton.method_25394(context, mouseX, mouseY, delta);
        this.nextButton.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25422() {
        return true;
    }
}
