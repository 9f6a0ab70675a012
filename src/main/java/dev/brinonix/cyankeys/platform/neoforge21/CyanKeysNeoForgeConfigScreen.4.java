/*
 * Draws the slot-picking part of a keybind editor screen, in which each editor step chooses slots
 * from a picture of a container GUI. drawContainerLayout picks a layout from the container's
 * layout kind. Each layout draws the container's texture scaled to the column width, then passes
 * texture-space slot offsets to drawVanillaSlot, which hands a scaled square to drawSlotHighlight.
 * Every draw method returns the bottom y of what it drew, so callers can stack the next control
 * under it. The anvil layout also records a hit rectangle and hold-timer state in instance fields
 * that persist between frames.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Each texture is drawn from the top-left of a 256x256 texture space, using the width and
     * height the caller passes; see drawVanillaTexture.
     */
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final ResourceLocation GENERIC_54_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final ResourceLocation HOPPER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/hopper.png");
    private static final ResourceLocation DISPENSER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/dispenser.png");
    private static final ResourceLocation FURNACE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final ResourceLocation CRAFTING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final ResourceLocation LOOM_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/loom.png");
    private static final ResourceLocation CARTOGRAPHY_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/cartography_table.png");
    private static final ResourceLocation SMITHING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/smithing.png");
    private static final ResourceLocation STONECUTTER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/stonecutter.png");
    private static final ResourceLocation GRINDSTONE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/grindstone.png");
    private static final ResourceLocation ENCHANTING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/enchanting_table.png");
    private static final ResourceLocation ANVIL_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final ResourceLocation BEACON_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/beacon.png");
    private static final ResourceLocation BREWING_STAND_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/brewing_stand.png");
    private static final ResourceLocation MERCHANT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/merchant.png");
    private static final ResourceLocation CRAFTER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/crafter.png");

    /**
     * -1 means no hold is in progress; any value of zero or more is a System.currentTimeMillis
     * timestamp that the anvil layout turns into overlay progress.
     */
    private long anvilEggHoldStart = -1;
    /**
     * Chooses which of the two literal strings the anvil name box shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Stays null until the anvil layout has been drawn once, then is rebuilt every frame at the
     * current position and scale.
     */
    private CyanKeysNeoForgeConfigScreen.Rect anvilEggRect = null;

    /**
     * Passed unchanged through every layout to selectedContainer and drawSlotHighlight, so a
     * single set of layout code serves each side being edited.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Half-open on the right and bottom: Rect(10, 10, 5, 5) contains x from 10 to 14, but
            // not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record SlotPlacement(int slot, int x, int y) {
    }

    private int drawTransferSlotSelectionModeControls(
            NeoForge21DrawContext context,
            CyanKeysNeoForgeConfigScreen.EditorStep step,
            int x,
            int y,
            int columnW,
            CyanKeysNeoForgeConfigScreen.Rect clip,
            int mouseX,
            int mouseY
    ) {
        // Splits the width into a from column and a to column with a 6 px gap. For columnW 200,
        // column is 97, toX is x + 103 and the to side also gets 97. For columnW 60, the floor of
        // 36 wins, so the to side gets only 60 - 36 - 6 = 18.
        int gap = 6;
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        // Buttons start 13 px under the labels. The two sides may end at different heights, so the
        // taller one decides the returned bottom.
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(
            NeoForge21DrawContext context,
            CyanKeysNeoForgeConfigScreen.EditorStep step,
            int x,
            int y,
            int columnW,
            CyanKeysNeoForgeConfigScreen.Rect clip,
            int mouseX,
            int mouseY
    ) {
        // Draws two rows of minus and plus buttons under the label. Each row is 16 px high, and
        // the rows are 20 px apart.
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        int buttonY = y + 14;
        addVisibleSmallButton(context, new CyanKeysNeoForgeConfigScreen.Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            // pushUndo runs before the field changes, so whatever it records still sees the old
            // count.
            this.pushUndo();
            // Column and row counts are kept between 1 and 12; pressing minus at 1 or plus at 12
            // still pushes an undo entry and commits, but leaves the value unchanged.
            step.customColumns = this.clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking handlers call clampTargetSlot, because a smaller grid has fewer
            // cells and could leave the chosen slot out of range.
            this.clampTargetSlot(step);
            this.commitDraft(this.selectedDraft());
        });
        addVisibleSmallButton(context, new CyanKeysNeoForgeConfigScreen.Rect(x + 28, buttonY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customColumns = this.clamp(step.customColumns + 1, 1, 12);
            this.commitDraft(this.selectedDraft());
        });
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);
        int rowY = buttonY + 20;
        addVisibleSmallButton(context, new CyanKeysNeoForgeConfigScreen.Rect(x, rowY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customRows = this.clamp(step.customRows - 1, 1, 12);
            this.clampTargetSlot(step);
            this.commitDraft(this.selectedDraft());
        });
        addVisibleSmallButton(context, new CyanKeysNeoForgeConfigScreen.Rect(x + 28, rowY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customRows = this.clamp(step.customRows + 1, 1, 12);
            this.commitDraft(this.selectedDraft());
        });
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        // The block is 56 px tall in total: the 14 px label, then 20 px and 22 px below the two
        // button rows.
        return rowY + 22;
    }

    private int drawPlayerInventoryLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // The scale makes the 176 px wide texture fit the column. Every slot offset below is in
        // unscaled texture pixels and is scaled inside drawVanillaSlot.
        float scale = this.vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        this.drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Slot indices 0 to 8 run along the bottom row at texture y 142. The next loop adds 9 to
        // 35, row by row, starting at y 84.
        for (int slot = 0; slot < 9; slot++) {
            this.drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // Indices 36 to 39 form a column down the left edge. Then come 40 on its own, 41 to 44 as
        // a 2x2 block (index 2 falls at column 0, row 1), and 45 on its own.
        for (int index = 0; index < 4; index++) {
            this.drawVanillaSlot(context, step, x, y, 8, 8 + index * 18, 36 + index, target, mouseX, mouseY, clip, scale);
        }
        this.drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int index = 0; index < 4; index++) {
            this.drawVanillaSlot(context, step, x, y, 98 + (index % 2 * 18), 18 + index / 2 * 18, 41 + index, target, mouseX, mouseY, clip, scale);
        }
        this.drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The player is null when no world is loaded, so the entity preview is skipped and only
        // the texture and slots are drawn.
        if (this.minecraft != null && this.minecraft.player != null) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(context.graphics(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625F, mouseX, mouseY, this.minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // The switch covers every layout kind and has no default. Adding a kind to
        // CyanTargetContainerType without a case here breaks compilation.
        CyanTargetContainerType container = this.selectedContainer(step, target);
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> this.drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            // Only the configurable grid reads the step's custom column and row counts.
            // SINGLE_SLOT reuses the same drawing with a fixed 1x1 grid.
            case CONFIGURABLE_GRID -> this.drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case SINGLE_SLOT -> this.drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case GENERIC_9_WIDE -> this.drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // The hopper texture is 176x133, not 176x166. Beacon (230 wide) and merchant (276
            // wide) also differ, so their scale comes from their own widths.
            case HOPPER -> this.drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133, List.of(new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20), new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> this.drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, this.gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> this.drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            case CRAFTING_TABLE -> this.drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, craftingTablePlacements(), target);
            case LOOM -> this.drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> this.drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> this.drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> this.drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> this.drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> this.drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> this.drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> this.drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219, List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> this.drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51), new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> this.drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166, List.of(new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> this.drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, crafterPlacements(), target);
        };
    }

    /**
     * Slot 0 sits apart at (116, 35). Slots 1 to 9 fill a 3x3 grid from (26, 17) in 18 px steps,
     * row-major, so row 1, column 2 is slot 6.
     */
    private static List<SlotPlacement> crafterPlacements() {
        List<SlotPlacement> slots = new java.util.ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * Laid out like crafterPlacements, but the single slot is at (124, 35) and the grid starts at
     * (30, 17).
     */
    private static List<SlotPlacement> craftingTablePlacements() {
        List<SlotPlacement> slots = new java.util.ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private int drawGeneric9WideLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // The texture is drawn in two bands: a top band only as tall as the needed rows, and the
        // fixed 96 px bottom band taken from texture y 126. With rows = 3, the top is 71 px. With
        // rows = 6 it is 125 px, which ends right where the bottom band starts.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = this.vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(GENERIC_54_TEXTURE, x, y, 0.0F, 0.0F, drawW, topDrawH, 176, topHeight, 256, 256);
        context.drawTexture(GENERIC_54_TEXTURE, x, y + topDrawH, 0.0F, 126.0F, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Slot indices are row-major from 0, so three rows give 0 to 26.
                this.drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = this.vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        this.drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        this.drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        this.drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        this.drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);

        // Draw name text box in anvil GUI (vanilla position: x=62, y=20, width=110, height=12)
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);
        // The box shows one of two literal strings. It only looks like a text box and takes no
        // typing.
        String eggText = this.anvilEggUnlocked ? "SampleName" : "samplemaker";
        // Centres the text vertically. At scale 1, a 12 px field and a 9 px line height give an
        // offset of 1. Math.max keeps the text from moving above the field when a small scale
        // makes the field shorter than the font.
        int textDrawY = fieldY + Math.max(0, (fieldH - this.font.lineHeight) / 2);
        context.drawText(this.font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);
        // The rectangle includes the 1 px border and is replaced each frame, so it always matches
        // where the box is drawn now.
        this.anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);

        if (this.anvilEggHoldStart >= 0) {
            // Progress reaches 1 after one second of holding and then stays there. For example,
            // 250 ms after the hold starts it is 0.25.
            double progress = Math.min(1.0, (double)(System.currentTimeMillis() - this.anvilEggHoldStart) / 1000.0);
            this.drawTiledBreakingOverlay(context, this.anvilEggRect, progress);
        }
        return y + drawH;
    }

    /**
     * Used for every container whose slots are a fixed list of texture-space positions. The list
     * order has no effect on drawing, because each placement carries its own slot index.
     */
    private int drawTexturedSlotLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, ResourceLocation texture, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        float scale = this.vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        this.drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots) {
            this.drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    private int drawConfigurableGridLayout(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int x, int y, int columnW, CyanKeysNeoForgeConfigScreen.Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        // Unlike the texture-based layouts, this grid is never scaled: each cell is 18 px and
        // there is 4 px of padding on every side. A 9x3 grid gives a 170x62 panel and returns y +
        // 62, while a single slot gives 26x26.
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        this.drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        this.drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1.0F, 0);
        return y + gridH + 8;
    }

    private void drawVanillaTexture(NeoForge21DrawContext context, ResourceLocation texture, int x, int y, int drawW, int drawH, int textureW, int textureH) {
        // Always samples from the texture's origin, so only textures whose GUI starts at (0, 0)
        // can use it. The generic 9-wide layout draws its bands directly because its bottom band
        // starts at texture y 126.
        context.drawTexture(texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
    }

    private void drawVanillaSlot(NeoForge21DrawContext context, CyanKeysNeoForgeConfigScreen.EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, CyanKeysNeoForgeConfigScreen.Rect clip, float scale) {
        // The highlight square starts one texture pixel up and left of the slot offset and is 18
        // texture pixels wide, scaled and rounded, with a minimum of 8. At scale 0.5, slot offset
        // (8, 142) maps to (4, 71) with size 9. The minimum of 8 keeps very small scales
        // clickable.
        this.drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale), baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18 * scale)), slot, target, mouseX, mouseY, clip);
    }

}
