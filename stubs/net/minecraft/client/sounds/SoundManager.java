package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Stand-in for Minecraft's sound manager: playing a sound prints it. */
public class SoundManager {
    public void m_120367_(SimpleSoundInstance sound) {
        System.out.println("sound " + sound);
    }
}
