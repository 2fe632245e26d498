/*
 * Checks the category rules the panel rests on: how an attribute id picks its category, how the
 * file is sanitized, when it is reloaded, how icon and texture specs resolve, how a vanished
 * selection falls back, and how names are made. Most tests write the file and then call
 * CategoryRegistry directly, after Game.reset has put the options and the file at their defaults.
 */
package dev.shadowsoffire.attributeslib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.apothicattributescategories.client.CategoryDefinition;
import com.hp.apothicattributescategories.client.CategoryRegistry;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest {
    @BeforeEach
    void setUp() {
        Game.reset();
    }

    static CategoryDefinition category(String id, String name, String icon, String iconTexture) {
        // The three lists are empty, so such a category matches no attribute; only the name and
        // icon fields vary.
        return new CategoryDefinition(id, name, icon, iconTexture, List.of(), List.of(), List.of());
    }

    static String categoryOf(String attributeId) {
        // Registers the id first so the attribute has a key to resolve from.
        return CategoryRegistry.resolveCategory(Game.player(attributeId).get(0).m_22099_());
    }

    @Test
    void exactIdsBeatNamespacesBeatKeywordsInListOrderAndSpecialCategoriesNeverMatch() {
        // 'all' claims somemod:speed by id and keyword, yet speed still resolves to 'other', so
        // special categories never match.
        Game.writeConfig("{\"categories\": ["
                + "{\"id\": \"all\", \"attributes\": [\"somemod:speed\"], \"keywords\": [\"speed\"]},"
                + "{\"id\": \"alpha\", \"keywords\": [\"damage\"]},"
                + "{\"id\": \"beta\", \"attributes\": [\" SOMEMOD:FIRE_DAMAGE \"], \"namespaces\": [\"nsmod\"], \"keywords\": [\"magic\"]}]}");
        // The exact id, written in capitals with spaces, still matches after trimming and
        // lower-casing.
        assertEquals("beta", categoryOf("somemod:fire_damage"));
        // alpha's keyword 'damage' appears in the path, but beta's namespace wins.
        assertEquals("beta", categoryOf("nsmod:damage_boost"));
        // Both keywords appear, 'magic' for beta and 'damage' for alpha; alpha wins by standing
        // first in the file.
        assertEquals("alpha", categoryOf("somemod:magic_damage"));
        assertEquals("other", categoryOf("somemod:speed"));
    }

    @Test
    void sanitizeDropsBlankAndRepeatedIdsFillsNullFieldsAndAddsAllAndOtherWhenMissing() {
        // Null, blank and missing ids are dropped, and of the two 'combat' entries only the first
        // is kept.
        Game.writeConfig("{\"categories\": [{\"id\": null}, {\"id\": \"  \"}, {},"
                + "{\"id\": \" Combat \", \"attributes\": [\" MINECRAFT:GENERIC.ARMOR \", null, \" \"]},"
                + "{\"id\": \"combat\", \"name\": \"Second\"}]}");
        List<CategoryDefinition> categories = CategoryRegistry.getCategories();
        assertEquals(List.of("all", "combat", "other"), categories.stream().map(CategoryDefinition::id).toList());
        // Missing name and icons become empty strings, and null or blank entries leave the
        // attribute list.
        assertEquals(new CategoryDefinition("combat", "", "", "", List.of("minecraft:generic.armor"), List.of(), List.of()), categories.get(1));

        Game.writeConfig("{\"categories\": [{\"id\": \"other\"}, {\"id\": \"all\"}]}");
        // When the file gives both special ids, nothing is added and its order stays as written.
        assertEquals(List.of("other", "all"), CategoryRegistry.getCategories().stream().map(CategoryDefinition::id).toList());

        Game.writeConfig("{\"categories\": []}");
        // An empty list falls back to the seven defaults.
        assertEquals(7, CategoryRegistry.getCategories().size());
    }

    @Test
    void fileIsReloadedOnlyOnAChangedModificationTimeAndABrokenFileIsReadAgain() throws IOException {
        Game.writeConfig("{\"categories\": [{\"id\": \"alpha\"}]}");
        assertEquals("alpha", CategoryRegistry.getCategories().get(1).id());
        // Rewriting with the old time restored keeps the cached 'alpha': only a changed time
        // triggers a reload.
        FileTime time = Files.getLastModifiedTime(Game.CONFIG);
        Files.writeString(Game.CONFIG, "{\"categories\": [{\"id\": \"beta\"}]}");
        Files.setLastModifiedTime(Game.CONFIG, time);
        assertEquals("alpha", CategoryRegistry.getCategories().get(1).id());

        Game.writeConfig("{\"categories\": [{\"id\": \"beta\"}]}");
        assertEquals("beta", CategoryRegistry.getCategories().get(1).id());

        Game.writeConfig("not json");
        assertTrue(Game.output(CategoryRegistry::getCategories).contains("ERROR"));
        // With the time unchanged, a file that failed to load is still read again, giving 'gamma'.
        time = Files.getLastModifiedTime(Game.CONFIG);
        Files.writeString(Game.CONFIG, "{\"categories\": [{\"id\": \"gamma\"}]}");
        Files.setLastModifiedTime(Game.CONFIG, time);
        assertEquals("gamma", CategoryRegistry.getCategories().get(1).id());
    }

    @Test
    void textureSpecsResolveToLocalFilesOrLocationsAndAMissingFileIsWarnedOnce() throws IOException {
        Path icons = Path.of("config", "apothic_attributes_categories_icons");
        for (Path png : List.of(icons.resolve("a.png"), Path.of("config", "b.png"), Path.of("config", "c.png"))) {
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        }
        // c.png also exists, broken, in the icons folder; the c category still loads, so the valid
        // config copy is the one read.
        Files.writeString(icons.resolve("c.png"), "not a png");
        Files.writeString(icons.resolve("d.png"), "not a png");

        Pattern dynamic = Pattern.compile("apothic_attributes_categories:dynamic/category_.+_\\d+");
        List<ResourceLocation> loaded = new ArrayList<>();
        // 'f' has a file: iconTexture, 'p' a bare .png as its icon and 'c' a bare .png as its
        // iconTexture; each must become a dynamic texture held by the texture manager.
        for (CategoryDefinition local : List.of(category("f", "", "minecraft:shield", "file:a.png"), category("p", "", "b.png", ""), category("c", "", "", "c.png"))) {
            ResourceLocation texture = CategoryRegistry.getIconTexture(local);
            assertTrue(dynamic.matcher(String.valueOf(texture)).matches(), local.id() + " " + texture);
            assertNotNull(Minecraft.m_91087_().m_91097_().getTexture(texture));
            loaded.add(texture);
        }
        // A namespaced location is returned unchanged.
        assertEquals("minecraft:textures/x.png", String.valueOf(CategoryRegistry.getIconTexture(category("n", "", "", "minecraft:textures/x.png"))));

        // 'Bad:Name.png' names no file, so there is no texture and the item icon remains.
        CategoryDefinition missing = category("u", "", "minecraft:shield", "Bad:Name.png");
        String log = Game.output(() -> {
            assertNull(CategoryRegistry.getIconTexture(missing));
            assertNull(CategoryRegistry.getIconTexture(missing));
            assertNull(CategoryRegistry.getIconTexture(category("d", "", "", "d.png")));
        });
        // Counting the pieces of a split: two lookups of the same missing file must warn only
        // once.
        assertEquals(1, log.split("Custom category icon file not found", -1).length - 1, log);
        assertTrue(log.contains("Failed to load custom category icon 'd'"), log);
        assertEquals("minecraft:shield", CategoryRegistry.getIcon(missing).toString());
        // A file icon, an unknown item and air each fall back to a barrier stack.
        assertEquals("minecraft:barrier", category("x", "", "file:a.png", "").createIconStack().toString());
        assertEquals("minecraft:barrier", category("y", "", "minecraft:no_such_item", "").createIconStack().toString());
        assertEquals("minecraft:barrier", category("z", "", "minecraft:air", "").createIconStack().toString());

        // Reloading the file must release the dynamic textures registered above.
        Game.writeConfig("{}");
        CategoryRegistry.getCategories();
        assertTrue(loaded.stream().allMatch(texture -> Minecraft.m_91087_().m_91097_().getTexture(texture) == null));
    }

    @Test
    void selectionFallsBackToAllWhenItsTabDisappears() {
        List<AttributeInstance> player = new ArrayList<>(Game.player("minecraft:generic.armor", "somemod:odd_stat"));
        AttributesGui gui = Game.open(player);
        // Slot 1 is defense, the only tab besides 'all' and 'other'.
        gui.mouseClicked(40, 62, 0);
        assertEquals(List.of("minecraft:generic.armor"), Game.ids(gui.data));

        player.remove(0);
        // Without armor the defense tab is gone, so the list falls back to 'all' and shows
        // odd_stat.
        gui.refreshData();
        assertEquals(List.of("somemod:odd_stat"), Game.ids(gui.data));
        // A new panel shows both attributes, so the remembered tab is 'all' and no longer defense.
        assertEquals(2, Game.open("minecraft:generic.armor", "somemod:odd_stat").data.size());
    }

    @Test
    void namesComeFromLangKeysLiteralTextOrTheFallbackKey() {
        assertEquals("Magic", category("x", "lang:apothic_attributes_categories.category.magic", "", "").displayName().getString());
        assertEquals("Elemental", category("x", "Elemental", "", "").displayName().getString());
        // A blank name falls back to the key built from the id, which has a translation for
        // combat; for 'custom' there is none, so the key itself shows.
        assertEquals("Combat", category("combat", " ", "", "").displayName().getString());
        assertEquals("apothic_attributes_categories.category.custom", category("custom", null, "", "").displayName().getString());
    }
}
