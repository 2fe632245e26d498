/*
 * Unlike the library's panel, this one draws no background art, only the visible rows' text, and
 * its list is a plain copy of the instances it was given.
 */
package dev.shadowsoffire.attributeslib.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Stand-in for the attributes library's attributes panel: a list of the player's attribute
 * instances, ROWS at a time from startIndex, that the wheel scrolls.
 */
public class AttributesGui {
    private static final int WIDTH = 131;
    private static final int HEIGHT = 166;
    private static final int ROWS = 10;
    private static final int ROW_HEIGHT = 14;

    protected static float scrollOffset;

    protected final Font font = new Font();
    protected int leftPos = 60;
    protected int topPos = 20;
    protected int startIndex;
    protected List<AttributeInstance> data = new ArrayList<>();
    protected boolean open;

    private final List<AttributeInstance> playerAttributes;

    public AttributesGui(List<AttributeInstance> playerAttributes) {
        this.playerAttributes = playerAttributes;
    }

    /** The panel's toggle: opening it refreshes its list. */
    public void setOpen(boolean open) {
        this.open = open;
        if (open) {
            this.refreshData();
        }
    }

    public void refreshData() {
        this.data = new ArrayList<>(this.playerAttributes);
    }

    protected int getOffScreenRows() {
        return this.data.size() - ROWS;
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        if (this.open) {
            for (int row = 0; row < ROWS && this.startIndex + row < this.data.size(); row++) {
                gfx.m_280614_(this.font, this.rowText(this.startIndex + row), this.leftPos + 8, this.topPos + 16 + row * ROW_HEIGHT, 0x404040, false);
            }
        }
        this.renderTooltip(gfx, mouseX, mouseY);
    }

    protected void renderTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        int index = this.startIndex + Math.floorDiv(mouseY - this.topPos - 16, ROW_HEIGHT);
        if (this.inPanel(mouseX, mouseY) && index >= this.startIndex && index < Math.min(this.data.size(), this.startIndex + ROWS)) {
            gfx.m_280666_(this.font, List.of(this.rowText(index)), mouseX, mouseY);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks and drags are only printed, and consumed when inside the panel, where the
        // library's panel acts on them.
        return this.reached("click", mouseX, mouseY);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.reached("drag", mouseX, mouseY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        int offScreen = this.getOffScreenRows();
        if (!this.open || offScreen <= 0) {
            return false;
        }
        scrollOffset = Mth.m_14036_(scrollOffset - (float) scrollY / offScreen, 0.0f, 1.0f);
        this.startIndex = (int) (scrollOffset * offScreen + 0.5);
        return true;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.inPanel(mouseX, mouseY);
    }

    private boolean inPanel(double mouseX, double mouseY) {
        return this.open && mouseX >= this.leftPos && mouseX < this.leftPos + WIDTH && mouseY >= this.topPos && mouseY < this.topPos + HEIGHT;
    }

    private boolean reached(String action, double mouseX, double mouseY) {
        if (!this.inPanel(mouseX, mouseY)) {
            return false;
        }
        System.out.println("panel " + action + " at " + (int) mouseX + "," + (int) mouseY);
        return true;
    }

    private Component rowText(int index) {
        return Component.m_237113_(String.valueOf(BuiltInRegistries.f_256951_.m_7981_(this.data.get(index).m_22099_())));
    }
}
