package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's sound event: the location of a sound. */
public record SoundEvent(ResourceLocation location) {
}
