package net.minecraft.client.renderer;

/** Stand-in for Minecraft's integer rectangle. */
public class Rect2i {
    /**
     * Final here, while Minecraft's Rect2i can be changed through setters.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int m_110085_() {
        return x;
    }

    public int m_110086_() {
        return y;
    }

    public int m_110090_() {
        return width;
    }

    public int m_110091_() {
        return height;
    }
}
