package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for Minecraft's text component: literal or translatable text, resolved through the
 * mod's en_us.json as the game does; an unknown key shows as itself.
 */
public class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true, new Object[0]);
    }

    public static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false, new Object[0]);
    }

    public static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        String format = language().get(text);
        // String.format accepts any Java conversion and throws on a bad one, while Minecraft
        // parses only %s, numbered %s and %% itself.
        return format == null ? text : String.format(format, args);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            try (Reader in = new InputStreamReader(Component.class.getResourceAsStream("/assets/apothic_attributes_categories/lang/en_us.json"), StandardCharsets.UTF_8)) {
                language = new Gson().fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return language;
    }
}
