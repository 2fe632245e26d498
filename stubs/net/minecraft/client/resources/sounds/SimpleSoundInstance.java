package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's sound instance: a sound event at a pitch. */
public record SimpleSoundInstance(SoundEvent event, float pitch) {
    /** A user interface sound, such as a button click. */
    public static SimpleSoundInstance m_263171_(SoundEvent event, float pitch) {
        // Keeps no volume, unlike Minecraft's UI sounds.
        return new SimpleSoundInstance(event, pitch);
    }

    @Override
    public String toString() {
        return event.location() + " pitch " + pitch;
    }
}
