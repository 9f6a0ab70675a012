/*
 * Renders and drives a keybind and macro editor screen. While drawing, each helper paints a widget
 * and registers its clickable rectangle as a UiButton, ItemHitbox or SlotHitbox. mouseClicked
 * later scans those lists in that order, so the hit data always reflects the last frame drawn.
 * Every edit to the selected step follows the same order: pushUndo, then the change, then
 * commitDraft on the selected draft. A key-capture mode sends the next mouse button or key press
 * to the selected binding and then calls init() again. Scroll offsets are kept per region and
 * picked by where the pointer is.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import com.mojang.blaze3d.platform.InputConstants;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

final class CyanKeysConfigScreen extends Screen
{
	/**
	 * Built once per screen instance; mouseScrolled reads its container type count to bound
	 * containerScroll.
	 */
	private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());

	/**
	 * Filled while drawing and scanned by mouseClicked; a lambda stored here runs only on a left
	 * click inside its rect.
	 */
	private final List<UiButton> uiButtons = new ArrayList<>();
	/**
	 * Checked before slot hitboxes and buttons, so an item cell wins any overlap.
	 */
	private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
	private final List<SlotHitbox> slotHitboxes = new ArrayList<>();

	/**
	 * Pixel offsets, moved 18 per wheel notch; only the lower bound of 0 is enforced when
	 * scrolling.
	 */
	private int keybindScroll = 0;
	private int actionScroll = 0;
	private int parameterScroll = 0;
	private int behaviourScroll = 0;
	/**
	 * Total height of the parameter list, used as the upper bound for parameterScroll.
	 */
	private int parameterContentHeight = 0;
	private int itemScroll = 0;
	/**
	 * Counted in list rows, not pixels: mouseScrolled subtracts the raw wheel amount and caps it
	 * at the type count minus six.
	 */
	private int containerScroll = 0;
	private Rect containerListBounds;

	/**
	 * NONE together with index -1 means no delete hold is in progress; mouseReleased resets both.
	 */
	private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
	private int deleteHoldIndex = -1;
	/**
	 * Millisecond timestamp set when anvilEggRect is pressed, and -1 when nothing is held.
	 */
	private long anvilEggHoldStart = -1L;
	private Rect anvilEggRect = null;
	/**
	 * While true, the next mouse button or key press is taken as the new binding instead of being
	 * handled normally.
	 */
	private boolean isCapturingKey = false;
	/**
	 * Set by drawItemFilterParameter so mouseScrolled can tell when the pointer is over the item
	 * grid.
	 */
	private Rect itemGridBounds;
	private EditBox itemSearchField;
	private EditBox actionTextField;

	/**
	 * Samples from the texture's top-left corner (u and v of 0), treating the texture as 256 by
	 * 256.
	 */
	private void drawVanillaTexture(Fabric26DrawContext context, Identifier texture, int x, int y, int drawW, int drawH, int textureW, int textureH)
	{
		context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
	}

	/**
	 * Moves the slot origin up-left by one pixel before scaling; e.g. slotX 8 at scale 1.5 gives
	 * round(7 × 1.5) = 11, and the size becomes round(27) = 27, never below 8.
	 */
	private void drawVanillaSlot(Fabric26DrawContext context, EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale)
	{
		drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale), baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18.0F * scale)), slot, target, mouseX, mouseY, clip);
	}

	/**
	 * Slot indices run row-major from firstSlot; with firstSlot 9 and 9 columns, row 1 column 2 is
	 * slot 20. Each cell offset is rounded from column × 18 × scale separately, so rounding errors
	 * do not add up across the row.
	 */
	private void drawSlotGrid(Fabric26DrawContext context, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot)
	{
		int slotSize = Math.max(8, Math.round(18.0F * scale));
		for(int row = 0; row < rows; row++)
		{
			for(int column = 0; column < columns; column++)
			{
				int slot = firstSlot + row * columns + column;
				drawSlotHighlight(context, step, x + Math.round(column * 18 * scale), y + Math.round(row * 18 * scale), slotSize, slot, target, mouseX, mouseY, clip);
			}
		}
	}

	/**
	 * The hitbox is registered whenever the cell touches the clip, even when it is neither hovered
	 * nor selected. Selection wins over hover in both fill and border color.
	 */
	private void drawSlotHighlight(Fabric26DrawContext context, EditorStep step, int x, int y, int slotSize, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip)
	{
		boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
		boolean selected = step.slots(target).contains(slot);
		if(hovered || selected)
		{
			context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : 0x88304F55);
			drawBorder(context, x, y, slotSize, slotSize, selected ? 0xFFFFFFFF : 0xAA6DD6D8);
		}
		Rect rect = new Rect(x, y, slotSize, slotSize);
		if(intersects(rect, clip))
		{
			slotHitboxes.add(new SlotHitbox(rect, target, slot));
		}
	}

	/**
	 * Lays out a search field 18 high, then a five-row grid 26 pixels below it. Returns the y
	 * where the next parameter starts. The scroll cap is the total row height minus 90; e.g. 50
	 * items in a 160-wide column give 8 columns and 7 rows, so 126 − 90 = 36.
	 */
	private int drawItemFilterParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
	{
		if(itemSearchField != null)
		{
			itemSearchField.setRectangle(x, y, columnW, 18);
			itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
		}
		int gridTop = y + 26;
		int visibleRows = 5;
		int gridBottom = gridTop + visibleRows * 18;
		int columns = Math.max(1, columnW / 18);
		List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
		int maxScroll = Math.max(0, (stacks.size() + columns - 1) / columns * 18 - (gridBottom - gridTop));
		// The stored offset is clamped here, during drawing, because mouseScrolled only bounds it
		// below.
		itemScroll = clamp(itemScroll, 0, maxScroll);
		itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
		// Scissor ensures items clipped to the visible grid area are truly hidden
		context.enableScissor(x, gridTop, x + columnW, gridBottom);
		for(int i = 0; i < stacks.size(); i++)
		{
			int row = i / columns;
			int column = i % columns;
			int slotX = x + column * 18;
			int slotY = gridTop + row * 18 - itemScroll;
			// Rows wholly outside the grid are skipped; rows partly inside are still drawn and
			// trimmed by the scissor.
			if(slotY + 18 < gridTop || slotY > gridBottom) continue;
			ItemStack stack = stacks.get(i);
			String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
			boolean selected = step.itemIds.contains(id);
			boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
			// Fills 17 by 17, so a one-pixel gap separates neighboring cells.
			context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : (hovered ? 0x88304F55 : 0xAA202020));
			drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
			context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
			Rect rect = new Rect(slotX, slotY, 18, 18);
			// Only register hitbox if fully inside the grid bounds AND the drawable clip
			if(slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip))
			{
				itemHitboxes.add(new ItemHitbox(rect, id));
			}
		}
		context.disableScissor();
		return gridBottom + 4;
	}

	/**
	 * The minus button stops at 0 ticks, while plus has no upper limit. Both buttons go through
	 * addSmallButton, which registers them without a clip test.
	 */
	private int drawDelayControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, int mouseX, int mouseY)
	{
		context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
		addSmallButton(context, x, y + 16, 24, Component.literal("-"), mouseX, mouseY, () ->
		{
			pushUndo();
			step.delayTicks = Math.max(0, step.delayTicks - 1);
			commitDraft(selectedDraft());
		});
		addSmallButton(context, x + 30, y + 16, 24, Component.literal("+"), mouseX, mouseY, () ->
		{
			pushUndo();
			step.delayTicks++;
			commitDraft(selectedDraft());
		});
		return y + 38;
	}

	/**
	 * Fits three buttons with 2-pixel gaps; e.g. columnW 130 gives (130 − 4) / 3 = 42 each, so 3 ×
	 * 42 + 4 = 130. Each button is at least 42 wide whatever columnW is.
	 */
	private int drawPlayerAnimationModeParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
	{
		CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
		Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
		int buttonW = Math.max(42, (columnW - 4) / 3);
		for(int i = 0; i < modes.length; i++)
		{
			Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
			// A fresh local per iteration gives each lambda its own mode to assign.
			CyanPlayerAnimationMode mode = modes[i];
			drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
			addVisibleButton(button, clip, () ->
			{
				pushUndo();
				step.animationMode = mode;
				commitDraft(selectedDraft());
			});
		}
		return y + 24;
	}

	/**
	 * Places the shared text field 14 pixels below the description and hides it unless it lies
	 * wholly within the clip vertically. Returns 24 pixels below the field's top.
	 */
	private int drawTextParameter(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip)
	{
		context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
		y += 14;
		if(actionTextField != null)
		{
			actionTextField.setRectangle(x, y, columnW, 18);
			actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
		}
		return y + 24;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick)
	{
		// Any mouse button, not just the left one, becomes the binding, named by its button
		// number. init() runs afterwards so the screen rebuilds with the new key.
		if(isCapturingKey)
		{
			assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
			isCapturingKey = false;
			init();
			return true;
		}

		// Only the left button reaches the hitboxes. A hit is consumed even when no step is
		// selected, so a click never falls through to a widget underneath.
		if(click.button() == 0)
		{
			for(ItemHitbox hitbox : itemHitboxes)
			{
				if(hitbox.rect.contains((int) click.x(), (int) click.y()))
				{
					EditorStep step = selectedDraft().selectedStep();
					if(step != null)
					{
						pushUndo();
						// Holding Shift while clicking passes true into the toggle.
						step.toggleItemId(hitbox.itemId, isShiftDown());
						commitDraft(selectedDraft());
					}
					return true;
				}
			}
			for(SlotHitbox hitbox : slotHitboxes)
			{
				if(hitbox.rect.contains((int) click.x(), (int) click.y()))
				{
					EditorStep step = selectedDraft().selectedStep();
					if(step != null)
					{
						pushUndo();
						step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
						commitDraft(selectedDraft());
					}
					return true;
				}
			}
			// Iterates a copy, so an action that adds to or clears uiButtons cannot break the
			// loop. Only the first matching button runs.
			for(UiButton button : List.copyOf(uiButtons))
			{
				if(button.rect.contains((int) click.x(), (int) click.y()))
				{
					button.action.run();
					return true;
				}
			}
			if(anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y()))
			{
				// Only records when the press began; mouseReleased clears it.
				anvilEggHoldStart = System.currentTimeMillis();
				return true;
			}
		}
		return super.mouseClicked(click, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent keyInput)
	{
		if(isCapturingKey)
		{
			// Escape leaves capture mode without assigning anything.
			if(keyInput.key() == 256)
			{ // Esc
				isCapturingKey = false;
				init();
				return true;
			}
			assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
			isCapturingKey = false;
			init();
			return true;
		}

		// Checks the modifier bitmask, so Ctrl+Z and Ctrl+Y still match when other modifiers are
		// held too. They are only seen when not capturing a key.
		boolean control = (keyInput.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
		if(control && keyInput.key() == GLFW.GLFW_KEY_Z)
		{
			undo();
			return true;
		}
		if(control && keyInput.key() == GLFW.GLFW_KEY_Y)
		{
			redo();
			return true;
		}

		return super.keyPressed(keyInput);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click)
	{
		// Runs for any button and clears every hold state, so releasing anywhere cancels a pending
		// delete or egg hold.
		deleteHoldTarget = DeleteTarget.NONE;
		deleteHoldIndex = -1;
		anvilEggHoldStart = -1L;
		return super.mouseReleased(click);
	}

	private boolean isShiftDown()
	{
		// Returns false before the screen has a client. Otherwise checks GLFW codes 340 and 344,
		// the left and right Shift keys.
		if(minecraft == null) return false;
		return InputConstants.isKeyDown(minecraft.getWindow(), 340) || InputConstants.isKeyDown(minecraft.getWindow(), 344);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount)
	{
		// Regions are tested in a fixed order: keybind list, item grid, container list, parameter
		// column, trigger column, and finally the action list as the fallback. The event is
		// therefore always consumed. A positive wheel amount scrolls up, lowering the offset.
		int leftW = leftPanelWidth();
		int leftBottom = contentBottomY();
		if(mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom)
		{
			keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		if(itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY))
		{
			itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		if(containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY))
		{
			int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
			containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
			return true;
		}
		if(mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY())
		{
			// The visible height is the area below parameterListTop minus 28; e.g. content 300
			// with a visible 172 gives a cap of 128.
			int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
			parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
			return true;
		}
		// Has no lower y bound, so anything in this column below sectionTopY counts, even past
		// contentBottomY.
		if(mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY())
		{
			behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
		return true;
	}

	/**
	 * Always 16 high and registered with no clip test.
	 */
	private void addSmallButton(Fabric26DrawContext context, int x, int y, int w, Component label, int mouseX, int mouseY, Runnable action)
	{
		Rect rect = new Rect(x, y, w, 16);
		drawButton(context, rect, label, false, false, mouseX, mouseY);
		uiButtons.add(new UiButton(rect, action));
	}

	/**
	 * Always drawn, but clickable only if it touches the clip.
	 */
	private void addVisibleSmallButton(Fabric26DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action)
	{
		drawButton(context, rect, label, false, false, mouseX, mouseY);
		addVisibleButton(rect, clip, action);
	}

	/**
	 * A 12 by 12 button; danger only changes the hover color to red.
	 */
	private void addRowControlButton(Fabric26DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action)
	{
		Rect rect = new Rect(x, y, 12, 12);
		drawButton(context, rect, label, false, danger, mouseX, mouseY);
		uiButtons.add(new UiButton(rect, action));
	}

	private void addIconRowControlButton(Fabric26DrawContext context, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action)
	{
		Rect rect = new Rect(x, y, 12, 12);
		drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
		uiButtons.add(new UiButton(rect, action));
	}

	/**
	 * A button outside the clip gets no hitbox, so scrolled-away controls cannot be clicked.
	 */
	private void addVisibleButton(Rect rect, Rect clip, Runnable action)
	{
		if(intersects(rect, clip)) uiButtons.add(new UiButton(rect, action));
	}

	/**
	 * active changes only the border to cyan. The label is centered vertically; a 16-high rect
	 * puts the text at y + 5.
	 */
	private void drawButton(Fabric26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
	}

	/**
	 * Truncates the label to leave 6 pixels of padding on each side.
	 */
	private void drawButtonLeft(Fabric26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
	}

	/**
	 * The icon is clamped between 8 and 16 pixels; a 12 by 12 rect gives a 10-pixel icon offset 1
	 * pixel from each edge.
	 */
	private void drawIconButton(Fabric26DrawContext context, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
		context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2, rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
	}

	/**
	 * The same background and border as drawButton without a label, for callers that draw their
	 * own content.
	 */
	private void drawButtonShell(Fabric26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
	}

	private void drawUnavailableTab(Fabric26DrawContext context, int x, int y)
	{
		context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
	}

	private void drawSectionTitle(Fabric26DrawContext context, Component text, int x, int y)
	{
		context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
	}

	private void drawPanel(Fabric26DrawContext context, int x, int y, int panelWidth, int panelHeight)
	{
		context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
		drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
	}

	private void drawListFrame(Fabric26DrawContext context, int x, int y, int width, int height)
	{
		context.fill(x, y, x + width, y + height, 0xAA141414);
		drawBorder(context, x, y, width, height, 0xAA222222);
	}

	/**
	 * Draws four one-pixel strips inside the given bounds, so the border never extends past the
	 * rect.
	 */
	private void drawBorder(Fabric26DrawContext context, int x, int y, int borderWidth, int borderHeight, int color)
	{
		context.fill(x, y, x + borderWidth, y + 1, color);
		context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
		context.fill(x, y, x + 1, y + borderHeight, color);
		context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
	}

	private void drawBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress)
	{
		// Maps progress to a stage index and clamps it. With ten textures, 0.55 gives stage 5, and
		// 1.0 gives 10, clamped to 9.
		int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
		context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
	}

	/**
	 * Tiles square frames as wide as the rect is tall; the last tile is trimmed. e.g. w 50 and h
	 * 16 give tiles at offsets 0, 16, 32 and 48 with widths 16, 16, 16 and 2.
	 */
	private void drawTiledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress)
	{
		int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
		int tileH = rect.h;
		for(int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH)
		{
			int tileW = Math.min(tileH, rect.x + rect.w - tileX);
			context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F, tileW, tileH, 16, 16, 16, 16);
		}
	}

	private enum DeleteTarget
	{
		NONE,
		KEYBIND,
		STEP
	}

	/**
	 * Chooses which slot set of a step is read by step.slots and changed by toggleSlot.
	 */
	private enum SlotTarget
	{
		SOURCE,
		TARGET,
		HOTBAR
	}

	/**
	 * Half-open bounds: the right and bottom edges are outside, so neighboring rects never both
	 * match one point.
	 */
	private record Rect(int x, int y, int w, int h)
	{
		boolean contains(int px, int py)
		{
			return px >= x && px < x + w && py >= y && py < y + h;
		}
	}

	private record UiButton(Rect rect, Runnable action)
	{
	}

	private record ItemHitbox(Rect rect, String itemId)
	{
	}

	private record SlotHitbox(Rect rect, SlotTarget target, int slot)
	{
	}
}
