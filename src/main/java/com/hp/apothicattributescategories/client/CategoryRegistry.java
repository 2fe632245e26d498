/*
 * Loads category definitions from a JSON file in the Forge config directory, writes a default file
 * on first use, and reloads whenever the file's modification time changes. Each load passes
 * entries through sanitize, and then applyCategories swaps in the new list, clears every cache and
 * rebuilds the exact, namespace and keyword lookup tables. resolveCategory maps an attribute's
 * registry id to a category id through those tables and memoizes the answer. Icon stacks and
 * textures are cached per category id, and local PNGs become dynamic textures that are released on
 * the next load. All state lives in static fields with no locking.
 */
package com.hp.apothicattributescategories.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.hp.apothicattributescategories.ApothicAttributesCategories;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Category registry and JSON configuration manager
 */
public final class CategoryRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(CategoryRegistry.class);
    /**
     * Pretty printing keeps the generated default file readable, and disabling HTML escaping
     * writes characters such as < and > in the readme literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String CONFIG_FILE_NAME = "apothic_attributes_categories.json";
    private static final String ICONS_DIR_NAME = "apothic_attributes_categories_icons";

    /**
     * Empty until the first ensureLoaded call, then replaced wholesale by applyCategories. Both
     * sanitize and createDefaultCategories hand it an unmodifiable list, which getCategories
     * returns directly.
     */
    private static List<CategoryDefinition> categories = Collections.emptyList();
    /**
     * Memoized category per attribute registry id, cleared on every load so that answers follow
     * the current configuration.
     */
    private static final Map<ResourceLocation, String> ATTRIBUTE_CACHE = new HashMap<>();
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();
    /**
     * An Optional.empty value records that a category has no usable texture, so a failed lookup
     * and its warning are not repeated until the next load.
     */
    private static final Map<String, Optional<ResourceLocation>> TEXTURE_CACHE = new HashMap<>();
    /**
     * Every location registered by loadLocalTexture is kept here so that releaseDynamicTextures
     * can free them when the configuration reloads.
     */
    private static final Set<ResourceLocation> DYNAMIC_TEXTURES = new HashSet<>();

    /**
     * These maps are keyed by category id, and a category gets an entry only when its list is
     * non-empty. Keywords stay an ordered list because they are scanned in configuration order.
     */
    private static final Map<String, Set<String>> EXACT_MAP = new HashMap<>();
    private static final Map<String, Set<String>> NAMESPACE_MAP = new HashMap<>();
    private static final Map<String, List<String>> KEYWORD_MAP = new HashMap<>();

    /**
     * Modification time seen at the last successful read or default write. It stays null until one
     * of those succeeds.
     */
    private static FileTime lastModified = null;
    private static boolean initialized = false;
    /**
     * This counter is never reset, so each dynamic texture path in a session gets a distinct
     * suffix, even across reloads.
     */
    private static int dynamicVersion = 0;

    private CategoryRegistry() {
    }

    public static void ensureLoaded() {
        Path path = getConfigPath();
        // The flag is set before any I/O, so a failure during the first load is not repeated as
        // initialization. Every later call takes only the timestamp check below.
        if (!initialized) {
            initialized = true;
            ensureIconsDir();
            if (!Files.exists(path)) {
                writeDefaultConfig(path);
            }
            loadFromDisk(path);
            return;
        }
        // The file is re-read only when its timestamp differs from the stored one. A deleted file
        // keeps the current categories, and errors while reading the timestamp are swallowed.
        try {
            if (Files.exists(path)) {
                FileTime current = Files.getLastModifiedTime(path);
                if (lastModified == null || !current.equals(lastModified)) {
                    loadFromDisk(path);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static List<CategoryDefinition> getCategories() {
        ensureLoaded();
        return categories;
    }

    /**
     * This method does not call ensureLoaded. The stack is built once per category id and reused
     * until applyCategories clears ICON_CACHE, and a path-like icon gets createIconStack's
     * fallback stack.
     */
    public static ItemStack getIcon(CategoryDefinition def) {
        return ICON_CACHE.computeIfAbsent(def.id(), key -> def.createIconStack());
    }

    /**
     * Lazily resolve and cache a custom icon texture for the given category.
     * Supports both resource textures (e.g. "minecraft:textures/mob_effect/strength.png")
     * and local files loaded from config/apothic_attributes_categories_icons/ (e.g. "file:override.png").
     * Both icon (when using file:) and iconTexture columns can be used.
     *
     * @return the texture id or {@code null} if no custom icon is configured / not found.
     */
    public static ResourceLocation getIconTexture(CategoryDefinition def) {
        // A null result from get means the texture was never resolved. A present Optional, even an
        // empty one, is a cached answer.
        Optional<ResourceLocation> cached = TEXTURE_CACHE.get(def.id());
        if (cached != null) {
            return cached.orElse(null);
        }
        ResourceLocation resolved = resolveIconTexture(def);
        TEXTURE_CACHE.put(def.id(), Optional.ofNullable(resolved));
        return resolved;
    }

    public static String resolveCategory(Attribute attribute) {
        ensureLoaded();
        // An attribute missing from the registry has no key, so it goes to other without touching
        // the cache.
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(attribute);
        if (id == null) {
            return CategoryDefinition.ID_OTHER;
        }
        // For example, minecraft:generic.armor resolves once to defense under the defaults, and
        // later calls return the cached id.
        return ATTRIBUTE_CACHE.computeIfAbsent(id, CategoryRegistry::computeCategory);
    }

    /**
     * Resolve the effective texture spec for a category definition and load/register it with the
     * Minecraft texture manager. Supports both existing resource textures and custom local PNGs.
     */
    private static ResourceLocation resolveIconTexture(CategoryDefinition def) {
        // The spec comes from iconTexture first, then from an icon that looks like a path. An
        // empty spec means the category renders its item icon instead.
        String spec = def.resolvedTextureSpec();
        if (spec.isEmpty()) {
            return null;
        }

        // Explicit local file marker
        if (spec.startsWith("file:")) {
            // For example, file:my_icon.png becomes the relative path my_icon.png, which
            // loadLocalTexture then searches for.
            return loadLocalTexture(def.id(), spec.substring("file:".length()).trim());
        }

        // If no namespace is present, treat it as a local file
        if (!spec.contains(":")) {
            // A spec without a colon, such as icons/a.png, cannot be a namespaced id, so it is
            // read from disk.
            return loadLocalTexture(def.id(), spec);
        }

        // Try as existing RL texture (e.g. "minecraft:textures/mob_effect/foo.png").
        ResourceLocation loc = ResourceLocation.m_135820_(spec);
        // A parsed location is returned as is, and nothing here checks that a texture exists
        // there.
        if (loc != null) {
            return loc;
        }

        // Fallback: treat as local file path anyway
        return loadLocalTexture(def.id(), spec);
    }

    private static ResourceLocation loadLocalTexture(String categoryId, String rawPath) {
        if (rawPath == null || rawPath.isBlank()) {
            return null;
        }

        // Normalizing the config directory and each candidate gives consistent absolute paths for
        // the existence checks and the warning message.
        Path configDir = FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize();
        Path filePath = Path.of(rawPath);

        // A relative path is looked up in the config directory first, then in the icons folder under it.
        if (!filePath.isAbsolute()) {
            // For example, override.png is tried first as config/override.png and then as
            // config/apothic_attributes_categories_icons/override.png. Absolute paths skip both
            // steps.
            Path direct = configDir.resolve(rawPath).normalize();
            if (Files.isRegularFile(direct)) {
                filePath = direct;
            } else {
                filePath = configDir.resolve(ICONS_DIR_NAME).resolve(rawPath).normalize();
            }
        }

        // The icons-folder candidate and absolute paths are first checked here. A missing file
        // logs a warning and returns null, which getIconTexture caches as no texture.
        if (!Files.isRegularFile(filePath)) {
            LOGGER.warn("Custom category icon file not found for '{}': {}", categoryId, filePath);
            return null;
        }

        try (InputStream in = Files.newInputStream(filePath)) {
            // The decoded image is handed to a DynamicTexture, which is registered with the
            // client's texture manager under a fresh location.
            NativeImage image = NativeImage.m_85058_(in);
            DynamicTexture texture = new DynamicTexture(image);
            // Unique key to avoid collisions between reloads / multiple categories
            String safeId = categoryId.replaceAll("[^a-z0-9_.-]", "_");
            ResourceLocation texLoc = new ResourceLocation(ApothicAttributesCategories.MOD_ID,
                    "dynamic/category_" + safeId + "_" + (++dynamicVersion));
            Minecraft.m_91087_().m_91097_().m_118495_(texLoc, texture);
            // The location is recorded so that the next load can release it.
            DYNAMIC_TEXTURES.add(texLoc);
            return texLoc;
        } catch (IOException e) {
            // Read or decode failures are logged and return null, which is cached as no texture
            // until the next load.
            LOGGER.error("Failed to load custom category icon '{}' from {}", categoryId, filePath, e);
            return null;
        }
    }

    /**
     * Release all runtime-registered dynamic textures from the texture manager.
     * Must be called before clearing our local cache so no stale references remain.
     */
    private static void releaseDynamicTextures() {
        // When nothing is registered, there is no need to reach the client instance.
        if (DYNAMIC_TEXTURES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // If the client or its texture manager is unavailable, the locations are still dropped
        // below, so they are never released later.
        if (mc != null && mc.m_91097_() != null) {
            for (ResourceLocation loc : DYNAMIC_TEXTURES) {
                mc.m_91097_().m_118513_(loc);
            }
        }
        DYNAMIC_TEXTURES.clear();
    }

    private static String computeCategory(ResourceLocation id) {
        // All three forms are lower-cased to match the lower-cased configuration lists.
        String fullId = id.toString().toLowerCase(Locale.ROOT);
        String namespace = id.m_135827_().toLowerCase(Locale.ROOT);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);

        // Three separate passes set a priority across categories. An exact id anywhere beats a
        // namespace match in an earlier category, which in turn beats any keyword. The all and
        // other categories are skipped in every pass, so entries listed under them never match.
        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) continue;
            Set<String> exacts = EXACT_MAP.get(def.id());
            if (exacts != null && exacts.contains(fullId)) {
                return def.id();
            }
        }
        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) continue;
            Set<String> namespaces = NAMESPACE_MAP.get(def.id());
            if (namespaces != null && namespaces.contains(namespace)) {
                return def.id();
            }
        }
        // Keywords are substring tests on the path only, checked in category order and then
        // keyword order. For example, somemod:spell_damage hits combat's damage before magic's
        // spell, and somemod:fire_resistance falls through to defense's resistance.
        for (CategoryDefinition def : categories) {
            if (def.isSpecial()) continue;
            List<String> keywords = KEYWORD_MAP.get(def.id());
            if (keywords != null) {
                for (String keyword : keywords) {
                    if (path.contains(keyword)) {
                        return def.id();
                    }
                }
            }
        }
        // This is also the result when the configuration defines no matchers at all.
        return CategoryDefinition.ID_OTHER;
    }

    private static Path getConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
    }

    private static void ensureIconsDir() {
        try {
            // A failure here is ignored, and loadLocalTexture then simply finds no file in that
            // folder.
            Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve(ICONS_DIR_NAME));
        } catch (IOException ignored) {
        }
    }

    private static void loadFromDisk(Path path) {
        List<CategoryDefinition> loaded = null;
        // Keys missing from the JSON leave Gson fields null, which sanitize tolerates. An absent
        // or empty categories array falls back to the defaults.
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            ConfigFileData data = GSON.fromJson(reader, ConfigFileData.class);
            if (data != null && data.categories != null && !data.categories.isEmpty()) {
                loaded = sanitize(data.categories);
            }
            // The timestamp is stored only after a successful parse. A broken file therefore keeps
            // the old timestamp and is re-read on every ensureLoaded call until it changes.
            lastModified = Files.getLastModifiedTime(path);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to read {}, falling back to default categories", path, e);
        }
        // sanitize always returns at least all and other, so a file whose entries are all invalid
        // yields just those two categories rather than the defaults.
        if (loaded == null || loaded.isEmpty()) {
            loaded = createDefaultCategories();
        }
        applyCategories(loaded);
    }

    /**
     * Entries with a null or blank id are dropped, ids are trimmed and lower-cased, and a repeated
     * id keeps only its first entry. For example, Combat, combat, other gives all, combat, other,
     * because all is inserted at the front when absent and other is appended when absent.
     */
    private static List<CategoryDefinition> sanitize(List<CategoryEntry> entries) {
        List<CategoryDefinition> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        boolean hasAll = false;
        boolean hasOther = false;

        for (CategoryEntry entry : entries) {
            if (entry == null || entry.id == null || entry.id.isBlank()) {
                continue;
            }
            String id = entry.id.trim().toLowerCase(Locale.ROOT);
            if (!seen.add(id)) {
                continue;
            }
            if (CategoryDefinition.ID_ALL.equals(id)) hasAll = true;
            if (CategoryDefinition.ID_OTHER.equals(id)) hasOther = true;

            // Null text fields become empty strings, so a blank name falls back to the id-based
            // translation key in displayName and a blank icon to the fallback stack.
            result.add(new CategoryDefinition(
                    id,
                    entry.name == null ? "" : entry.name.trim(),
                    entry.icon == null ? "" : entry.icon.trim(),
                    entry.iconTexture == null ? "" : entry.iconTexture.trim(),
                    cleanList(entry.attributes),
                    cleanList(entry.namespaces),
                    cleanList(entry.keywords)
            ));
        }
        if (!hasAll) {
            result.add(0, defaultAllCategory());
        }
        if (!hasOther) {
            result.add(defaultOtherCategory());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Null and blank items are dropped and the rest are lower-cased, which makes matching in
     * computeCategory case-insensitive. Duplicates are kept.
     */
    private static List<String> cleanList(List<String> input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> cleaned = new ArrayList<>();
        for (String item : input) {
            if (item == null || item.isBlank()) continue;
            cleaned.add(item.trim().toLowerCase(Locale.ROOT));
        }
        return Collections.unmodifiableList(cleaned);
    }

    private static void applyCategories(List<CategoryDefinition> list) {
        // Release textures registered by the previous load before dropping the caches
        releaseDynamicTextures();

        // Every cache is cleared along with the list, because cached ids, stacks and textures were
        // computed from the old definitions.
        categories = list;
        ATTRIBUTE_CACHE.clear();
        ICON_CACHE.clear();
        TEXTURE_CACHE.clear();

        EXACT_MAP.clear();
        NAMESPACE_MAP.clear();
        KEYWORD_MAP.clear();

        // Exact ids and namespaces become hash sets for membership tests, while keywords keep
        // their list order.
        for (CategoryDefinition def : list) {
            if (!def.attributes().isEmpty()) {
                EXACT_MAP.put(def.id(), new HashSet<>(def.attributes()));
            }
            if (!def.namespaces().isEmpty()) {
                NAMESPACE_MAP.put(def.id(), new HashSet<>(def.namespaces()));
            }
            if (!def.keywords().isEmpty()) {
                KEYWORD_MAP.put(def.id(), def.keywords());
            }
        }
    }

    /**
     * The default file is built from createDefaultCategories, so it matches the in-code fallback.
     * _readme is written under that field name and ignored on reading.
     */
    private static void writeDefaultConfig(Path path) {
        ConfigFileData fileData = new ConfigFileData();
        fileData._readme = List.of(
                "You can add, remove, or reorder categories here. Changes reload automatically when reopening the Attributes GUI.",
                "name: literal display text (e.g. \"Elemental\") or \"lang:<translation_key>\".",
                "icon: item ID (e.g. \"minecraft:diamond_sword\").",
                "iconTexture: optional 16x16 texture path, either a resource path (e.g. \"minecraft:textures/mob_effect/strength.png\") or a local PNG under config/apothic_attributes_categories_icons/ (e.g. \"file:my_icon.png\").",
                "attributes / namespaces / keywords: matching priority is exact attributes -> namespaces -> path keywords -> other.",
                "可在此自由新增、删改或调整分类顺序，保存后重新打开属性界面自动热重载；iconTexture 支持资源路径或 config/apothic_attributes_categories_icons/ 下的本地 PNG 图片。"
        );
        fileData.categories = new ArrayList<>();
        for (CategoryDefinition def : createDefaultCategories()) {
            CategoryEntry entry = new CategoryEntry();
            entry.id = def.id();
            entry.name = def.name();
            entry.icon = def.icon();
            entry.iconTexture = def.iconTexture();
            entry.attributes = new ArrayList<>(def.attributes());
            entry.namespaces = new ArrayList<>(def.namespaces());
            entry.keywords = new ArrayList<>(def.keywords());
            fileData.categories.add(entry);
        }
        // If the write fails, the error is logged, and the loadFromDisk call that follows in
        // ensureLoaded finds no file and falls back to the defaults.
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(fileData, writer);
            }
            lastModified = Files.getLastModifiedTime(path);
        } catch (IOException e) {
            LOGGER.error("Failed to write default {}", path, e);
        }
    }

    /**
     * The all and other categories carry no matchers, and sanitize inserts them whenever a file
     * omits them.
     */
    private static CategoryDefinition defaultAllCategory() {
        return new CategoryDefinition(
                CategoryDefinition.ID_ALL,
                "lang:apothic_attributes_categories.category.all",
                "minecraft:book",
                "",
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    private static CategoryDefinition defaultOtherCategory() {
        return new CategoryDefinition(
                CategoryDefinition.ID_OTHER,
                "lang:apothic_attributes_categories.category.other",
                "minecraft:compass",
                "",
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    /**
     * Defaults are in display order, with all first and other last. Every string is already
     * lower-case, which matters because this list bypasses sanitize when used as the fallback.
     */
    private static List<CategoryDefinition> createDefaultCategories() {
        List<CategoryDefinition> defaults = new ArrayList<>();
        defaults.add(defaultAllCategory());
        defaults.add(new CategoryDefinition(
                "combat",
                "lang:apothic_attributes_categories.category.combat",
                "minecraft:diamond_sword",
                "",
                List.of(
                        "minecraft:generic.attack_damage",
                        "minecraft:generic.attack_speed",
                        "minecraft:generic.attack_knockback",
                        "attributeslib:armor_pierce",
                        "attributeslib:armor_shred",
                        "attributeslib:prot_pierce",
                        "attributeslib:prot_shred",
                        "attributeslib:crit_chance",
                        "attributeslib:crit_damage",
                        "attributeslib:arrow_damage",
                        "attributeslib:arrow_velocity",
                        "attributeslib:draw_speed",
                        "attributeslib:cold_damage",
                        "attributeslib:fire_damage",
                        "attributeslib:current_hp_damage",
                        "attributeslib:life_steal",
                        "attributeslib:overheal"
                ),
                Collections.emptyList(),
                List.of("attack", "damage", "crit", "arrow", "draw_speed", "pierce", "shred", "sweep", "life_steal", "overheal", "projectile", "ranged", "melee")
        ));
        // The keyword defen matches both defense and defence in attribute paths.
        defaults.add(new CategoryDefinition(
                "defense",
                "lang:apothic_attributes_categories.category.defense",
                "minecraft:shield",
                "",
                List.of(
                        "minecraft:generic.armor",
                        "minecraft:generic.armor_toughness",
                        "minecraft:generic.knockback_resistance",
                        "attributeslib:dodge_chance",
                        "attributeslib:ghost_health"
                ),
                Collections.emptyList(),
                List.of("armor", "toughness", "dodge", "resistance", "burn", "shield", "parry", "block_chance", "thorns", "mitigation", "ward", "defen")
        ));
        defaults.add(new CategoryDefinition(
                "survival",
                "lang:apothic_attributes_categories.category.survival",
                "minecraft:golden_apple",
                "",
                List.of(
                        "minecraft:generic.max_health",
                        "minecraft:generic.luck",
                        "attributeslib:healing_received",
                        "attributeslib:experience_gained"
                ),
                Collections.emptyList(),
                List.of("health", "absorption", "heal", "regen", "oxygen", "breath", "luck", "experience", "fall", "hunger", "saturation", "stamina")
        ));
        defaults.add(new CategoryDefinition(
                "mobility",
                "lang:apothic_attributes_categories.category.mobility",
                "minecraft:iron_pickaxe",
                "",
                List.of(
                        "minecraft:generic.movement_speed",
                        "minecraft:generic.flying_speed",
                        "forge:swim_speed",
                        "forge:entity_gravity",
                        "forge:step_height_addition",
                        "forge:block_reach",
                        "forge:entity_reach",
                        "attributeslib:elytra_flight",
                        "attributeslib:mining_speed"
                ),
                Collections.emptyList(),
                List.of("speed", "movement", "jump", "gravity", "step", "swim", "flight", "fly", "mining", "break_speed", "interaction_range", "reach", "scale", "climb")
        ));
        // Magic lists no exact ids and matches mainly by mod namespace, for example any
        // irons_spellbooks attribute not listed exactly under another category.
        defaults.add(new CategoryDefinition(
                "magic",
                "lang:apothic_attributes_categories.category.magic",
                "minecraft:amethyst_shard",
                "",
                Collections.emptyList(),
                List.of("irons_spellbooks", "ars_nouveau", "botania", "bloodmagic", "mahoutsukai", "malum", "traveloptics", "iss_magicfromtheeast"),
                List.of("spell", "mana", "magic", "cast", "cooldown", "arcane", "eldritch", "evocation", "holy", "lightning", "summon", "elemental", "soul")
        ));
        defaults.add(defaultOtherCategory());
        return Collections.unmodifiableList(defaults);
    }

    /**
     * Shape of the config file, with fields filled by Gson by name.
     */
    private static final class ConfigFileData {
        List<String> _readme;
        List<CategoryEntry> categories;
    }

    /**
     * One raw category as written in the file, where any field may be null or missing.
     */
    private static final class CategoryEntry {
        String id;
        String name;
        String icon;
        String iconTexture;
        List<String> attributes;
        List<String> namespaces;
        List<String> keywords;
    }
}
