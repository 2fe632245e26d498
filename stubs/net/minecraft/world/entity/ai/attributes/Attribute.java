package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's attribute; its id is the one it is registered under. */
public class Attribute {
}
