/*
 * Keeps the client-side state of a scrollable column of category tabs drawn to the left of a
 * screen's attribute list, and uses it to filter that list. filterAfterRefresh counts attributes
 * per category and rebuilds the visible tabs. If the selection is gone it falls back to the all
 * category, then bounds the scroll and finally strips non-matching entries from the caller's list
 * in place. renderTabs draws the panel, thumb, slot backgrounds and icons, and records the hovered
 * tab that renderHoveredTooltip reads, so the tooltip call must come after renderTabs in a frame.
 * Mouse handlers keep scrollIndex and scrollProgress in step and change the selection, while the
 * static rememberedCategoryId carries the choice across new instances when the config asks for it.
 */
package com.hp.apothicattributescategories.client;

import com.hp.apothicattributescategories.ApothicAttributesCategories;
import com.hp.apothicattributescategories.config.CategoryClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;

public final class CategoryTabsState {
	/**
	 * Every u/v constant below is a pixel offset into this 256x256 sheet.
	 */
	private static final ResourceLocation GUI_TEXTURE = new ResourceLocation(ApothicAttributesCategories.MOD_ID, "textures/gui/category_tabs.png");
	private static final int TEXTURE_SIZE = 256;
	/**
	 * The hit area spans these 44 pixels left of leftPos, while the panel texture is drawn 48 wide
	 * from the same left edge, so it reaches 4 pixels past leftPos.
	 */
	private static final int EXT_WIDTH = 44;
	private static final int PANEL_TEXTURE_WIDTH = 48;
	private static final int PANEL_HEIGHT = 166;
	private static final int TRACK_OFFSET_X = 6;
	private static final int TRACK_WIDTH = 10;
	private static final int LIST_OFFSET_X = 18;
	private static final int BOX_OFFSET_Y = 15;
	private static final int BOX_HEIGHT = 134;
	private static final int SLOT_SIZE = 22;
	/**
	 * Six 22-pixel slots take 132 pixels, which fits BOX_HEIGHT of 134 with a 1-pixel inset at top
	 * and bottom.
	 */
	private static final int VISIBLE_SLOTS = 6;
	private static final int THUMB_WIDTH = 8;
	private static final int THUMB_HEIGHT = 15;
	private static final int SLOT_U = 52;
	private static final int SLOT_NORMAL_V = 0;
	private static final int SLOT_HOVER_V = 24;
	private static final int SLOT_SELECTED_V = 48;
	private static final int THUMB_U = 78;
	private static final int THUMB_NORMAL_V = 0;
	private static final int THUMB_HOVER_V = 17;
	private static final int THUMB_DISABLED_V = 34;
	/**
	 * Static, so it is shared by every instance and outlives a single screen; the constructor only
	 * reads it when remembering is enabled.
	 */
	private static String rememberedCategoryId = CategoryDefinition.ID_ALL;

	private final List<TabEntry> visibleTabs = new ArrayList<>();

	private String selectedCategoryId;
	/**
	 * Thumb position from 0 to 1; while dragging it follows the cursor and can sit between the
	 * positions that scrollIndex snaps to.
	 */
	private float scrollProgress;
	/**
	 * Index of the first tab shown in the top slot, kept within 0..getMaxScrollIndex().
	 */
	private int scrollIndex;
	private boolean dragging;
	/**
	 * Set during renderTabs and read by renderHoveredTooltip; null when the cursor is over no
	 * slot.
	 */
	private TabEntry hoveredTab;

	public CategoryTabsState() {
		// The config spec is checked first because reading a value before the spec is loaded is
		// not allowed, so an unloaded config falls back to the all category.
		this.selectedCategoryId = isConfigLoaded() && CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.get()
				? rememberedCategoryId
				: CategoryDefinition.ID_ALL;
	}

	public boolean isEnabled() {
		return isConfigLoaded() && CategoryClientConfig.ENABLED.get();
	}

	private static boolean isConfigLoaded() {
		return CategoryClientConfig.SPEC.isLoaded();
	}

	/**
	 * Mutates data in place, so the caller must pass a modifiable list; when disabled, data is
	 * left untouched and only the tabs are cleared.
	 */
	public void filterAfterRefresh(List<AttributeInstance> data) {
		if (!this.isEnabled()) {
			this.visibleTabs.clear();
			this.dragging = false;
			return;
		}

		List<CategoryDefinition> definitions = CategoryRegistry.getCategories();
		Map<String, Integer> counts = new HashMap<>();
		for (AttributeInstance instance : data) {
			String categoryId = CategoryRegistry.resolveCategory(instance.m_22099_());
			counts.merge(categoryId, 1, Integer::sum);
		}

		boolean hideEmpty = CategoryClientConfig.HIDE_EMPTY_CATEGORIES.get();

		this.visibleTabs.clear();
		for (CategoryDefinition definition : definitions) {
			// The all tab shows the total size instead of a map lookup, since no attribute
			// resolves to it.
			int count = CategoryDefinition.ID_ALL.equals(definition.id())
					? data.size()
					: counts.getOrDefault(definition.id(), 0);
			// The all tab is never hidden, even when data is empty, so at least one tab stays
			// visible while enabled.
			if (hideEmpty && !CategoryDefinition.ID_ALL.equals(definition.id()) && count <= 0) {
				continue;
			}

			this.visibleTabs.add(new TabEntry(definition, count));
		}

		boolean selectedStillPresent = false;
		for (TabEntry entry : this.visibleTabs) {
			if (entry.definition().id().equals(this.selectedCategoryId)) {
				selectedStillPresent = true;
				break;
			}
		}

		// This reset writes rememberedCategoryId whatever the remember setting is, so a vanished
		// category is not restored later.
		if (!selectedStillPresent) {
			this.selectedCategoryId = CategoryDefinition.ID_ALL;
			rememberedCategoryId = this.selectedCategoryId;
		}

		// With 9 tabs maxScroll is 3; a scrollIndex of 5 left over from a longer list becomes 3
		// and progress 1.0. If a drag is in progress, progress is left alone so the thumb stays
		// under the cursor.
		int maxScroll = this.getMaxScrollIndex();
		if (maxScroll == 0) {
			this.scrollProgress = 0.0F;
			this.scrollIndex = 0;
			this.dragging = false;
		} else {
			this.scrollIndex = Mth.m_14045_(this.scrollIndex, 0, maxScroll);
			if (!this.dragging) {
				this.scrollProgress = (float)this.scrollIndex / maxScroll;
			}
		}

		if (!CategoryDefinition.ID_ALL.equals(this.selectedCategoryId)) {
			String target = this.selectedCategoryId;
			// The id is copied to a local first so the lambda captures a fixed value.
			data.removeIf(instance -> !target.equals(CategoryRegistry.resolveCategory(instance.m_22099_())));
		}
	}

	public void renderTabs(GuiGraphics graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
		// Cleared every frame so a tooltip never shows for a tab the cursor has left or for a
		// hidden panel.
		this.hoveredTab = null;
		if (!this.isEnabled() || this.visibleTabs.isEmpty()) {
			return;
		}

		int extLeft = leftPos - EXT_WIDTH;
		int trackX = extLeft + TRACK_OFFSET_X;
		int listX = extLeft + LIST_OFFSET_X;
		int boxY = topPos + BOX_OFFSET_Y;

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.m_280163_(GUI_TEXTURE, extLeft, topPos, 0.0F, 0.0F, PANEL_TEXTURE_WIDTH, PANEL_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);

		this.drawScrollbarThumb(graphics, trackX, boxY, mouseX, mouseY);

		// The first pass draws backgrounds with blending on; the title and icons are drawn in a
		// second pass after blending is turned off.
		for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
			int index = this.scrollIndex + slot;
			if (index >= this.visibleTabs.size()) {
				break;
			}

			TabEntry tab = this.visibleTabs.get(index);
			boolean selected = tab.definition().id().equals(this.selectedCategoryId);
			int slotX = listX + 1;
			// Slot 2, for example, starts at boxY + 1 + 44.
			int slotY = boxY + 1 + slot * SLOT_SIZE;
			boolean hovered = isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
			if (hovered) {
				this.hoveredTab = tab;
			}

			this.drawSlotBackground(graphics, slotX, slotY, selected, hovered);
		}

		RenderSystem.disableBlend();

		Component title = Component.m_237115_("apothic_attributes_categories.gui.title");
		graphics.m_280614_(font, title, extLeft + 7, topPos + 5, 0xFF404040, false);

		for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
			int index = this.scrollIndex + slot;
			if (index >= this.visibleTabs.size()) {
				break;
			}

			TabEntry tab = this.visibleTabs.get(index);
			int slotX = listX + 1;
			int slotY = boxY + 1 + slot * SLOT_SIZE;
			int iconX = slotX + 3;
			int iconY = slotY + 3;
			ResourceLocation iconTexture = CategoryRegistry.getIconTexture(tab.definition());
			// A category's own icon texture takes precedence; the item icon is the fallback.
			if (iconTexture != null) {
				RenderSystem.enableBlend();
				RenderSystem.defaultBlendFunc();
				RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
				graphics.m_280163_(iconTexture, iconX, iconY, 0.0F, 0.0F, 16, 16, 16, 16);
				RenderSystem.disableBlend();
			} else {
				ItemStack icon = CategoryRegistry.getIcon(tab.definition());
				graphics.m_280203_(icon, iconX, iconY);
			}
		}
	}

	public void renderHoveredTooltip(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
		if (!this.isEnabled() || this.hoveredTab == null) {
			return;
		}

		List<Component> tooltip = new ArrayList<>();
		tooltip.add(this.hoveredTab.definition().displayName());
		if (CategoryClientConfig.SHOW_COUNT_IN_TOOLTIP.get()) {
			tooltip.add(Component.m_237110_("apothic_attributes_categories.tooltip.count", this.hoveredTab.count()).m_130940_(ChatFormatting.GRAY));
		}

		graphics.m_280666_(font, tooltip, mouseX, mouseY);
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button, int leftPos, int topPos, Runnable onCategoryChanged) {
		// Any click ends a drag, so dragging only starts from a press on the track below.
		this.dragging = false;
		if (button != 0 || !this.isEnabled() || this.visibleTabs.isEmpty()) {
			return false;
		}

		int extLeft = leftPos - EXT_WIDTH;
		int trackX = extLeft + TRACK_OFFSET_X;
		int boxY = topPos + BOX_OFFSET_Y;
		// The whole track is the hit area, not just the thumb, so a press anywhere on it jumps the
		// thumb to the cursor.
		if (this.isScrollBarActive() && isInside(mouseX, mouseY, trackX, boxY, TRACK_WIDTH, BOX_HEIGHT)) {
			this.dragging = true;
			this.updateScrollFromMouseY(mouseY, boxY);
			return true;
		}

		int listX = extLeft + LIST_OFFSET_X;
		for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
			int index = this.scrollIndex + slot;
			if (index >= this.visibleTabs.size()) {
				break;
			}

			int slotX = listX + 1;
			int slotY = boxY + 1 + slot * SLOT_SIZE;
			if (isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE)) {
				TabEntry tab = this.visibleTabs.get(index);
				// Clicking the tab that is already selected consumes the click without a sound or
				// callback.
				if (!tab.definition().id().equals(this.selectedCategoryId)) {
					this.selectedCategoryId = tab.definition().id();
					if (CategoryClientConfig.REMEMBER_SELECTED_CATEGORY.get()) {
						rememberedCategoryId = this.selectedCategoryId;
					}

					playClickSound();
					onCategoryChanged.run();
				}

				return true;
			}
		}

		// Clicks on empty parts of the panel still return true so they do not fall through to
		// whatever lies beneath.
		return this.isMouseOverTabs(mouseX, mouseY, leftPos, topPos);
	}

	public boolean mouseDragged(double mouseY, int button, int topPos) {
		if (button != 0 || !this.dragging || !this.isEnabled() || !this.isScrollBarActive()) {
			return false;
		}

		this.updateScrollFromMouseY(mouseY, topPos + BOX_OFFSET_Y);
		return true;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollY, int leftPos, int topPos) {
		if (!this.isEnabled() || !this.isScrollBarActive()) {
			return false;
		}

		if (!this.isMouseOverTabs(mouseX, mouseY, leftPos, topPos)) {
			return false;
		}

		int maxScroll = this.getMaxScrollIndex();
		// Positive scrollY moves toward the first tab; its size is ignored, so each event moves
		// exactly one tab.
		int delta = scrollY > 0.0 ? -1 : (scrollY < 0.0 ? 1 : 0);
		if (delta != 0) {
			this.scrollIndex = Mth.m_14045_(this.scrollIndex + delta, 0, maxScroll);
			// maxScroll is at least 1 here because isScrollBarActive passed, so the division
			// cannot be by zero.
			this.scrollProgress = (float)this.scrollIndex / maxScroll;
		}

		return true;
	}

	public boolean isMouseOverTabs(double mouseX, double mouseY, int leftPos, int topPos) {
		if (!this.isEnabled() || this.visibleTabs.isEmpty()) {
			return false;
		}

		Rect2i area = this.getTabsRect(leftPos, topPos);
		return isInside(mouseX, mouseY, area.m_110085_(), area.m_110086_(), area.m_110090_(), area.m_110091_());
	}

	public Rect2i getTabsRect(int leftPos, int topPos) {
		return new Rect2i(leftPos - EXT_WIDTH, topPos, EXT_WIDTH, PANEL_HEIGHT);
	}

	private boolean isScrollBarActive() {
		return this.visibleTabs.size() > VISIBLE_SLOTS;
	}

	private int getMaxScrollIndex() {
		return Math.max(0, this.visibleTabs.size() - VISIBLE_SLOTS);
	}

	private void updateScrollFromMouseY(double mouseY, int boxY) {
		int innerTop = boxY + 1;
		// Distance the thumb can move inside the track
		int travel = BOX_HEIGHT - 2 - THUMB_HEIGHT;
		if (travel <= 0) {
			return;
		}

		// Subtracting half the thumb centers it on the cursor: mouseY at innerTop + 66 gives (66 -
		// 7.5) / 117 = 0.5, and with maxScroll 3 the index becomes (int)(1.5 + 0.5) = 2.
		float progress = (float)((mouseY - innerTop - THUMB_HEIGHT / 2.0) / travel);
		this.scrollProgress = Mth.m_14036_(progress, 0.0F, 1.0F);
		int maxScroll = this.getMaxScrollIndex();
		this.scrollIndex = Mth.m_14045_((int)(this.scrollProgress * maxScroll + 0.5F), 0, maxScroll);
	}

	private void drawScrollbarThumb(GuiGraphics graphics, int trackX, int boxY, int mouseX, int mouseY) {
		boolean active = this.isScrollBarActive();
		int travel = BOX_HEIGHT - 2 - THUMB_HEIGHT;
		int thumbX = trackX + 1;
		// The inactive thumb is pinned to the top of the track.
		int thumbY = boxY + 1 + (active ? (int)(this.scrollProgress * travel + 0.5F) : 0);
		boolean hovered = active && isInside(mouseX, mouseY, thumbX, thumbY, THUMB_WIDTH, THUMB_HEIGHT);
		// The hover texture is also used while dragging, even if the cursor has left the thumb.
		int v = !active ? THUMB_DISABLED_V : (!this.dragging && !hovered ? THUMB_NORMAL_V : THUMB_HOVER_V);
		graphics.m_280163_(GUI_TEXTURE, thumbX, thumbY, THUMB_U, v, THUMB_WIDTH, THUMB_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
	}

	private void drawSlotBackground(GuiGraphics graphics, int x, int y, boolean selected, boolean hovered) {
		int v = selected ? SLOT_SELECTED_V : (hovered ? SLOT_HOVER_V : SLOT_NORMAL_V);
		graphics.m_280163_(GUI_TEXTURE, x, y, SLOT_U, v, SLOT_SIZE, SLOT_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
	}

	private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Right and bottom edges are excluded, so adjacent 22-pixel slots never both match one
		// point.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	private static void playClickSound() {
		// Played once per actual selection change from mouseClicked.
		Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
	}

	/**
	 * count is the number of attributes in the category when the tabs were last rebuilt, and is
	 * what the tooltip shows.
	 */
	private record TabEntry(CategoryDefinition definition, int count) {
	}
}
