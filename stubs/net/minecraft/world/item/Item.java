package net.minecraft.world.item;

/** Stand-in for Minecraft's item; its id is the one it is registered under. */
public class Item {
}
