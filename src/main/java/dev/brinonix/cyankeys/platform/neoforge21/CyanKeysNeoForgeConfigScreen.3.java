/*
 * Draws the parameter panel of a keybind editor screen for the selected step of a draft: a
 * scrollable, clipped list of collapsible parameter cards, each laid out below the previous one by
 * passing the next free y coordinate down and back. Each control is painted and registered in the
 * same pass as a UiButton, pairing a Rect hit area with a Runnable. A button is registered only
 * when it overlaps its clip area. Value-changing actions call pushUndo, then change the step, then
 * commitDraft(selectedDraft()). Scroll offsets stay in fields between frames, and the parameter
 * content height measured on one draw sets the scroll limit for the next.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class CyanKeysNeoForgeConfigScreen extends Screen
{
    /**
     * Chooses which of a step's slot settings a shared picker reads and writes; SOURCE and TARGET
     * also pick the from and to columns of the container list.
     */
    private enum SlotTarget
    {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * The hit test is half-open. Rect(10, 10, 20, 18) contains x from 10 to 29 and y from 10 to
     * 27, so buttons that touch edges never both claim a pixel.
     */
    private record Rect(int x, int y, int w, int h)
    {
        boolean contains(int px, int py)
        {
            return px >= this.x && px < this.x + this.w && py >= this.y && py < this.y + this.h;
        }
    }

    private record UiButton(Rect rect, Runnable action)
    {
    }

    /**
     * Built once per screen instance. actionTypes() is indexed by step.actionIndex, and
     * containerTypes() by the step's source and target container indexes.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());

    /**
     * Filled while drawing, so the clickable areas always match what was last painted.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();

    /**
     * Pixel offset into the parameter list, clamped to the valid range on every draw.
     */
    private int parameterScroll;

    /**
     * Written at the end of drawParameterSection and read at the start of the next call. A card
     * that expands or collapses therefore changes the scroll limit one frame later.
     */
    private int parameterContentHeight;

    /**
     * Counts rows, not pixels: it is the index of the first visible container type, and both
     * columns share it.
     */
    private int containerScroll;

    /**
     * Bounds of the last drawn container list, covering both the from and to columns.
     */
    private Rect containerListBounds;

    private void drawParameterSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY)
    {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The frame starts 18 px below the title and ends 8 px above bottomY, so its height is
        // bottomY - y - 26.
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);

        // Subtracts the inner visible height (6 px of padding at top and bottom) from the content
        // height. With content 300 and list.h 200, the visible height is 188 and maxScroll is 112.
        // It is never negative, so short content cannot scroll.
        int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        // Content starts 6 px inside the frame and moves up by the scroll offset.
        int cursorY = list.y + 6 - this.parameterScroll;

        // The scissor sits 1 px inside the frame, so scrolled cards cannot paint over its border
        // or outside it.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        cursorY += 22;

        for (CyanKeyActionParameter parameter : actionType.parameters())
        {
            // Hidden parameters take no height, so the cards below them move up.
            if (!step.isParameterVisible(parameter.kind(), this.catalog))
            {
                continue;
            }
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }

        context.disableScissor();
        // Both the start and the end include the scroll shift, so the measured height does not
        // depend on the current scroll.
        this.parameterContentHeight = cursorY - (list.y + 6 - this.parameterScroll);
    }

    private int drawParameterCard(NeoForge21DrawContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY)
    {
        // The header is inset 6 px on each side. A collapsed card uses 26 px: 22 for the header
        // and a 4 px gap.
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
        context.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // Registers the header only if it overlaps the list vertically, so headers scrolled out of
        // view cannot be clicked through the scissor.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h)
        {
            // Expanding or collapsing is not pushed to undo or committed. It changes the step and
            // then calls init().
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded)
        {
            return y;
        }

        int contentX = list.x + 12;
        int contentW = list.w - 24;
        // Kinds without a case get only their header, plus the trailing 8 px.
        switch (parameter.kind())
        {
            case SLOT_REFERENCE_MODE ->
            {
                String[] modeKeys = {
                    "screen.cyankeys.parameter.slot_ref.item",
                    "screen.cyankeys.parameter.slot_ref.slot",
                    "screen.cyankeys.parameter.slot_ref.hotbar",};
                // Three buttons share the width minus two 2 px gaps. With contentW 200, btnW is 65
                // and the buttons start at offsets 0, 67 and 134.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++)
                {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    int finalI = i;
                    // The array order fixes the stored values: item is 0, slot is 1 and hotbar is
                    // 2 in step.slotReferenceMode.
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        pushUndo();
                        step.slotReferenceMode = finalI;
                        commitDraft(selectedDraft());
                    });
                }
                y += 24;
            }
            case SWAP_ITEMS ->
            {
                y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case SLOT_SELECTION_MODE ->
            {
                y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case ITEM_FILTER ->
            {
                y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case CONTAINER_TYPE ->
            {
                y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case SOURCE_SLOT ->
            {
                y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case TARGET_SLOT ->
            {
                y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case HOTBAR_SLOT ->
            {
                y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case PLAYER_OPTIONS ->
            {
                y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case PLAYER_ANIMATION_MODE ->
            {
                y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case DELAY_TICKS ->
            {
                y = drawDelayControls(context, step, contentX, y, contentW, mouseX, mouseY);
            }
            case COMMAND_TEXT, CHAT_TEXT ->
            {
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
            }
            default ->
            {
            }
        }
        // An expanded card ends with an 8 px gap below its content.
        return y + 8;
    }

    private int drawContainerChoices(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        // Six rows of 21 px make a list 126 px tall, whatever the catalog size.
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // The limit is in rows. With 10 container types, containerScroll ranges from 0 to 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);

        int gap = 6;
        // Each column gets half the width minus the gap, but at least 36. With columnW 200, column
        // is 97, the to column starts at x + 103 and is 97 wide.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        // Row buttons in both columns are clipped to this list area, not to the outer parameter
        // list.
        Rect listClip = new Rect(x, listY, columnW, listH);
        this.containerListBounds = listClip;

        drawContainerChoiceColumn(context, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, listClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0)
        {
            int trackH = listH - 4;
            // The thumb is proportional to the visible share of rows. With 10 types, trackH 122
            // gives thumbH 73, and at scroll 2 of 4 the thumb starts 2 + 49*2/4 = 26 px below
            // listY.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            // The 3 px track is drawn inside the right edge of the to column.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;

        // Grid controls appear when either the source or the target container is configurable.
        if (selectedContainer(step, SlotTarget.SOURCE).configurable()
                || selectedContainer(step, SlotTarget.TARGET).configurable())
        {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    private void drawContainerChoiceColumn(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY)
    {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        // Stops early when fewer than six types remain after the scroll offset.
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); i++)
        {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // Runs between the container change and the commit, so any slot adjustment it
                // makes goes into the same committed change.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        // When the action has its own SLOT_SELECTION_MODE parameter, that card provides the mode
        // buttons, and the picker skips its own copy to avoid duplicate controls.
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
        {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
        {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        int gap = 2;
        // Nine buttons with eight 2 px gaps, each clamped to 18..28 px. With columnW 200, the
        // width is (200 - 16) / 9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++)
        {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces the selection with that one slot in ANY mode. The label shows
                // slot + 1, but the stored index starts at 0.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawPlayerOptionsParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        int gap = 4;
        // Five columns with four gaps, each clamped to 20..46 px. With columnW 200, partW is 36,
        // totalW is 196 and baseX is x + 2, which centres the figure.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        // The head and jacket span columns 1 and 2. The sleeves take columns 0 and 3, and the cape
        // column 4 spans the arm and leg rows.
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // The hand buttons sit under the legs. The method returns 24 px below their top: 18 px of
        // button and a 6 px gap.
        int handY = legsY + legH + gap;

        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        // The two main-hand buttons share the width of the first four columns.
        int handAreaW = partW * 4 + gap * 3;
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);

        return handY + 24;
    }

    private void drawPlayerPartButton(NeoForge21DrawContext context, EditorStep step, Rect clip, Rect button, Component label, boolean active, int mouseX, int mouseY, Runnable toggle)
    {
        // Without a label only the shell is drawn, so the button's shape and its active state
        // carry the meaning.
        if (label == null)
        {
            drawButtonShell(context, button, active, false, mouseX, mouseY);
        }
        else
        {
            drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        }
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    private int drawPlayerOptionToggle(NeoForge21DrawContext context, EditorStep step, Rect clip, int x, int y, int w, int h, Component label, boolean active, int mouseX, int mouseY, Runnable toggle)
    {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        // Returns the next row's y, 4 px below this toggle.
        return y + h + 4;
    }

    private int drawMainHandChoice(NeoForge21DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY)
    {
        // Each button is at least 52 px wide, even when the column is narrower.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(NeoForge21DrawContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, Component label, int mouseX, int mouseY)
    {
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    private void drawPlayerOptionsPreview(NeoForge21DrawContext context, EditorStep step, int x, int y)
    {
        // Draws a fixed 60-by-84-px figure. Each outline uses the cyan border colour when its
        // layer is enabled and grey when it is off.
        int skin = 0xFF56717D;
        int fill = 0xFF4F6875;
        context.fill(x + 22, y + 18, x + 38, y + 42, skin);
        context.fill(x + 6, y + 20, x + 20, y + 54, skin);
        context.fill(x + 40, y + 20, x + 54, y + 54, skin);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, fill);
        context.fill(x + 38, y + 44, x + 52, y + 82, fill);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // Draws a gold box around the arm on the main-hand side.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(NeoForge21DrawContext context, int x, int y, int w, int h, boolean enabled)
    {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(NeoForge21DrawContext context, EditorStep step, CyanInventoryScope scope, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target)
    {
        // Only CONTAINER scope shows the container grid; every other scope falls back to the
        // player inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(NeoForge21DrawContext context, EditorStep step, SlotTarget target, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        String[] keys = {
            "screen.cyankeys.parameter.slot_selection.any",
            "screen.cyankeys.parameter.slot_selection.all",
            "screen.cyankeys.parameter.slot_selection.none",};
        // Index i of modes must match index i of keys, so each label names the mode its button
        // sets.
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        // Each button is at least 24 px wide. Narrow columns can therefore make the row wider than
        // columnW.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++)
        {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }

    private int drawSwapItemsToggle(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        // The button is capped at 108 px wide. Its label and highlight both follow step.swapItems.
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }
}
