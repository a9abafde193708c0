// Stand-in for Minecraft's ButtonWidget (class_4185) and its builder.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 {
    public boolean field_22763 = true;
    private class_2561 message;
    final Consumer<class_4185> onPress;
    final int x, y, width, height;

    private class_4185(Builder builder) {
        this.message = builder.message;
        this.onPress = builder.onPress;
        this.x = builder.x;
        this.y = builder.y;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static Builder method_46430(class_2561 message, Consumer<class_4185> onPress) {
        return new Builder(message, onPress);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** An inactive button is drawn darker, with a grey label. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static class Builder {
        private final class_2561 message;
        private final Consumer<class_4185> onPress;
        /**
         * Size starts at 0 in this stub, so a button built without method_46434 has no area and
         * takes no clicks; Minecraft's builder starts it at 150 by 20.
         */
        private int x, y, width, height;

        private Builder(class_2561 message, Consumer<class_4185> onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this);
        }
    }
}
