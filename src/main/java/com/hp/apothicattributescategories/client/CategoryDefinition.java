package com.hp.apothicattributescategories.client;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Category definition.
 * <p>
 * {@code name} supports language keys via the {@code lang:} prefix (e.g. {@code lang:apothic_attributes_categories.category.combat}).
 * <p>
 * {@code icon} supports both registry ids (e.g. {@code minecraft:diamond_sword}) and custom texture paths
 * (e.g. {@code file:override.png} which reads {@code config/apothic_attributes_categories_icons/override.png}).
 * <p>
 * {@code iconTexture} can independently point to a texture resource
 * (e.g. "minecraft:textures/mob_effect/strength.png" or "file:myicon.png").
 * If present, it takes precedence over {@code icon} for rendering so that a logical item icon and a custom texture can both be specified.
 */
public record CategoryDefinition(
        String id,
        String name,
        String icon,
        String iconTexture,
        List<String> attributes,
        List<String> namespaces,
        List<String> keywords
) {

    /**
     * These ids are reserved. Attribute matching skips both, and sanitize adds either one when a
     * config leaves it out.
     */
    public static final String ID_ALL = "all";
    public static final String ID_OTHER = "other";

    /**
     * A "lang:" name uses the text after the prefix as the key. A null or blank name falls back to
     * the key "apothic_attributes_categories.category.<id>", so id "combat" gives
     * "apothic_attributes_categories.category.combat".
     */
    public Component displayName() {
        if (name != null && name.startsWith("lang:")) {
            return Component.m_237115_(name.substring("lang:".length()));
        }
        if (name != null && !name.isBlank()) {
            return Component.m_237113_(name);
        }
        return Component.m_237115_("apothic_attributes_categories.category." + id);
    }

    /**
     * Resolve the effective texture spec from {@code iconTexture} if defined,
     * otherwise fall back to the custom icon texture specified in {@code icon}
     * (e.g. file:... or a resource path with .png / /).
     */
    public String resolvedTextureSpec() {
        if (iconTexture != null && !iconTexture.isBlank()) {
            return iconTexture.trim();
        }
        if (icon != null) {
            String trimmed = icon.trim();
            if (trimmed.startsWith("file:") || trimmed.endsWith(".png") || trimmed.contains("/")) {
                return trimmed;
            }
        }
        // Returns an empty string, never null, when no texture is configured, so callers test with
        // isEmpty().
        return "";
    }

    /**
     * The texture test below is the same as in resolvedTextureSpec; keep the two in sync, or a
     * texture spec could be parsed as an item id.
     */
    public ItemStack createIconStack() {
        if (icon != null && !icon.isBlank()) {
            String trimmed = icon.trim();
            // If it looks like a custom texture path, we cannot resolve it to an item stack here.
            // Let the renderer handle it.
            if (trimmed.startsWith("file:") || trimmed.endsWith(".png") || trimmed.contains("/")) {
                return new ItemStack(Items.f_42517_); // fallback barrier, won't be used for textures
            }
            ResourceLocation loc = ResourceLocation.m_135820_(trimmed);
            if (loc != null && BuiltInRegistries.f_257033_.m_7804_(loc)) {
                Item item = BuiltInRegistries.f_257033_.m_7745_(loc);
                if (item != Items.f_41852_) {
                    return new ItemStack(item);
                }
            }
        }
        return new ItemStack(Items.f_42517_);
    }

    public boolean isSpecial() {
        return ID_ALL.equals(id) || ID_OTHER.equals(id);
    }
}
