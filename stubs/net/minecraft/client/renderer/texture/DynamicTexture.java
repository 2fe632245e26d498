package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's texture made from an image in memory. */
public class DynamicTexture {
    private final NativeImage image;

    /**
     * Only holds the image; nothing is uploaded.
     */
    public DynamicTexture(NativeImage image) {
        this.image = image;
    }
}
