package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's vanilla items: air, barrier, and those the default categories name. */
public final class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_42517_ = register("barrier");

    static {
        // Only these, while Minecraft registers every vanilla item.
        List.of("book", "compass", "diamond_sword", "shield", "golden_apple", "iron_pickaxe", "amethyst_shard").forEach(Items::register);
    }

    private Items() {
    }

    private static Item register(String path) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", path), new Item());
    }
}
