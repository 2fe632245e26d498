/*
 * Checks, in an emptied config folder, that the tabs appear only once the mod is constructed, and
 * that the first open writes the default category file and creates the icons folder.
 */
package dev.shadowsoffire.attributeslib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.apothicattributescategories.ApothicAttributesCategories;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod's start, and the first open of the panel, in a new game. */
class StartTest {
    @Test
    void modStartEnablesTheTabsAndTheFirstOpenWritesTheDefaultCategoryFile() throws IOException {
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> files = Files.walk(Path.of("config"))) {
                // Deepest paths first, so each folder is already empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Built directly rather than through Game.open, which would construct the mod.
        AttributesGui before = new AttributesGui(Game.player("minecraft:generic.armor"));
        before.setOpen(true);
        assertFalse(Game.render(before, 40, 40).contains("category_tabs"));
        assertFalse(Files.exists(Game.CONFIG));

        new ApothicAttributesCategories();
        AttributesGui gui = Game.open("minecraft:generic.armor");
        String drawn = Game.render(gui, 40, 40);
        assertTrue(drawn.contains("text \"Categories\" at 23,25"), drawn);
        // Only armor is present, so with empty tabs hidden slot 1 is defense, whose icon is a
        // shield.
        assertTrue(drawn.contains("item minecraft:shield at 38,61"), drawn);
        String written = Files.readString(Game.CONFIG);
        assertTrue(written.contains("\"id\": \"combat\"") && written.contains("\"minecraft:generic.attack_damage\""), written);
        assertTrue(Files.isDirectory(Path.of("config", "apothic_attributes_categories_icons")));
        assertEquals(1, gui.data.size());
    }
}
