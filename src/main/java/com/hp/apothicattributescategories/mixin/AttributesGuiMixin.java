/*
 * Adds a category tab bar to the Apothic Attributes screen by injecting into its refresh, render
 * and input methods. A lazily created tab state gets the attribute list after each refresh and
 * draws the tabs just before the screen's own tooltip. It also draws the hovered tab's tooltip
 * after rendering and gets the first look at clicks, drags and scrolls, which it can consume.
 * Shadowed fields supply the panel position and scroll state. The callback passed to the click
 * handler resets scrolling and calls refreshData, so the refresh hook runs the filter again. Every
 * hook returns early while the panel is closed.
 */
package com.hp.apothicattributescategories.mixin;

import com.hp.apothicattributescategories.client.CategoryTabsState;

import dev.shadowsoffire.attributeslib.client.AttributesGui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AttributesGui.class)
public abstract class AttributesGuiMixin {
    @Shadow(remap = false)
    protected static float scrollOffset;
    @Shadow(remap = false)
    @Final
    protected Font font;
    @Shadow(remap = false)
    protected int leftPos;
    @Shadow(remap = false)
    protected int topPos;
    @Shadow(remap = false)
    protected int startIndex;
    @Shadow(remap = false)
    protected List<AttributeInstance> data;
    @Shadow(remap = false)
    protected boolean open;

    @Shadow(remap = false)
    public abstract void refreshData();
    @Shadow(remap = false)
    protected abstract int getOffScreenRows();

    @Unique
    private CategoryTabsState apothicAttributesCategories$tabs;

    @Unique
    private CategoryTabsState apothicAttributesCategories$getTabs() {
        if (this.apothicAttributesCategories$tabs == null) {
            this.apothicAttributesCategories$tabs = new CategoryTabsState();
        }
        return this.apothicAttributesCategories$tabs;
    }

    /**
     * Runs at TAIL so the tab state sees the list refreshData has just built, and so startIndex is
     * then recomputed against the possibly shorter result.
     */
    @Inject(method = "refreshData", at = @At("TAIL"), remap = false)
    private void apothicAttributesCategories$afterRefreshData(CallbackInfo ci) {
        // Dynamic filtering by selected tab.
        apothicAttributesCategories$getTabs().filterAfterRefresh(this.data);
        // Clamp scroll state to the refreshed list.
        int offScreen = Math.max(0, this.getOffScreenRows());
        // With no off-screen rows there is nothing to scroll, so both values are zeroed instead of
        // scaled.
        if (offScreen == 0) {
            scrollOffset = 0.0f;
            this.startIndex = 0;
        } else {
            scrollOffset = Mth.m_14036_(scrollOffset, 0.0f, 1.0f);
            // Scales the scroll fraction to a row index, rounded to nearest: an offset of 0.5 with
            // 3 off-screen rows gives (int)(1.5 + 0.5) = 2.
            this.startIndex = (int)(scrollOffset * offScreen + 0.5);
        }
    }

    /**
     * Injected at the call to renderTooltip so the tabs are drawn beneath any attribute tooltip.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Ldev/shadowsoffire/attributeslib/client/AttributesGui;renderTooltip(Lnet/minecraft/client/gui/GuiGraphics;II)V", remap = false))
    private void apothicAttributesCategories$beforeRenderTooltip(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!this.open) return;
        // Draw tab bar behind tooltips.
        apothicAttributesCategories$getTabs().renderTabs(gfx, this.font, this.leftPos, this.topPos, mouseX, mouseY);
    }

    /**
     * At TAIL the tab tooltip is drawn over everything the screen has already rendered.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void apothicAttributesCategories$afterRender(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!this.open) return;
        apothicAttributesCategories$getTabs().renderHoveredTooltip(gfx, this.font, mouseX, mouseY);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;
        // The callback scrolls back to the top before refreshing, so the recomputed startIndex
        // starts from zero.
        boolean handled = apothicAttributesCategories$getTabs().mouseClicked(mouseX, mouseY, button, this.leftPos, this.topPos, () -> {
            scrollOffset = 0.0f;
            this.startIndex = 0;
            this.refreshData();
        });
        // Setting a return value on this cancellable injection skips the screen's own click
        // handling, so a tab click doesn't also act on the list.
        if (handled) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;
        // Only the vertical position, button and panel top are passed, so tab dragging depends on
        // vertical movement alone.
        if (apothicAttributesCategories$getTabs().mouseDragged(mouseY, button, this.topPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void apothicAttributesCategories$beforeMouseScrolled(double mouseX, double mouseY, double scrollY, CallbackInfoReturnable<Boolean> cir) {
        if (!this.open) return;
        if (apothicAttributesCategories$getTabs().mouseScrolled(mouseX, mouseY, scrollY, this.leftPos, this.topPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isMouseOver", at = @At("RETURN"), cancellable = true)
    private void apothicAttributesCategories$afterIsMouseOver(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        // This only widens the original result. A true result is kept as it is, and a false one
        // becomes true when the pointer is over the tab bar outside the panel.
        if (!this.open || cir.getReturnValueZ()) return;
        if (apothicAttributesCategories$getTabs().isMouseOverTabs(mouseX, mouseY, this.leftPos, this.topPos)) {
            cir.setReturnValue(true);
        }
    }
}
