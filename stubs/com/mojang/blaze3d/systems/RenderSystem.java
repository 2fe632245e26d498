/*
 * The game's versions change GL state; these do nothing.
 */
package com.mojang.blaze3d.systems;

/** Stand-in for the game's render state: the renderer is not rebuilt, so these do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
