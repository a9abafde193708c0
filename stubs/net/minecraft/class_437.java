// Stand-in for Minecraft's Screen (class_437): its size, its buttons, tick, render and close.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    public final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    /** Called by the game when the screen is set: takes the window's GUI size and builds the buttons. */
    void init(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    protected <T extends class_4185> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** A left click at (x, y) in GUI pixels presses the active button under it. */
    public void click(double x, double y) {
        for (class_4185 child : children) {
            if (child.field_22763 && x >= child.x && x < child.x + child.width && y >= child.y && y < child.y + child.height) {
                child.onPress.accept(child);
                return;
            }
        }
    }
}
