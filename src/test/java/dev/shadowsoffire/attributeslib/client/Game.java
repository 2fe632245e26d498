/*
 * Builds the game's side of the tests: it registers attributes and makes the player's instances,
 * constructs the mod while its client config spec is not yet loaded, opens the panel, and writes
 * the category file. Every helper that reaches the panel goes through open, so the mod is
 * constructed only once its spec reports unloaded. writeConfig moves a shared modification time
 * forward on every call, so each write looks changed to anything that compares file times. output
 * swaps standard output and error for one buffer, so tests can assert on what drawing, sounds and
 * logging print.
 */
package dev.shadowsoffire.attributeslib.client;

import com.hp.apothicattributescategories.ApothicAttributesCategories;
import com.hp.apothicattributescategories.config.CategoryClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The game's part for the tests, in the panel's package to read its list: the player, the mod's
 * start, the panel, the config file, and what is printed. Tests run in target/game.
 */
final class Game {
    /**
     * Relative, so it resolves inside the working directory the tests run in.
     */
    static final Path CONFIG = Path.of("config", "apothic_attributes_categories.json");
    /**
     * Starts at the clock and only grows, shared by every write in the JVM: a start of T gives
     * T+2000 for the first write, then T+4000.
     */
    private static long fileTime = System.currentTimeMillis();

    private Game() {
    }

    /** The player's attribute instances, each id registered as the game and other mods would. */
    static List<AttributeInstance> player(String... ids) {
        List<AttributeInstance> player = new ArrayList<>();
        for (String id : ids) {
            Attribute attribute = new Attribute();
            // Registering the id lets the panel's rows and ids() map the instance back to its id.
            BuiltInRegistries.f_256951_.register(ResourceLocation.m_135820_(id), attribute);
            player.add(new AttributeInstance(attribute));
        }
        return player;
    }

    /** Starts the mod once, as Forge does, and opens the panel for the player. */
    static AttributesGui open(List<AttributeInstance> player) {
        if (!CategoryClientConfig.SPEC.isLoaded()) {
            new ApothicAttributesCategories();
        }
        AttributesGui gui = new AttributesGui(player);
        // Opening refreshes the panel's list, so the returned panel already holds its rows.
        gui.setOpen(true);
        return gui;
    }

    static AttributesGui open(String... ids) {
        return open(player(ids));
    }

    /** Every option on, the default categories, and "all" selected and remembered. */
    static void reset() {
        for (ForgeConfigSpec.BooleanValue value : List.of(CategoryClientConfig.ENABLED, CategoryClientConfig.HIDE_EMPTY_CATEGORIES,
                CategoryClientConfig.REMEMBER_SELECTED_CATEGORY, CategoryClientConfig.SHOW_COUNT_IN_TOOLTIP)) {
            value.set(true);
        }
        // Empty object, with a fresh time, so the next category lookup reloads it.
        writeConfig("{}");
        // The point 40,40 lies in tab slot 0 (x 35..56, y 36..57), the 'all' tab, so this click is
        // what selects it before each test.
        open("minecraft:generic.luck").mouseClicked(40, 40, 0);
    }

    /** Writes the category file with a modification time that no earlier write had. */
    static void writeConfig(String json) {
        try {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, json);
            // Two seconds a step keeps times distinct even on file systems that store them
            // coarsely.
            fileTime += 2000;
            Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(fileTime));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String render(AttributesGui gui, int mouseX, int mouseY) {
        // A partial tick of zero; only what the render prints matters here.
        return output(() -> gui.render(new GuiGraphics(), mouseX, mouseY, 0.0f));
    }

    /** What the action prints, on standard output and standard error. */
    static String output(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so every println reaches the buffer before it is read.
        PrintStream capture = new PrintStream(buffer, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    static List<String> ids(List<AttributeInstance> data) {
        // String.valueOf turns a missing key into the text null instead of throwing.
        return data.stream().map(instance -> String.valueOf(BuiltInRegistries.f_256951_.m_7981_(instance.m_22099_()))).toList();
    }
}
