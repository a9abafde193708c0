// Stand-in for Minecraft's TextRenderer (class_327): 6 px a character, § codes not counted.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }
}
