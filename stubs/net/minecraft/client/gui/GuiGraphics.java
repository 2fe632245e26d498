package net.minecraft.client.gui;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's drawing calls: the renderer is not rebuilt, so each call prints what it
 * draws, and a blit of a texture that is neither a resource nor registered is reported missing.
 */
public class GuiGraphics {
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        boolean found = GuiGraphics.class.getResource("/assets/" + texture.m_135827_() + "/" + texture.m_135815_()) != null
                || Minecraft.m_91087_().m_91097_().getTexture(texture) != null;
        System.out.printf("blit %s at %d,%d uv %d,%d size %dx%d%s%n", texture, x, y, (int) u, (int) v, width, height, found ? "" : " MISSING TEXTURE");
    }

    /**
     * The colour and shadow flag are ignored here, while Minecraft draws the text in that colour,
     * with a drop shadow when the flag is set.
     */
    public void m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        System.out.printf("text \"%s\" at %d,%d%n", text.getString(), x, y);
    }

    public void m_280203_(ItemStack stack, int x, int y) {
        System.out.printf("item %s at %d,%d%n", stack, x, y);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        System.out.printf("tooltip at %d,%d: %s%n", x, y, lines.stream().map(Component::getString).collect(Collectors.joining(" | ")));
    }
}
