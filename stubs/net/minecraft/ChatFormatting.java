package net.minecraft;

/** Stand-in for Minecraft's text formatting codes. */
public enum ChatFormatting {
    /**
     * Only GRAY is defined, unlike Minecraft's enum of many colours and styles.
     */
    GRAY
}
