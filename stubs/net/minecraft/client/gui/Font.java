package net.minecraft.client.gui;

/** Stand-in for Minecraft's font: the renderer is not rebuilt, so text is printed, not measured. */
public class Font {
}
