package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's item stack: one item, printed as its registry id. */
public final class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        // Minecraft prints the count and path, not the full id.
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item));
    }
}
