/*
 * Draws the editor screen's settings controls and the container preview panels where slots are
 * picked for a keybind step. Each draw method takes a top y and returns the y just below what it
 * drew, so a caller can stack controls and previews down one column. Buttons are registered during
 * drawing, and their click actions share one pattern: push an undo entry, change the EditorStep,
 * then commit the selected draft. Container previews scale a vanilla GUI texture to the column
 * width and place slots at texture-pixel offsets, with one fixed placement table per container
 * layout kind. The anvil preview also keeps hold-timer state across frames.
 */
package dev.brinonix.cyankeys.platform.fabric26;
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
     * Vanilla container textures in the default namespace, one per layout kind that has a textured
     * preview.
     */
    private static final Identifier INVENTORY_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final Identifier GENERIC_54_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier HOPPER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/hopper.png");
    private static final Identifier DISPENSER_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/dispenser.png");
    private static final Identifier FURNACE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier CRAFTING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final Identifier LOOM_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/loom.png");
    private static final Identifier CARTOGRAPHY_TABLE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/cartography_table.png");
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
     * Says which slot of the step a preview or mode control edits; it is passed down to every
     * drawVanillaSlot call.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * Time in milliseconds when the hold on the anvil label began; -1 means no hold is running,
     * and while it is not -1 the breaking overlay is drawn.
     */
    private long anvilEggHoldStart = -1;
    /**
     * Picks which of the two labels the anvil preview shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Screen rectangle of the anvil label box including its 1-pixel border, rewritten on every
     * anvil draw; null until the anvil preview has been drawn once.
     */
    private Rect anvilEggRect = null;

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: a point on the right or bottom edge (x + w or y + h) is outside.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * One slot index and its top-left position in unscaled texture pixels.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Button width is capped at 108 but shrinks to fit a narrower column; the returned y leaves a
     * 6-pixel gap below the 20-pixel button.
     */
    private int drawSwapItemsToggle(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"),
                step.swapItems, false, mouseX, mouseY);
        // The undo entry is pushed before the flag flips, so undoing restores the value shown when
        // the button was clicked.
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        // Splits the width into two columns with a 6-pixel gap, each at least 36 wide; for columnW
        // 150 each column is 72 and the target side starts at x + 78.
        int gap = 6;
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        // The target column takes the remaining width rather than a second copy of column, so the
        // two sides fill columnW even when the halving rounds down.
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap,
                clip, mouseX, mouseY);
        // Returns the lower of the two bottoms so the next control clears the taller side.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        int buttonY = y + 14;
        // Columns and rows are each clamped to 1..12, so a click at a limit still pushes undo and
        // commits, but the count does not change.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking buttons call clampTargetSlot, since fewer columns or rows leave
            // fewer slots for the step's target to point at.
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

    private int drawPlayerInventoryLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Scale comes from the column width against the 176-pixel texture width; the slot offsets
        // passed below stay in unscaled texture pixels alongside scale.
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Hotbar slots 0-8 sit on the bottom row at texture y 142.
        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        // Main inventory is slots 9-35 in three rows from y 84; row 1, column 2 gives slot 9 + 9 +
        // 2 = 20 at (44, 102).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // Slots 36-39 run down the left edge, then 40 is drawn alone at (77, 62), 41-44 form a 2x2
        // grid from (98, 18) and 45 sits at (154, 28).
        for (int armor = 0; armor < 4; armor++) {
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The player model is drawn only when a client and a player exist, inside the scaled box
        // from (26, 8) to (75, 78) with size 30 × scale.
        if (minecraft != null && minecraft.player != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Every layout kind is handled by this switch expression; the numbers after each texture
        // are its source width and height, and each placement list maps slot indices to texture
        // offsets.
        CyanTargetContainerType container = selectedContainer(step, target);
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133, List.of(
                    new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20),
                    new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            // A single-slot container reuses the plain grid drawing with a fixed 1x1 grid instead
            // of a texture.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY,
                    step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            // Beacon and merchant textures are wider than 176, and scale is computed from each
            // texture's own width, so they shrink more to fit the same column.
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219, List.of(
                    new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51),
                    new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166, List.of(
                    new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, crafterPlacements(), target);
        };
    }

    private static List<SlotPlacement> crafterPlacements() {
        // Slot 0 is the crafter's result at (116, 35); slots 1-9 fill a 3x3 grid from (26, 17) row
        // by row, so row 2, column 1 is slot 8 at (44, 53).
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
        return slots;
    }

    private static List<SlotPlacement> craftingTablePlacements() {
        // Same shape as the crafter table but with the result at (124, 35) and the grid starting
        // at x 30.
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
        return slots;
    }

    private int drawGeneric9WideLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // The chest texture is stitched from two pieces: a top of 17 + rows × 18 source pixels (71
        // for three rows) and the 96-pixel player-inventory part read from texture y 126.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0, drawW, topDrawH, 176, topHeight, 256, 256);
        // The bottom piece starts at topDrawH, so the gap between the chest rows and the inventory
        // closes for any row count.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH, 0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale); // LeftInputSlot
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale); // RightInputSlot
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale); // OutputSlot

        // Always draw easter egg text box at the scaled position 62, 20
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);

        // Box border + background
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);

        String eggText = anvilEggUnlocked ? "SampleUser" : "sampledev";
        // Centers the text vertically by integer division; with fieldH 12 and a 9-pixel line the
        // text starts 1 pixel down, and a line taller than the box starts at its top.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);

        // The rectangle covers the border drawn above, so a point on the border counts as inside
        // the box.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);

        if (anvilEggHoldStart >= 0) {
            // Progress is the held time over one second, capped at 1.0; after 500 ms the overlay
            // is drawn at 0.5.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    private int drawTexturedSlotLayout(Fabric26DrawContext context, EditorStep step, Identifier texture, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        // Any texture size works here: the drawn size is textureW and textureH times the scale
        // fitted to columnW, and the returned y is the bottom of that scaled image.
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots)
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        return y + drawH;
    }

    private int drawConfigurableGridLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        // Each cell is 18 pixels with 4 pixels of padding on every side and no scaling; a 3x2 grid
        // draws a 62x44 panel and returns y + 44.
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1f, 0);
        return y + gridH + 8;
    }

}
