// Stand-in for Fabric Loader's start-up: reads every fabric.mod.json on the class path and runs
// the "main" entrypoints of all mods, then their "client" entrypoints.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModLoader {
    public static void load() throws Exception {
        List<JsonObject> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                entrypoints.add(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints"));
            }
        }
        for (Object entrypoint : create(entrypoints, "main")) ((ModInitializer) entrypoint).onInitialize();
        for (Object entrypoint : create(entrypoints, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
    }

    private static List<Object> create(List<JsonObject> entrypoints, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        for (JsonObject mod : entrypoints) {
            if (mod == null || !mod.has(kind)) continue;
            // Each entry is read as a plain class name string; real Fabric Loader also accepts
            // objects with an adapter and a value, which this stub cannot read.
            for (JsonElement name : mod.getAsJsonArray(kind)) {
                created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return created;
    }
}
