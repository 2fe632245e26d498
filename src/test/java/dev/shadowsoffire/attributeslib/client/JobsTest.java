/*
 * Drives the category tabs end to end through the panel's public input and drawing methods, each
 * test starting from Game.reset with every option on, an empty category file and 'all' selected.
 * Assertions read the text that rendering prints, with lines such as blit, item, text, tooltip and
 * sound. Tab positions follow the geometry in the class comment; the panel's own area starts at x
 * 60, so a point such as 40,62 hits tab slot 1 and not the panel.
 */
package dev.shadowsoffire.attributeslib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.apothicattributescategories.client.CategoryDefinition;
import com.hp.apothicattributescategories.client.CategoryRegistry;
import com.hp.apothicattributescategories.config.CategoryClientConfig;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through the woven panel. The tab column is drawn left of the panel (leftPos 60,
 * topPos 20): slot i spans x 35..56 and y 36 + 22i .. 57 + 22i; the scroll track is at x 22..31.
 */
class JobsTest {
    @BeforeEach
    void setUp() {
        Game.reset();
    }

    static List<String> categoryIds() {
        return CategoryRegistry.getCategories().stream().map(CategoryDefinition::id).toList();
    }

    /**
     * Counts 22x22 blits, one per tab slot drawn; the 8x15 thumb and the 48x166 frame never match.
     */
    static int slots(String drawn) {
        return (int) Pattern.compile(" size 22x22").matcher(drawn).results().count();
    }

    @Test
    void categoryFileIsReadSanitizedReloadedOnEditAndFallsBackWhenBroken() {
        // The id ' Spells ' is expected back trimmed and lower-cased, with 'all' and 'other' added
        // around it.
        Game.writeConfig("{\"categories\": [{\"id\": \" Spells \", \"name\": \"Spells\", \"namespaces\": [\"irons_spellbooks\"]}]}");
        AttributesGui gui = Game.open("irons_spellbooks:max_mana", "minecraft:generic.armor");
        assertEquals(List.of("all", "spells", "other"), categoryIds());
        // 40,62 is in slot 1 (y 58..79), the spells tab; only max_mana belongs to it, hence a
        // count of 1.
        assertTrue(Game.render(gui, 40, 62).contains("tooltip at 40,62: Spells | 1 attributes"));

        Game.writeConfig("{\"categories\": [{\"id\": \"armour\", \"attributes\": [\"minecraft:generic.armor\"]}]}");
        Game.open("minecraft:generic.armor");
        assertEquals(List.of("all", "armour", "other"), categoryIds());

        // Truncated JSON: an ERROR is logged and the seven default categories take over.
        Game.writeConfig("{\"categories\": [");
        String log = Game.output(() -> Game.open("minecraft:generic.armor"));
        assertTrue(log.contains("ERROR") && log.contains("falling back to default categories"), log);
        assertEquals(List.of("all", "combat", "defense", "survival", "mobility", "magic", "other"), categoryIds());
    }

    @Test
    void attributesAreSortedByExactIdThenNamespaceThenKeywordThenOther() {
        List<AttributeInstance> player = Game.player("minecraft:generic.armor", "irons_spellbooks:attack_boost", "somemod:jump_boost", "somemod:odd_stat");
        // This attribute is never registered, so it has no id and must still land in 'other'.
        player.add(new AttributeInstance(new Attribute()));
        List<String> sorted = player.stream().map(instance -> CategoryRegistry.resolveCategory(instance.m_22099_())).toList();
        // armor matches by exact id, attack_boost goes to magic by namespace although its path
        // holds 'attack', jump_boost reaches mobility by keyword, and odd_stat matches nothing.
        assertEquals(List.of("defense", "magic", "mobility", "other", "other"), sorted);
    }

    @Test
    void tabColumnDrawsPanelSlotsIconsAndHidesEmptyTabs() throws IOException {
        // ImageIO does not create folders, so this relies on the icons folder already existing.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", Path.of("config", "apothic_attributes_categories_icons", "local.png").toFile());
        Game.writeConfig("{\"categories\": ["
                + "{\"id\": \"combat\", \"icon\": \"minecraft:diamond_sword\", \"keywords\": [\"attack\"]},"
                + "{\"id\": \"magic\", \"icon\": \"minecraft:book\", \"iconTexture\": \"minecraft:textures/mob_effect/strength.png\", \"keywords\": [\"mana\"]},"
                + "{\"id\": \"local\", \"icon\": \"file:local.png\", \"keywords\": [\"luck\"]},"
                + "{\"id\": \"empty\", \"keywords\": [\"nothing\"]}]}");
        AttributesGui gui = Game.open("minecraft:generic.attack_damage", "somemod:max_mana", "minecraft:generic.luck", "somemod:odd_stat");
        String drawn = Game.render(gui, 40, 62);

        String art = "blit apothic_attributes_categories:textures/gui/category_tabs.png at ";
        // The frame's top matches the panel's topPos of 20.
        assertTrue(drawn.contains(art + "16,20 uv 0,0 size 48x166\n"), drawn);
        // The scroll thumb at rest at the top of the track.
        assertTrue(drawn.contains(art + "23,36 uv 78,34 size 8x15\n"), drawn);
        // Slot 0 ('all', selected) uses v 48, slot 1 (combat, under the mouse at 40,62) uses v 24,
        // and slot 2 uses v 0.
        assertTrue(drawn.contains(art + "35,36 uv 52,48 size 22x22\n"), drawn);
        assertTrue(drawn.contains(art + "35,58 uv 52,24 size 22x22\n"), drawn);
        assertTrue(drawn.contains(art + "35,80 uv 52,0 size 22x22\n"), drawn);
        assertTrue(drawn.contains("text \"Categories\" at 23,25"), drawn);
        // Five slots: all, combat, magic, local and other; 'empty' matches no attribute and is
        // hidden.
        assertEquals(5, slots(drawn), drawn);
        // 'all' shows a book and combat its sword; magic's iconTexture wins over its book item,
        // and as that texture is not loaded the draw reports MISSING TEXTURE.
        assertTrue(drawn.contains("item minecraft:book at 38,39\nitem minecraft:diamond_sword at 38,61\n"
                + "blit minecraft:textures/mob_effect/strength.png at 38,83 uv 0,0 size 16x16 MISSING TEXTURE\n"), drawn);
        // The local PNG becomes a dynamic texture whose name ends in a number, hence the pattern;
        // 'other' shows a compass.
        assertTrue(Pattern.compile("blit apothic_attributes_categories:dynamic/category_local_\\d+ at 38,105 uv 0,0 size 16x16\n"
                + "item minecraft:compass at 38,127\n").matcher(drawn).find(), drawn);
    }

    @Test
    void clickingATabFiltersTheListToTheTopPlaysTheClickAndIsRemembered() {
        // Twelve attack_* attributes go to combat and armor to defense: 13 rows, 3 more than the
        // panel's 10.
        List<AttributeInstance> player = Game.player(IntStream.range(0, 12).mapToObj(i -> "somemod:attack_" + i).toArray(String[]::new));
        player.addAll(Game.player("minecraft:generic.armor"));
        AttributesGui gui = Game.open(player);
        // -5 drives the offset past 1, where it is clamped, so startIndex is (int)(1 × 3 + 0.5) =
        // 3.
        gui.mouseScrolled(100, 100, -5);
        assertEquals(3, gui.startIndex);

        // Slot 1 is combat; the click is consumed by the tab, plays the button sound and never
        // reaches the panel.
        String out = Game.output(() -> assertTrue(gui.mouseClicked(40, 62, 0)));
        assertEquals("sound minecraft:ui.button.click pitch 1.0\n", out);
        assertEquals(12, gui.data.size());
        assertTrue(Game.ids(gui.data).stream().allMatch(id -> id.startsWith("somemod:attack_")));
        // Choosing a tab returns the list to its top: both startIndex and the shared scrollOffset
        // are zero.
        assertEquals(0, gui.startIndex);
        assertEquals(0.0f, AttributesGui.scrollOffset);

        // A new panel opens on the remembered combat tab, still 12 rows.
        assertEquals(12, Game.open(player).data.size());
    }

    @Test
    void wheelAndThumbDragMoveTheTabList() {
        // With empty tabs shown there are seven, more than the six slots the column draws, so it
        // can scroll.
        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(false);
        AttributesGui gui = Game.open("minecraft:generic.armor");
        // 25,40 lies on the thumb in the track (x 22..31); dragging it 120 down moves the column
        // to its end.
        assertTrue(gui.mouseClicked(25, 40, 0));
        assertTrue(gui.mouseDragged(25, 160, 0, 0, 120));
        String drawn = Game.render(gui, 0, 0);
        // The thumb now sits at the bottom of the track, y 153.
        assertTrue(drawn.contains("at 23,153 uv 78,17 size 8x15"), drawn);
        // The first visible slot holds combat's sword, so 'all' has scrolled out of view.
        assertTrue(drawn.contains("item minecraft:diamond_sword at 38,39"), drawn);

        // A wheel step up over the tabs (x 40) scrolls the column back one, bringing 'all' and its
        // book back to slot 0.
        assertTrue(gui.mouseScrolled(40, 100, 1));
        assertTrue(Game.render(gui, 0, 0).contains("item minecraft:book at 38,39"));
    }

    @Test
    void hoveringATabShowsItsNameAndCount() {
        AttributesGui gui = Game.open("minecraft:generic.armor", "minecraft:generic.armor_toughness", "somemod:odd_stat");
        // Slot 1 is defense, with armor and armor_toughness; odd_stat falls in other and is not
        // counted.
        assertTrue(Game.render(gui, 40, 62).contains("tooltip at 40,62: Defense | 2 attributes\n"));
    }

    @Test
    void eachOptionChangesThePanel() {
        List<AttributeInstance> player = Game.player("minecraft:generic.armor", "somemod:odd_stat");

        CategoryClientConfig.ENABLED.set(false);
        AttributesGui gui = Game.open(player);
        // Disabled, no tab art is drawn and a click at the tab spot is left unconsumed.
        assertFalse(Game.render(gui, 40, 62).contains("category_tabs"));
        assertFalse(gui.mouseClicked(40, 62, 0));
        CategoryClientConfig.ENABLED.set(true);

        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(false);
        // Seven tabs exist with empty ones shown, but only six slots are drawn at once.
        assertEquals(6, slots(Game.render(Game.open(player), 0, 0)));
        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(true);
        // Hiding empty tabs leaves all, defense and other.
        assertEquals(3, slots(Game.render(Game.open(player), 0, 0)));

        CategoryClientConfig.SHOW_COUNT_IN_TOOLTIP.set(false);
        // The tooltip is the last thing printed, now without the count line.
        assertTrue(Game.render(Game.open(player), 40, 62).endsWith("tooltip at 40,62: Defense\n"));

        CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.set(false);
        // With remembering off, this defense click is forgotten, so the next panel shows both
        // attributes.
        Game.open(player).mouseClicked(40, 62, 0);
        assertEquals(2, Game.open(player).data.size());
    }

    @Test
    void panelHooksKeepTabInputFromThePanelAndClampItsScroll() {
        CategoryClientConfig.HIDE_EMPTY_CATEGORIES.set(false);
        // 25 rows against 10 visible gives 15 off-screen rows.
        List<AttributeInstance> player = new ArrayList<>(Game.player(IntStream.range(0, 25).mapToObj(i -> "somemod:odd_" + i).toArray(String[]::new)));
        AttributesGui gui = Game.open(player);
        // -15 drives the offset to 1, so startIndex is 15.
        gui.mouseScrolled(100, 100, -15);
        assertEquals(15, gui.startIndex);

        // Tab hooks count the tab column as part of the panel, though the panel's own area starts
        // at x 60.
        assertTrue(gui.isMouseOver(40, 62));
        // The wheel over the tabs scrolls the tab column and leaves the list's startIndex as it
        // was.
        assertTrue(gui.mouseScrolled(40, 100, -1));
        assertEquals(15, gui.startIndex);
        String out = Game.output(() -> {
            assertTrue(gui.mouseClicked(25, 40, 0));
            assertTrue(gui.mouseDragged(25, 160, 0, 0, 120));
            assertTrue(gui.mouseClicked(100, 100, 0));
        });
        // Only the third click, inside the panel at 100,100, reaches it; the thumb press and drag
        // are kept by the tabs.
        assertEquals("panel click at 100,100\n", out);

        // 12 rows remain, so 2 are off-screen, and the refresh must bring startIndex down from 15
        // to 2.
        player.subList(12, 25).clear();
        gui.refreshData();
        assertEquals(2, gui.startIndex);

        // A closed panel draws nothing, not even a tooltip, and takes no mouse input.
        gui.setOpen(false);
        assertEquals("", Game.render(gui, 40, 62));
        assertFalse(gui.isMouseOver(40, 62));
        assertFalse(gui.mouseClicked(40, 62, 0));
    }
}
