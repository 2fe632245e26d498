package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Stand-in for Minecraft's built-in registries: items and attributes.
 */
public final class BuiltInRegistries {
    /**
     * Not a defaulted registry: an unknown id gives null, where Minecraft's item registry gives
     * air.
     */
    public static final Registry<Item> f_257033_ = new Registry<>();
    public static final Registry<Attribute> f_256951_ = new Registry<>();

    static {
        // Loads Items, which registers the vanilla items, as the game's bootstrap does.
        Object air = Items.f_41852_;
    }

    private BuiltInRegistries() {
    }
}
