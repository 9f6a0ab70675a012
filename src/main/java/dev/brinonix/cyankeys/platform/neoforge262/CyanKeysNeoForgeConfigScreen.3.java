/*
 * Draws the parameter panel of the keybind editor for the selected step of a draft: a scrolling,
 * clipped list of collapsible cards, one per visible parameter of the step's action type, where
 * each expanded card hands off to a drawer for that parameter kind. Drawing and hit-testing happen
 * in the same pass, because each drawer records click regions with their actions in uiButtons, and
 * only regions that overlap the current clip rect are recorded. Value edits all follow the same
 * order: pushUndo, change the EditorStep, then commitDraft(selectedDraft()). Scroll offsets are
 * kept in fields across frames and clamped on every draw, using the content height measured on the
 * previous frame.
 */
package dev.brinonix.cyankeys.platform.neoforge262;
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

/**
 * A Screen whose fields carry scroll state and click regions from one draw to the next, so every
 * draw method here reads and updates shared instance state.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Built once per screen from the defaults plus the NeoForge container types; the step's
     * actionIndex and container indices are positions in this catalog's lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Click regions collected while drawing; each pairs a rectangle with the action to run when it
     * is clicked.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Pixel offset of the parameter list, clamped against parameterContentHeight, which always
     * holds the height measured on the previous draw.
     */
    private int parameterScroll;
    private int parameterContentHeight;

    /**
     * Row offset (not pixels) into the container type list, shared by the source and target
     * columns so both scroll together.
     */
    private int containerScroll;

    /**
     * Rewritten on each drawContainerChoices call with the rectangle that spans both container
     * columns.
     */
    private Rect containerListBounds;

    /**
     * Picks which side of the step a slot or container control reads and writes.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * Half-open rectangle: contains accepts the left and top edges but not the right and bottom,
     * so Rect(10, 0, 5, 5) holds px 10 through 14 but not 15.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * Lays out the framed parameter list under its title, draws the action description and then
     * one card per visible parameter, moving a cursor down the list while every card returns the y
     * where the next one starts.
     */
    private void drawParameterSection(final NeoForge26DrawContext ctx, final EditorDraft draft, final int x, final int y, final int columnW, final int bottomY, final int mouseX, final int mouseY) {
        final EditorStep step = draft.selectedStep();
        final CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(ctx, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The list starts 18 px below the title, and its height of bottomY - y - 26 puts its
        // bottom edge 8 px above bottomY.
        final Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(ctx, list.x, list.y, list.w, list.h);
        // The visible inner height is list.h - 12 because of 6 px of padding above and below; with
        // content 300 and list.h 200 the limit is 300 - 188 = 112, and the inner max(0) keeps a
        // tiny list from raising the limit.
        final int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
        // Clamping is needed because content can shrink after a card collapses, which would
        // otherwise leave the view scrolled past its end.
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - this.parameterScroll;
        // The scissor is inset by 1 px so scrolled content never draws over the frame border.
        ctx.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        ctx.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        cursorY += 22;
        for (final CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters get neither a card nor a click region, and they add nothing to the
            // measured height.
            if (!step.isParameterVisible(parameter.kind(), this.catalog))
                continue;
            cursorY = drawParameterCard(ctx, step, parameter, list, cursorY, mouseX, mouseY);
        }
        ctx.disableScissor();
        // Content height is measured from the unscrolled top so the next frame can clamp the scroll.
        this.parameterContentHeight = cursorY - (list.y + 6 - this.parameterScroll);
    }

    /**
     * Draws one card header, which toggles expansion, and for an expanded card also draws the body
     * for that parameter kind, then returns the y below the card: header 22 px plus a 4 px gap,
     * plus the body and 8 px when expanded.
     */
    private int drawParameterCard(final NeoForge26DrawContext ctx, final EditorStep step, final CyanKeyActionParameter parameter, final Rect list, int y, final int mouseX, final int mouseY) {
        final Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        final boolean expanded = step.isParameterExpanded(parameter);
        // The header colour changes while the mouse is over it, using the same half-open test that
        // click handling uses.
        ctx.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(ctx, header.x, header.y, header.w, header.h, 0xAA111111);
        // The prefix "v " or "> " marks whether the card is expanded.
        ctx.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // The header is registered only when it overlaps the list vertically (a header that only
        // touches an edge counts), so headers scrolled out of view cannot be clicked.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            // Unlike value edits, this action pushes no undo entry and commits nothing; it toggles
            // the card and calls init().
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }
        // The body is inset 12 px from each side of the list, so its width is list.w - 24.
        final int contentX = list.x + 12;
        final int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                final String[] modeKeys = {
                    "screen.cyankeys.parameter.slot_ref.item",
                    "screen.cyankeys.parameter.slot_ref.slot",
                    "screen.cyankeys.parameter.slot_ref.hotbar",
                };
                // Three buttons share the width minus two 2 px gaps; with contentW 184 each is 60
                // wide, placed at offsets 0, 62 and 124.
                final int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; ++i) {
                    final Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    final int finalI = i;
                    // The highlight compares the integer slotReferenceMode with the button index,
                    // so modeKeys must stay in the order of those mode values.
                    drawButtonLeft(ctx, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        // pushUndo runs before the step changes, so the undo entry is recorded
                        // ahead of the edit that commitDraft then stores.
                        pushUndo();
                        step.slotReferenceMode = finalI;
                        commitDraft(selectedDraft());
                    });
                }
                y += 24;
                break;
            }
            case SWAP_ITEMS:
                y = drawSwapItemsToggle(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SLOT_SELECTION_MODE:
                y = drawTransferSlotSelectionModeControls(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case ITEM_FILTER:
                y = drawItemFilterParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case CONTAINER_TYPE:
                y = drawContainerChoices(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SOURCE_SLOT:
                y = drawSourceSlotPicker(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case TARGET_SLOT:
                y = drawTargetSlotPicker(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case HOTBAR_SLOT:
                y = drawHotbarParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_OPTIONS:
                y = drawPlayerOptionsParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_ANIMATION_MODE:
                y = drawPlayerAnimationModeParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            // The delay controls get no clip rect, unlike the other drawers.
            case DELAY_TICKS:
                y = drawDelayControls(ctx, step, contentX, y, contentW, mouseX, mouseY);
                break;
            // Command and chat text share one drawer, which receives the parameter so it can tell
            // them apart.
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(ctx, step, parameter, contentX, y, contentW, list);
                break;
            // Kinds without a drawer show only the header, but an expanded one still adds the
            // trailing 8 px.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Draws "From" and "To" container lists side by side with a shared scrollbar, and appends the
     * custom grid controls when the container chosen on either side is configurable.
     */
    private int drawContainerChoices(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // The limit counts rows, not pixels: 10 container types with 6 visible rows allow scroll
        // offsets 0 to 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);
        int gap = 6;
        // Each column takes half the width after the gap, at least 36; with columnW 200 the source
        // column is 97 wide, the target column starts at x + 103 and is 200 - 97 - 6 = 97 wide.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        ctx.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        ctx.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // The recorded bounds cover both columns, and this rect is also the clip for the row
        // buttons in both columns.
        this.containerListBounds = listClip;
        drawContainerChoiceColumn(ctx, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(ctx, step, toX, listY, columnW - column - gap, listH, listClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // The thumb length is in proportion to visible rows over total rows, with a floor of
            // 12; with listH 126 the track is 122, so 10 types give a 73 px thumb that moves (122
            // - 73) * scroll / 4 px.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            // The scrollbar is drawn inside the right 5 px of the whole area, over the target
            // column's right edge.
            ctx.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            ctx.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable())
            y = drawCustomGridControls(ctx, step, x, y, columnW, clip, mouseX, mouseY);
        return y;
    }

    /**
     * Draws up to six rows starting at containerScroll, stopping early when fewer types remain,
     * and registers a click region for each row that selects that container for the given side.
     */
    private void drawContainerChoiceColumn(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final int listH, final Rect listClip, final SlotTarget target, final int mouseX, final int mouseY) {
        final List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        ctx.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(ctx, x, y, columnW, listH, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); ++i) {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows are inset 1 px inside the border and are 1 px shorter than itemH, which leaves
            // a 1 px line between rows.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // The highlight compares the step's stored container index with the absolute list
            // index, not the row number.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(ctx, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the container changes and before the commit, so the
                // committed step has already been adjusted to the new container.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    /**
     * Draws the source side's scope label and slot layout; its own selection-mode buttons follow
     * only when the action has no separate SLOT_SELECTION_MODE parameter, which would otherwise
     * show them in its own card.
     */
    private int drawSourceSlotPicker(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final CyanInventoryScope scope = sourceScope(step);
        ctx.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(ctx, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
            return bottom + 4;
        return drawSlotSelectionModeControls(ctx, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    /**
     * Same as the source picker but for the target side, with the same rule for when
     * selection-mode buttons appear.
     */
    private int drawTargetSlotPicker(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final CyanInventoryScope scope = targetScope(step);
        ctx.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(ctx, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
            return bottom + 4;
        return drawSlotSelectionModeControls(ctx, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    /**
     * Nine buttons labelled 1 to 9, each 18 to 28 px wide: with columnW 200, (200 - 16) / 9 = 20.
     * A click replaces the step's hotbar slots with that single slot in ANY mode.
     */
    private int drawHotbarParameter(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 2;
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; ++slot) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            // Copied into a local so the lambda captures the value for this iteration.
            int selectedSlot = slot;
            drawButton(ctx, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Lays the skin-layer toggles out like a figure on five columns: hat and jacket span the two
     * middle columns, the sleeves sit in the outer columns 0 and 3, the cape fills column 4 down
     * through the legs, and the pants sit below the jacket.
     */
    private int drawPlayerOptionsParameter(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 4;
        // The column width is clamped to 20 to 46 px and the figure is centred; with columnW 200
        // the width is (200 - 16) / 5 = 36, the total is 196, and baseX = x + 2.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // Vertical offsets from y: head 0, arms 28, legs 28 + 44 + 4 = 76, hand buttons 76 + 34 +
        // 4 = 114.
        int handY = legsY + legH + gap;
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        // The two main-hand buttons span the first four columns and split that width evenly around
        // one gap.
        int handAreaW = partW * 4 + gap * 3;
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(ctx, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(ctx, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        // 18 px of button plus 6 px of spacing, so the card continues 138 px below y.
        return handY + 24;
    }

    /**
     * Only labelled parts get text; the others are drawn as bare button shells. The click toggles
     * one boolean, with pushUndo before it and commitDraft after it.
     */
    private void drawPlayerPartButton(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final Rect button, final Component label, final boolean active, final int mouseX, final int mouseY, final Runnable toggle) {
        if (label == null)
            drawButtonShell(ctx, button, active, false, mouseX, mouseY);
        else
            drawButtonLeft(ctx, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws one labelled toggle with the same undo-then-commit click action and returns the y
     * below it plus a 4 px gap.
     */
    private int drawPlayerOptionToggle(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final int x, final int y, final int w, final int h, final Component label, final boolean active, final int mouseX, final int mouseY, final Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(ctx, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    /**
     * Two main-hand buttons, each at least 52 px wide and 4 px apart; returns y + 22 for the 18 px
     * row plus spacing.
     */
    private int drawMainHandChoice(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final int x, final int y, final int columnW, final int mouseX, final int mouseY) {
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(ctx, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(ctx, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * The button is highlighted when its hand equals step.mainHand, and a click stores that hand.
     */
    private void drawMainHandButton(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final Rect button, final CyanPlayerMainHand hand, final Component label, final int mouseX, final int mouseY) {
        drawButtonLeft(ctx, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed-size figure with filled body parts, then outlines each skin layer in cyan when
     * it is enabled or grey when it is not, and draws a yellow frame around the main-hand arm.
     */
    private void drawPlayerOptionsPreview(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y) {
        ctx.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        ctx.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        ctx.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        ctx.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        ctx.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        ctx.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(ctx, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(ctx, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(ctx, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(ctx, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(ctx, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(ctx, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(ctx, x + 48, y + 24, 8, 42, step.skinCape);
        // Any mainHand other than LEFT, including null, puts the frame on the right arm.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(ctx, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(final NeoForge26DrawContext ctx, final int x, final int y, final int w, final int h, final boolean enabled) {
        drawBorder(ctx, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    /**
     * Only CONTAINER scope draws the container layout; every other scope draws the player
     * inventory layout.
     */
    private int drawScopedSlotLayout(final NeoForge26DrawContext ctx, final EditorStep step, final CyanInventoryScope scope, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY, final SlotTarget target) {
        return (scope == CyanInventoryScope.CONTAINER) ? drawContainerLayout(ctx, step, x, y, columnW, clip, mouseX, mouseY, target) : drawPlayerInventoryLayout(ctx, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    /**
     * keys and modes are parallel arrays, so index i pairs a label with its mode. Buttons are at
     * least 24 px wide, and the method returns y + 20 for the 16 px row plus spacing.
     */
    private int drawSlotSelectionModeControls(final NeoForge26DrawContext ctx, final EditorStep step, final SlotTarget target, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        String[] keys = {"screen.cyankeys.parameter.slot_selection.any", "screen.cyankeys.parameter.slot_selection.all", "screen.cyankeys.parameter.slot_selection.none"};
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; ++i) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(ctx, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }
}
