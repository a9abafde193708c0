// Stand-in for Minecraft's DrawContext (class_332) and the renderer behind it: records each draw
// call at its screen position in GUI pixels, after the matrix stack, instead of drawing it.
package net.minecraft;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> calls = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    private String at(int x, int y) {
        Vector2f position = matrices.transformPosition(x, y, new Vector2f());
        return Math.round(position.x) + "," + Math.round(position.y);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        calls.add(String.format("fill %s to %s #%08X", at(x1, y1), at(x2, y2), color));
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        calls.add(String.format("text %s \"%s\" #%08X%s", at(x, y), text, color, shadow ? " shadow" : ""));
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51433(textRenderer, text.string(), x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_1727(text.string()) / 2, y, color);
    }

    /**
     * Records only the id, position, drawn size and texture size; the pipeline, u, v and region
     * size are ignored here, while the real method uses them to pick the part of the texture it
     * draws.
     */
    public void method_25302(String pipeline, class_2960 id, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_1043 texture = class_310.method_1551().method_1531().textures.get(id);
        calls.add(String.format("texture %s %s %dx%d of %dx%d%s", id, at(x, y), width, height, textureWidth, textureHeight,
                texture == null ? " (missing)" : ""));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        calls.add("scissor " + at(x1, y1) + " to " + at(x2, y2));
    }

    public void method_44380() {
        calls.add("scissor off");
    }
}
