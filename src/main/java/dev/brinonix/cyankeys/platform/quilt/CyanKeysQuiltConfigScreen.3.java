/*
 * Draws the step list, the action palette and the parameter pane of a keybind editor, and records
 * each clickable region it paints as a UiButton in uiButtons. Every draw method does both jobs: it
 * paints a rectangle and registers the Runnable to run on a click there, so hit areas always match
 * the drawn layout. Scroll offsets are kept in fields and clamped against content heights on every
 * frame, and the parameter pane's height is measured while it is drawn and used on the next frame.
 * Edits call pushUndo, change the EditorDraft or EditorStep, then call commitDraft, and most
 * handlers end by calling method_25426.
 */
package dev.brinonix.cyankeys.platform.quilt;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

final class CyanKeysQuiltConfigScreen extends class_437 {
	private static final class_2960 ICON_UP = class_2960.method_60655("cyankeys", "textures/gui/icons/up.png");

	private static final class_2960 ICON_DOWN = class_2960.method_60655("cyankeys", "textures/gui/icons/down.png");

	private static final class_2960 ICON_DELETE = class_2960.method_60655("cyankeys", "textures/gui/icons/cross.png");

	/**
	 * Built once per screen instance; a step's actionIndex is a position in this catalog's
	 * actionTypes list, so every lookup here indexes that list directly.
	 */
	private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());

	/**
	 * Holds the open or closed state of each palette group; a group with no entry counts as
	 * expanded (isActionGroupExpanded defaults to true).
	 */
	private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();

	private final List<UiButton> uiButtons = new ArrayList<>();

	/**
	 * Shared by the step list and the action palette because only one of them is shown at a time;
	 * opening the palette resets it to 0.
	 */
	private int actionScroll;

	private int parameterScroll;

	/**
	 * Height of the parameter content from the previous frame, used to clamp parameterScroll
	 * before the current frame measures it again.
	 */
	private int parameterContentHeight;

	private int itemScroll;

	private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;

	/**
	 * Index of the keybind or step whose delete is being held; it pairs with deleteHoldTarget and
	 * is -1 while the target is NONE.
	 */
	private int deleteHoldIndex = -1;

	/**
	 * Cleared whenever the selected step changes or a step is added.
	 */
	private boolean actionTextEditUndoPushed;

	private enum DeleteTarget {
		NONE, KEYBIND, STEP
	}

	private enum SlotTarget {
		SOURCE, TARGET, HOTBAR
	}

	private record Rect(int x, int y, int w, int h) {
		/**
		 * Half-open bounds: Rect(10, 10, 5, 5) contains x and y from 10 to 14, so rects that only
		 * touch edges never share a point.
		 */
		boolean contains(int px, int py) {
			return px >= x && px < x + w && py >= y && py < y + h;
		}
	}

	private record UiButton(Rect rect, Runnable action) {
	}

	private record ActionGroup(String id, String label, List<String> actionIds) {
	}

	/**
	 * Draws the step list, or the action palette while draft.addingAction is set, below a title
	 * row whose right-hand button switches between the two.
	 */
	private void drawActionSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		drawSectionTitle(context, tr("screen.cyankeys.keybinds.steps"), x, y);
		Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
		drawButton(context, add, tr(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
		uiButtons.add(new UiButton(add, () -> {
			draft.addingAction = !draft.addingAction;

			if (draft.addingAction) {
				this.actionScroll = 0;
			}
			method_25426();
		}));

		int listTop = y + 18;
		int listBottom = bottomY - 8;

		// In add mode the palette takes the list area and the step rows are neither drawn nor
		// given buttons.
		if (draft.addingAction) {
			drawListFrame(context, x, listTop, columnW, listBottom - listTop);
			drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
			return;
		}
		drawListFrame(context, x, listTop, columnW, listBottom - listTop);
		context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);

		int contentHeight = totalStepListHeight(draft);
		// The viewport loses 4 px of padding at the top and 4 at the bottom: with 300 px of
		// content in a 200 px list, 192 px are visible and maxScroll is 108.
		int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
		this.actionScroll = clamp(this.actionScroll, 0, maxScroll);
		int cursorY = listTop + 4 - this.actionScroll;

		for (int i = 0; i < draft.steps.size(); i++) {
			int rowH = stepRowHeight(draft, i, columnW - 8);
			int rowY = cursorY;

			// Rows wholly outside the list are skipped, so they register no buttons; the cursor
			// still advances by each row's height to keep later rows in place.
			if (rowY + rowH >= listTop && rowY <= listBottom) {
				drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
				cursorY += rowH;
				continue;
			}
			cursorY += rowH;
		}
		context.disableScissor();
	}

	private void drawActionPalette(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
		int listTop = y + 22;
		int headerHeight = 24;
		int rowHeight = 24;
		// The palette list starts 22 px below the title so the "choose action" label stays fixed
		// while the rows scroll.
		int viewportHeight = Math.max(0, bottomY - listTop - 1);
		int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
		this.actionScroll = clamp(this.actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
		// The clip rect limits which rows are drawn and, through addVisibleButton, where their
		// buttons can be hit, so scrolled-out rows cannot be clicked.
		Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
		context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
		int cursorY = listTop + 4 - this.actionScroll;

		for (ActionGroup group : actionGroups()) {
			boolean expanded = isActionGroupExpanded(group.id());
			Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);

			if (intersects(header, clip)) {
				drawButtonLeft(context, header, class_2561.method_43470((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
				addVisibleButton(header, clip, () -> {
					// The new state is the inverse of the value read while drawing, so one click
					// flips the group once.
					this.actionGroupExpanded.put(group.id(), !expanded);
					method_25426();
				});
			}
			cursorY += headerHeight;

			if (!expanded) {
				continue;
			}

			for (String actionId : group.actionIds()) {
				int index = actionIndexForId(actionId);

				// Ids missing from the catalog are skipped here and in actionPaletteContentHeight,
				// so the measured height matches the drawn rows.
				if (index < 0) {
					continue;
				}
				CyanKeyActionType type = this.catalog.actionTypes().get(index);
				Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);

				if (intersects(rect, clip)) {
					drawButtonLeft(context, rect, tr(type.translationKey()), false, false, mouseX, mouseY);
					addVisibleButton(rect, clip, () -> addActionStep(draft, index));
				}
				cursorY += rowHeight;
			}
		}
		context.disableScissor();
	}

	/**
	 * Repeats the palette layout without drawing: 4 px of top padding, one header per group and
	 * one row per resolvable action in expanded groups. With all groups open and all 14 ids found,
	 * the height is 4 + 19 × 24 = 460.
	 */
	private int actionPaletteContentHeight(int headerHeight, int rowHeight) {
		int height = 4;

		for (ActionGroup group : actionGroups()) {
			height += headerHeight;

			if (!isActionGroupExpanded(group.id())) {
				continue;
			}

			for (String actionId : group.actionIds()) {
				if (actionIndexForId(actionId) >= 0) {
					height += rowHeight;
				}
			}
		}
		return height;
	}

	private List<ActionGroup> actionGroups() {
		// The list is rebuilt on each call, and its order sets the order of groups and rows in the
		// palette.
		return List.of(new ActionGroup("actions", "Actions", List.of("swing_main_hand", "swing_off_hand", "select_hotbar_slot", "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")), new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")), new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")), new ActionGroup("technical", "Technical", List.of("delay_ticks")), new ActionGroup("items", "Items", List.of("drop", "transfer")));
	}

	private boolean isActionGroupExpanded(String groupId) {
		return this.actionGroupExpanded.getOrDefault(groupId, true);
	}

	/**
	 * Linear search by id; returns -1 when the catalog has no action with that id.
	 */
	private int actionIndexForId(String actionId) {
		for (int i = 0; i < this.catalog.actionTypes().size(); i++) {
			if (this.catalog.actionTypes().get(i).id().equals(actionId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The undo snapshot is taken before the step is appended. The new step becomes the selection,
	 * the palette closes and the per-step scroll offsets restart at 0.
	 */
	private void addActionStep(EditorDraft draft, int index) {
		pushUndo();
		draft.steps.add(EditorStep.forAction(index));
		draft.selectedStepIndex = draft.steps.size() - 1;
		draft.addingAction = false;
		this.parameterScroll = 0;
		this.itemScroll = 0;
		this.actionTextEditUndoPushed = false;
		commitDraft(draft);
		method_25426();
	}

	private void drawStepRow(QuiltGuiGraphicsContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
		EditorStep step = draft.steps.get(index);
		boolean selected = draft.selectedStepIndex == index;
		int rowH = stepRowHeight(draft, index, columnW);
		int controlsW = 27;
		int numberSize = 18;
		int nameX = x + numberSize + 6;
		// The name column keeps at least 48 px even in narrow columns, after space is reserved for
		// the number box, the 27 px controls and padding.
		int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
		// The step's height from stepRowHeight includes a 6 px gap below the visible box.
		Rect row = new Rect(x, y, columnW, rowH - 6);
		context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
		drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
		Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
		context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
		drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
		context.drawCenteredTextWithShadow(this.field_22793, class_2561.method_43470(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

		class_2561 label = tr(this.catalog.actionTypes().get(step.actionIndex).translationKey());
		context.drawTextWithShadow(this.field_22793, class_2561.method_43470(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);

		// The selection hit area covers only the number and the name; its right edge falls short
		// of the move and delete controls, so clicks on those do not also select the row.
		this.uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
			draft.selectedStepIndex = index;
			this.parameterScroll = 0;
			this.itemScroll = 0;
			this.actionTextEditUndoPushed = false;
			method_25426();
		}));

		int buttonX = x + columnW - controlsW - 4;
		int buttonY = number.y;
		// Up and down icons stack in one 12 px column with a 3 px gap; the delete icon sits 15 px
		// to their right.
		addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
		addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
		buttonX += 15;
		Rect delete = new Rect(buttonX, buttonY, 12, 12);
		drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);

		// The breaking overlay shows only on the row whose delete hold is in progress.
		if (this.deleteHoldTarget == DeleteTarget.STEP && this.deleteHoldIndex == index) {
			drawBreakingOverlay(context, delete, deleteProgress());
		}
		// A click starts a delete hold through beginDelete and does not remove the step at once.
		this.uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

		if (selected) {
			drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
		}
	}

	private void drawSelectedStepSummary(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int summaryW) {
		CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
		int lineY = y;

		if (actionType.parameters().isEmpty()) {
			context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
			return;
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, this.catalog)) {
			// With no items chosen, one row with a blank id is shown, labelled "Any".
			List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;

			for (String itemId : selectedItemIds) {
				Optional<class_1799> selectedItem = selectedItemStack(itemId);
				drawMiniItem(context, selectedItem, x, lineY - 2);
				int itemY = lineY;
				lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
				// Each item line is at least 18 px tall so the item icon drawn beside it does not
				// overlap the next line.
				lineY = Math.max(lineY, itemY + 18);
			}
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, this.catalog)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
			lineY = drawWrappedText(context, class_2561.method_43470(playerOptionsSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
			lineY = drawWrappedText(context, class_2561.method_43470(animationModeSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
			// Blank text is shown as "..." so the summary is never empty.
			drawWrappedText(context, class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
		}
	}

	private void drawParameterSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		EditorStep step = draft.selectedStep();
		CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
		drawSectionTitle(context, tr("screen.cyankeys.keybinds.parameters"), x, y);
		Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
		drawListFrame(context, list.x, list.y, list.w, list.h);
		// Uses the height measured on the previous frame; 12 px of the list height is padding and
		// is not viewport.
		int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
		this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
		// The same start expression is subtracted at the end, so the measured height leaves out
		// the scroll offset.
		int cursorY = list.y + 6 - this.parameterScroll;
		context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
		context.drawTextWithShadow(this.field_22793, tr(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
		cursorY += 22;

		for (CyanKeyActionParameter parameter : actionType.parameters()) {
			if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
				continue;
			}
			cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
		}
		context.disableScissor();
		// Remembered for clamping the scroll on the next frame
		int contentHeight = cursorY - (list.y + 6 - this.parameterScroll);
		this.parameterContentHeight = contentHeight;
	}

	/**
	 * Draws a collapsible header for one parameter and, when it is expanded, its editor; returns
	 * the y where the next card starts.
	 */
	private int drawParameterCard(QuiltGuiGraphicsContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY) {
		Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
		boolean expanded = step.isParameterExpanded(parameter);
		context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
		drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
		context.drawTextWithShadow(this.field_22793, class_2561.method_43470(expanded ? "v " : "> ").method_10852(tr(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);

		// The header is always drawn, but its toggle is registered only if it overlaps the list
		// area.
		if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
			this.uiButtons.add(new UiButton(header, () -> {
				step.toggleParameter(parameter);
				method_25426();
			}));
		}
		// 22 px header plus 4 px gap.
		y += 26;

		if (!expanded) {
			return y;
		}
		int contentX = list.x + 12, contentW = list.w - 24;

		switch (parameter.kind()) {
			case SLOT_REFERENCE_MODE -> {
				String[] modeKeys = {"screen.cyankeys.parameter.slot_ref.item", "screen.cyankeys.parameter.slot_ref.slot", "screen.cyankeys.parameter.slot_ref.hotbar"};
				// Three equal buttons with two 2 px gaps: a content width of 200 gives 65 px each.
				int btnW = (contentW - 4) / 3;

				for (int i = 0; i < 3; i++) {
					Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
					int finalI = i;
					drawButtonLeft(context, btn, tr(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
					addVisibleButton(btn, list, () -> {
						pushUndo();
						// Mode is stored as the button index: 0 for item, 1 for slot, 2 for
						// hotbar, in the order of modeKeys.
						step.slotReferenceMode = finalI;
						// This method gets no draft, so the change is committed to
						// selectedDraft().
						commitDraft(selectedDraft());
					});
				}
				y += 24;
			}
			case SWAP_ITEMS -> y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case SLOT_SELECTION_MODE -> y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case ITEM_FILTER -> y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case CONTAINER_TYPE -> y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case SOURCE_SLOT -> y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case TARGET_SLOT -> y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case HOTBAR_SLOT -> y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case PLAYER_OPTIONS -> y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case PLAYER_ANIMATION_MODE -> y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			// Unlike the other editors, the delay controls are not passed the list rect.
			case DELAY_TICKS -> y = drawDelayControls(context, step, contentX, y, contentW, mouseX, mouseY);

			case COMMAND_TEXT, CHAT_TEXT -> y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);

			// Kinds with no editor here show only their header, even when expanded.
			default -> {
			}
		}
		// Expanded cards end with an 8 px gap before the next header.
		return y + 8;
	}

}
