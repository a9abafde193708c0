// Stand-in for Minecraft's Window (class_1041): the GLFW handle and the size in GUI pixels.
package net.minecraft;

public record class_1041(long handle, int width, int height, int scale) {
    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return width / scale;
    }

    public int scaledHeight() {
        return height / scale;
    }
}
