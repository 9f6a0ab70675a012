/*
 * Draws the key-binding editor's container previews and small parameter controls. Each layout
 * method draws its vanilla-style background at the screen position, places clickable slots by
 * texture-space coordinates, and returns the y just below what it drew, so callers can stack
 * sections down a column. Every control handler calls pushUndo, then changes the EditorStep, then
 * calls commitDraft(selectedDraft()), so each click is one undoable edit of the selected draft.
 * drawContainerLayout chooses a layout from the container type that selectedContainer returns for
 * the given SlotTarget.
 */
package dev.brinonix.cyankeys.platform.neoforge26;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Vanilla container backgrounds under the default namespace; each layout scales one of them to
     * the column width.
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
     * Time in milliseconds at which the anvil name field began to be held, or -1 when it is not
     * held; drawAnvilLayout reads it to draw the breaking overlay.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Stays null until the anvil layout has been drawn; it is then rebuilt on every draw so it
     * matches the current scale.
     */
    private Rect anvilEggRect = null;

    /**
     * Says which side of a step a slot picker edits; it is passed through to selectedContainer and
     * drawVanillaSlot.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Half-open bounds: a rect at x=10 with w=5 holds px 10 to 14, not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Slot index plus its top-left position in unscaled texture pixels.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    private int drawSwapItemsToggle(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The toggle is 108 wide but never wider than the column; the 20-pixel height plus a
        // 6-pixel gap gives the y+26 that is returned.
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> {
            // The undo snapshot is taken before the flip, so undo brings back the earlier value.
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        // Splits the column into two halves with a 6-pixel gap, each at least 36 wide: columnW 100
        // gives column (100-6)/2=47, toX=x+53 and a 47-wide right half. When the column is narrow,
        // the minimum can leave the right half small: columnW 50 gives 36 and 50-36-6=8.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // The two halves can end at different heights, so the lower bottom is returned to keep the
        // next section clear of both.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // Shows the current size, then two -/+ rows for columns and rows, each held to 1..12 by
        // clamp.
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, -1);
        int buttonY = y + 14;
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking buttons call clampTargetSlot: fewer columns or rows can leave the
            // chosen slot outside the grid, while growing keeps every existing index valid.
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
        // The second button row is 16 tall plus a 6-pixel gap, so the next section starts at
        // rowY+22.
        return rowY + 22;
    }

    private int drawPlayerInventoryLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // All positions are in the 176x166 texture's pixels and are multiplied by scale, so the
        // preview keeps the vanilla proportions at any column width.
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Hotbar slots 0-8 sit on the bottom row at texture y 142.
        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory slots 9-35 run row by row: row 1, column 2 is slot 9+9+2=20 at
                // texture (44,102).
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        for (int armor = 0; armor < 4; armor++) {
            // Armor slots 36-39 go down the left edge, then offhand 40, the 2x2 crafting grid
            // 41-44 and its result 45.
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The player model is drawn only when a client player exists, so the preview still draws
        // with no world loaded.
        if (minecraft != null && minecraft.player != null) {
            // The entity box runs from (26,8) to (75,78) in texture pixels with a size of 30, each
            // scaled like the slots so the model follows the mouse inside the scaled background.
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        CyanTargetContainerType container = selectedContainer(step, target);
        // A switch expression over the layout kind with no default, so a new layout kind will not
        // compile until it is given a case here.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // Fixed-slot containers pass their texture size and slot positions in texture pixels;
            // the beacon (230 wide) and merchant (276 wide) pass their own widths so their scale
            // is worked out against them.
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133, List.of(
                    new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20), new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)
            ), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)
            ), target);
            // A single-slot container reuses the configurable grid at a fixed 1x1 and ignores the
            // step's custom size.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)
            ), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)
            ), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)
            ), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)
            ), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)
            ), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)
            ), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219, List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51), new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)
            ), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166, List.of(
                    new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)
            ), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, crafterPlacements(), target);
        };
    }

    private static List<SlotPlacement> crafterPlacements() {
        // Slot 0 is the output at (116,35); slots 1-9 fill the 3x3 grid row by row from (26,17),
        // so row 2, column 1 is slot 8 at (44,53).
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private static List<SlotPlacement> craftingTablePlacements() {
        // Same order as the crafter, with the output at (124,35) and the grid starting at x 30.
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private int drawGeneric9WideLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // The 54-slot texture is drawn in two parts: a top strip sized to the row count and the
        // player-inventory strip taken from v=126. Three rows give a top of 17+54=71 pixels, and
        // six rows give 125, which ends just above v=126.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0, drawW, topDrawH, 176, topHeight, 256, 256);
        // The bottom strip is placed right under the scaled top strip, so the two parts join with
        // no gap at any scale.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH, 0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Container slots start at texture (8,18) and count across each row of 9, so row
                // 2, column 0 is slot 18.
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // The returned bottom adds the two scaled heights, which rounded separately can differ by
        // a pixel from one rounding of the whole.
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        // The name field's box is (62,20) at 110x12 in texture pixels, scaled like the slots.
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);
        // A one-pixel darker border is filled first, then the inner field over it.
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);
        // The field text depends only on anvilEggUnlocked.
        String eggText = anvilEggUnlocked ? "ExampleUser" : "examplestudio";
        // Centers the text vertically; if the font is taller than the field, the max keeps the
        // text at the field top instead of above it.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);
        // The stored rect includes the one-pixel border, so the whole drawn box counts.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);
        // While the name field is held, a breaking overlay fills up over one second.
        if (anvilEggHoldStart >= 0L) {
            // Hold time is turned into a 0..1 fraction and capped: held for 250 ms gives 0.25, and
            // anything past 1000 ms stays at 1.0.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    private int drawTexturedSlotLayout(NeoForge26DrawContext context, EditorStep step, Identifier texture, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        // The scale comes from the texture's own width, so wider backgrounds shrink more to fit
        // the same column.
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots) {
            // Slot coordinates stay in texture pixels; the origin and scale are passed along so
            // drawVanillaSlot places each slot on the scaled background.
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    private int drawConfigurableGridLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        // Each cell is 18 pixels, with 4 pixels of padding on every side: a 3x2 grid is 54x36
        // inside a 62x44 panel, so this returns y+44.
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        // The grid starts inside the padding at (x+4, y+4) and is drawn at scale 1.0, since this
        // panel is not a scaled texture.
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1.0f, 0);
        return y + gridH + 8;
    }

}
