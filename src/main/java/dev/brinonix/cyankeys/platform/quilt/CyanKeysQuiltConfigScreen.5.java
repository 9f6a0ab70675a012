/*
 * Draws container screens with the game's own textures, scaled to fit a column, and marks the slot
 * numbers chosen for the current editor step. drawContainerLayout picks a layout from the
 * container kind that selectedContainer returns. Each layout draws its background, then sends
 * every slot through drawVanillaSlot or drawSlotGrid into drawSlotHighlight. That method tints
 * hovered or chosen slots and appends a SlotHitbox to slotHitboxes for each slot that overlaps the
 * clip rectangle, so the clickable areas come from drawing. Every layout method returns the y just
 * below its drawing, so callers can stack content under it.
 */
package dev.brinonix.cyankeys.platform.quilt;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.minecraft.class_490;

final class CyanKeysQuiltConfigScreen extends class_437 {
    // Hitboxes of the slots drawn inside the clip area.
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Slot coordinates paired with these textures are in the texture's own unscaled pixels and are
     * scaled only when drawn.
     */
    private static final class_2960 INVENTORY_TEXTURE = class_2960.method_60656("textures/gui/container/inventory.png");
    private static final class_2960 GENERIC_54_TEXTURE = class_2960.method_60656("textures/gui/container/generic_54.png");
    private static final class_2960 HOPPER_TEXTURE = class_2960.method_60656("textures/gui/container/hopper.png");
    private static final class_2960 DISPENSER_TEXTURE = class_2960.method_60656("textures/gui/container/dispenser.png");
    private static final class_2960 FURNACE_TEXTURE = class_2960.method_60656("textures/gui/container/furnace.png");
    private static final class_2960 CRAFTING_TABLE_TEXTURE = class_2960.method_60656("textures/gui/container/crafting_table.png");
    private static final class_2960 LOOM_TEXTURE = class_2960.method_60656("textures/gui/container/loom.png");
    private static final class_2960 CARTOGRAPHY_TABLE_TEXTURE = class_2960.method_60656("textures/gui/container/cartography_table.png");
    private static final class_2960 SMITHING_TABLE_TEXTURE = class_2960.method_60656("textures/gui/container/smithing.png");
    private static final class_2960 STONECUTTER_TEXTURE = class_2960.method_60656("textures/gui/container/stonecutter.png");
    private static final class_2960 GRINDSTONE_TEXTURE = class_2960.method_60656("textures/gui/container/grindstone.png");
    private static final class_2960 ENCHANTING_TABLE_TEXTURE = class_2960.method_60656("textures/gui/container/enchanting_table.png");
    private static final class_2960 ANVIL_TEXTURE = class_2960.method_60656("textures/gui/container/anvil.png");
    private static final class_2960 BEACON_TEXTURE = class_2960.method_60656("textures/gui/container/beacon.png");
    private static final class_2960 BREWING_STAND_TEXTURE = class_2960.method_60656("textures/gui/container/brewing_stand.png");
    private static final class_2960 MERCHANT_TEXTURE = class_2960.method_60656("textures/gui/container/merchant.png");
    private static final class_2960 CRAFTER_TEXTURE = class_2960.method_60656("textures/gui/container/crafter.png");
    /**
     * -1 means no hold is in progress; any other value is a System.currentTimeMillis() reading
     * that drawAnvilLayout turns into overlay progress.
     */
    private long anvilEggHoldStart = -1L;
    /**
     * Chooses which of the two strings the anvil name field shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Null until drawAnvilLayout first runs; after that it holds the bounds from the latest frame,
     * outline included.
     */
    private Rect anvilEggRect = null;

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Edges are half-open: a rect at x 0 with w 10 contains px 0 through 9 but not 10.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Tells which slot set of the step a slot belongs to; it is passed to step.slots and kept in
     * each hitbox.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Pairs the drawn square of one slot with the target and slot number a click there stands for.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    /**
     * Holds a slot number and its top-left offset in unscaled texture pixels.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Slot numbers follow a fixed map: hotbar 0-8, main grid 9-35, armor 36-39, 40 by itself,
     * two-by-two crafting 41-44, and 45.
     */
    private int drawPlayerInventoryLayout(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // The hotbar row sits at texture y 142; slot n is at x 8 + 18n, so slot 8 lands at x 152.
        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        // Row-major numbering from 9: row 1, column 2 gives slot 9 + 9 + 2 = 20 at (44, 102).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // One column at x 8, top to bottom, numbered 36 to 39.
        for (int armor = 0; armor < 4; armor++) {
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            // craft % 2 picks the column and craft / 2 the row, so craft 3 becomes slot 44 at
            // (116, 36).
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The entity is drawn only when both objects exist, so nothing null reaches method_2486;
        // its box corners are scaled the same way as the slots.
        if (field_22787 != null && field_22787.field_1724 != null) {
            class_490.method_2486(context.graphics(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625F, mouseX, mouseY, field_22787.field_1724);
        }
        // The bottom edge uses the rounded height, which matches the drawn texture exactly.
        return y + drawH;
    }

    private int drawContainerLayout(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        CyanTargetContainerType container = selectedContainer(step, target);
        // Each case returns the next free y, so the switch's value is the bottom of whatever was
        // drawn.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133,
                java.util.List.of(
                    new SlotPlacement(0, 44, 20),
                    new SlotPlacement(1, 62, 20),
                    new SlotPlacement(2, 80, 20),
                    new SlotPlacement(3, 98, 20),
                    new SlotPlacement(4, 116, 20)
                ), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(
                    new SlotPlacement(0, 56, 17),
                    new SlotPlacement(1, 56, 53),
                    new SlotPlacement(2, 116, 35)
                ), target);
            // A single slot reuses the plain grid with one column and one row, which gives slot 0
            // in a 26x26 panel.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            // Columns and rows come from the step itself, not from the container type.
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219,
                java.util.List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                java.util.List.of(
                    new SlotPlacement(0, 56, 51),
                    new SlotPlacement(1, 79, 58),
                    new SlotPlacement(2, 102, 51),
                    new SlotPlacement(3, 79, 17),
                    new SlotPlacement(4, 17, 17)
                ), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166,
                java.util.List.of(new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                crafterPlacements(), target);
        };
    }

    /**
     * Slot 0 is the output; slots 1-9 fill a three-by-three grid row by row from (26, 17).
     */
    private static java.util.List<SlotPlacement> crafterPlacements() {
        java.util.List<SlotPlacement> slots = new java.util.ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * Same numbering as the crafter, with the output at (124, 35) and the grid moved to x 30; row
     * 2, column 1 gives slot 8 at (48, 53).
     */
    private static java.util.List<SlotPlacement> craftingTablePlacements() {
        java.util.List<SlotPlacement> slots = new java.util.ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
        return slots;
    }

    /**
     * The texture is drawn in two strips so the chest part can be cut to the row count while the
     * lower part stays whole.
     */
    private int drawGeneric9WideLayout(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // 17 pixels of header plus 18 per row; 3 rows give 71, so the unscaled total with the
        // 96-pixel bottom is 167.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(class_10799.field_56883, GENERIC_54_TEXTURE, x, y, 0.0F, 0.0F, drawW, topDrawH, 176, topHeight, 256, 256);
        // The bottom strip is always read from v 126, whatever rows is, and is placed right under
        // the cut top strip.
        context.drawTexture(class_10799.field_56883, GENERIC_54_TEXTURE, x, y + topDrawH, 0.0F, 126.0F, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots are numbered from 0 row by row, nine per row, starting at texture y 18.
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        return y + topDrawH + bottomDrawH;
    }

    /**
     * Besides the three slots, draws a name field and records its bounds so mouse handling can
     * test anvilEggRect.
     */
    private int drawAnvilLayout(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        // Anvil name field
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);
        // The outer fill is one pixel larger on each side, and the inner fill covers it, leaving a
        // one-pixel outline.
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);
        String eggText = anvilEggUnlocked ? "HiddenFriend" : "mod_author";
        // Centers the text vertically; if the font is taller than the field, the offset is clamped
        // to 0 so the text starts at the field top.
        int textDrawY = fieldY + Math.max(0, (fieldH - field_22793.field_2000) / 2);
        context.drawText(field_22793, class_2561.method_43470(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);
        // Remember the field's bounds, including its outline
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);
        // Draw breaking overlay while holding
        if (anvilEggHoldStart >= 0) {
            // Progress rises linearly to 1.0 over one second of holding: after 500 ms it is 0.5,
            // and after 2000 ms it stays at 1.0.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    /**
     * Shared by most fixed containers: the background is scaled to the column, and every listed
     * placement is highlighted at the same scale.
     */
    private int drawTexturedSlotLayout(QuiltGuiGraphicsContext context, EditorStep step, class_2960 texture, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int textureW, int textureH, java.util.List<SlotPlacement> slots, SlotTarget target) {
        // The scale is based on textureW, so wide textures such as the 276-pixel merchant one are
        // shrunk to fit the same column.
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots)
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        return y + drawH;
    }

    /**
     * The grid is drawn at scale 1.0, whatever columnW is, with a 4-pixel margin on every side.
     */
    private int drawConfigurableGridLayout(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        int gridW = columns * 18;
        int gridH = rows * 18;
        // Three columns and two rows give a 54x36 grid inside a 62x44 panel, and the method
        // returns y + 44.
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1.0F, 0);
        return y + gridH + 8;
    }

    private void drawVanillaTexture(QuiltGuiGraphicsContext context, class_2960 texture, int x, int y, int drawW, int drawH, int textureW, int textureH) {
        // Reads a textureW x textureH region from the top-left of a 256x256 sheet and stretches it
        // to drawW x drawH.
        context.drawTexture(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
    }

    private void drawVanillaSlot(QuiltGuiGraphicsContext context, EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        // The square starts one texture pixel up and left of the slot position and spans 18
        // pixels. Its size never goes below 8: at scale 0.4, 18 * 0.4 rounds to 7 and is raised to
        // 8.
        drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale), baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18 * scale)), slot, target, mouseX, mouseY, clip);
    }

    /**
     * Unlike drawVanillaSlot, positions are computed from the grid origin with no one-pixel shift.
     */
    private void drawSlotGrid(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int slotSize = Math.max(8, Math.round(18 * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Row-major from firstSlot: with 4 columns, row 1, column 2 gives firstSlot + 6.
                int slot = firstSlot + row * columns + column;
                drawSlotHighlight(context, step, x + Math.round(column * 18 * scale), y + Math.round(row * 18 * scale), slotSize, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    /**
     * Draws the tint and also registers the hitbox, so a slot is clickable only after it has been
     * drawn in a frame.
     */
    private void drawSlotHighlight(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int slotSize, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        // Same half-open test as Rect.contains, done inline on the slot square.
        boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
        boolean selected = step.slots(target).contains(slot);
        if (hovered || selected) {
            // When a slot is both hovered and chosen, the chosen colors win.
            context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : 0x88304F55);
            drawBorder(context, x, y, slotSize, slotSize, selected ? 0xFFFFFFFF : 0xAA6DD6D8);
        }
        // Register a hitbox only for slots inside the clip area.
        Rect rect = new Rect(x, y, slotSize, slotSize);
        // A hitbox is added for every overlapping slot, even when it is neither hovered nor
        // chosen.
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

}
