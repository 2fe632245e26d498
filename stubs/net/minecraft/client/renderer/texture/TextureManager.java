package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's texture manager: the textures registered at runtime, by location. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }

    public DynamicTexture getTexture(ResourceLocation location) {
        // Gives null for an unregistered location, unlike Minecraft, which creates and registers
        // the texture.
        return textures.get(location);
    }
}
