// Stand-in for Minecraft's ClientPlayerEntity (class_746): prints and keeps the messages it is sent.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_746 {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    /** overlay: on the action bar, else in the chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        String line = (overlay ? "[Action bar] " : "[Chat] ") + message.string();
        messages.add(line);
        System.out.println(line);
    }
}
