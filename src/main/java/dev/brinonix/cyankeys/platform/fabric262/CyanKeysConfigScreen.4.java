/*
 * Draws the per-step parameter controls and container slot previews for the key editor. Each draw
 * method paints at a given top-left x,y within a column width and returns the y just below what it
 * drew, so callers can stack controls one under another. Buttons are registered together with a
 * clip rect. Their click handlers always run in the same order: pushUndo, change the EditorStep,
 * then commitDraft(selectedDraft()). drawContainerLayout picks the preview from the selected
 * container's layout kind, and the three anvil fields hold state that drawAnvilLayout reads and
 * writes on every draw.
 */
package dev.brinonix.cyankeys.platform.fabric262;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class CyanKeysConfigScreen extends Screen {
    /**
     * Container background textures in the default namespace; each layout passes its texture along
     * with that texture's own pixel size, usually 176x166.
     */
    private static final Identifier INVENTORY_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final Identifier GENERIC_54_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier HOPPER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/hopper.png");
    private static final Identifier DISPENSER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/dispenser.png");
    private static final Identifier FURNACE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier CRAFTING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final Identifier LOOM_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/loom.png");
    private static final Identifier CARTOGRAPHY_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/cartography_table.png");
    private static final Identifier SMITHING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/smithing.png");
    private static final Identifier STONECUTTER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/stonecutter.png");
    private static final Identifier GRINDSTONE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/grindstone.png");
    private static final Identifier ENCHANTING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/enchanting_table.png");
    private static final Identifier ANVIL_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final Identifier BEACON_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/beacon.png");
    private static final Identifier BREWING_STAND_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/brewing_stand.png");
    private static final Identifier MERCHANT_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/merchant.png");
    private static final Identifier CRAFTER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/crafter.png");

    /**
     * Millisecond timestamp from System.currentTimeMillis marking when the hold began; -1 means no
     * hold, and any value of 0 or more makes drawAnvilLayout paint the breaking overlay.
     */
    private long anvilEggHoldStart = -1L;
    /**
     * Chooses which of two literal strings the anvil name field shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Null until the anvil layout is first drawn, then replaced on every anvil draw so it always
     * matches the latest on-screen position.
     */
    private Rect anvilEggRect = null;

    /**
     * The toggle is 20 high and at most 108 wide, shrinking to columnW in narrow columns;
     * swapItems both picks the label and is passed as the button's active flag. The returned y +
     * 26 leaves 6 pixels below the button.
     */
    private int drawSwapItemsToggle(Fabric26DrawContext context, EditorStep step, int x, int y,
                                    int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems
            ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"),
            step.swapItems, false, mouseX, mouseY);
        // pushUndo runs before the flip so the undo entry keeps the old value; commitDraft runs
        // after so the saved draft gets the new one.
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    /**
     * Splits the column into a From half and a To half with a 6-pixel gap, each half at least 36
     * wide. For example, columnW 200 gives column (200-6)/2 = 97, the To side starts at x + 103
     * and is 200 - 97 - 6 = 97 wide.
     */
    private int drawTransferSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, int x, int y,
                                                      int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        // Both labels are one text line tall; the buttons start 13 pixels below them.
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // The taller of the two sides decides the bottom, so whatever comes next clears both.
        return Math.max(sourceBottom, targetBottom);
    }

    /**
     * Edits the step's custom grid size, keeping columns and rows each within 1..12, and returns
     * rowY + 22, which is y + 56.
     */
    private int drawCustomGridControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
                                       Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid",
            step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        int buttonY = y + 14;
        // Each row has a minus button at x, a plus button at x + 28 and a grey label at x + 58.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            // At the minimum, 1 - 1 = 0 is clamped back to 1, so the click still pushes undo and
            // commits but nothing changes. Only shrinking calls clampTargetSlot, since a smaller
            // grid can leave the chosen slot outside it.
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
            clampTargetSlot(step);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 28, buttonY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns + 1, 1, 12);
            commitDraft(selectedDraft());
        });
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);
        int rowY = buttonY + 20;
        addVisibleSmallButton(context, new Rect(x, rowY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customRows = clamp(step.customRows - 1, 1, 12);
            clampTargetSlot(step);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 28, rowY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customRows = clamp(step.customRows + 1, 1, 12);
            commitDraft(selectedDraft());
        });
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        return rowY + 22;
    }

    /**
     * Slot coordinates are given in unscaled texture pixels, and the scale is passed along to
     * drawVanillaSlot. Indices run 0-8 for the hotbar at y 142, 9-35 for the main grid from y 84,
     * 36-39 for the column at x 8, 40 at (77,62), 41-44 for the 2x2 grid and 45 at (154,28).
     */
    private int drawPlayerInventoryLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                          int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int drawH = Math.round(166f * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);

        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18,
                    9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        for (int armor = 0; armor < 4; armor++) {
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            // For craft = 3, the slot lands at x 98 + 18 = 116, y 18 + 18 = 36, with index 44.
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The entity preview is drawn only when both a client and a player exist. Its box spans
        // texture pixels (26,8) to (75,78) with size 30, all multiplied by the same scale as the
        // background.
        if (minecraft != null && minecraft.player != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(),
                x + Math.round(26f * scale), y + Math.round(8f * scale),
                x + Math.round(75f * scale), y + Math.round(78f * scale), Math.round(30f * scale),
                0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                    int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // The container depends on both the step and the target, so a step's source and target
        // previews can show different layouts.
        CyanTargetContainerType container = selectedContainer(step, target);
        // The switch expression covers every layout kind, and each branch returns the bottom y
        // from the layout it draws. The beacon (230x219) and merchant (276x166) backgrounds are
        // wider than the others, so they are scaled down more.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // Five hopper slots in one row, 18 apart from x 44, on a texture only 133 tall.
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133,
                List.of(new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20),
                        new SlotPlacement(2, 80, 20), new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            // A single slot is drawn as a 1x1 configurable grid; CONFIGURABLE_GRID instead takes
            // its size from the step's customColumns and customRows.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219,
                List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51),
                        new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166,
                List.of(new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                crafterPlacements(), target);
        };
    }

    /**
     * Index 0 sits alone at (116,35), and indices 1-9 fill a 3x3 grid row by row from (26,17) in
     * 18-pixel steps. For example, row 1, col 2 gives index 6 at (62,35).
     */
    private static List<SlotPlacement> crafterPlacements() {
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * Same shape as the crafter list, but index 0 is at (124,35) and the grid starts at x 30.
     */
    private static List<SlotPlacement> craftingTablePlacements() {
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * The texture is drawn in two strips: a top strip 17 + rows*18 tall read from v 0, and a
     * 96-tall bottom strip read from v 126 and placed right under the top strip. This lets any row
     * count share one texture. For rows = 3, the top strip is 71 pixels and 167 source pixels are
     * shown in total.
     */
    private int drawGeneric9WideLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
                                       Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        // The last two arguments give the full texture sheet size, 256x256, so the source
        // rectangle maps into it.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0,
            drawW, topDrawH, 176, topHeight, 256, 256);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH,
            0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots are numbered row by row, 9 per row, from texture y 18; row 2, column 4 is
                // index 22.
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18,
                    row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        return y + topDrawH + bottomDrawH;
    }

    /**
     * Shows three slots, 0, 1 and 2, plus a drawn name field at texture (62,20), 110x12 in size;
     * the first fill is the field grown by one pixel on each side, so it forms a border.
     */
    private int drawAnvilLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int drawH = Math.round(166f * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        int fieldX = x + Math.round(62f * scale);
        int fieldY = y + Math.round(20f * scale);
        int fieldW = Math.round(110f * scale);
        int fieldH = Math.round(12f * scale);
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);

        String eggText = anvilEggUnlocked ? "MossyLantern" : "quillfox";
        // Centres the text vertically, but never above the field's top when the scaled field is
        // shorter than a text line.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);

        // Screen-space bounds of the name field, including its border.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);

        // Breaking overlay over the name field while it is being held; full after one second.
        if (anvilEggHoldStart >= 0) {
            // Holding for 250 ms gives progress 0.25; from 1000 ms on, Math.min keeps it at 1.0.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    /**
     * The scale is computed from this texture's own width, so a wide texture such as the 276-pixel
     * merchant fits the same columnW as a 176-pixel one.
     */
    private int drawTexturedSlotLayout(Fabric26DrawContext context, EditorStep step, Identifier texture,
                                       int x, int y, int columnW, Rect clip, int mouseX, int mouseY,
                                       int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots) {
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    /**
     * Drawn unscaled: each slot takes 18 pixels, plus 4 pixels of padding on each side inside a
     * filled, bordered box. For example, 3 columns by 2 rows gives a 54x36 grid in a 62x44 box,
     * and the method returns y + 44.
     */
    private int drawConfigurableGridLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                           int columnW, Rect clip, int mouseX, int mouseY,
                                           int columns, int rows, SlotTarget target) {
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        // The grid starts 4 pixels in to match the padding, at scale 1f and with 0 as the final
        // argument.
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1f, 0);
        return y + gridH + 8;
    }

    /**
     * Tells the slot-drawing calls which selection they belong to; the transfer controls pass
     * SOURCE for the From side and TARGET for the To side.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * The right and bottom edges are excluded, so Rect(10,10,20,20) contains x 29 but not x
         * 30.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * A slot index and its top-left corner in unscaled texture pixels; scaling happens only when
     * the slot is drawn.
     */
    private record SlotPlacement(int slot, int x, int y) {}
}
