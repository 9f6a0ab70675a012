/*
 * Draws the container-picking part of a keybind step editor. It renders the small controls that
 * change an EditorStep, and a picture of a container's GUI texture with clickable slots laid over
 * it so a source, target or hotbar slot can be chosen. drawContainerLayout picks a layout from the
 * selected container's layoutKind. The texture-based helpers then scale that texture to the column
 * width and place slots at coordinates given in unscaled texture pixels. Every draw method returns
 * the y just below what it drew, so callers can stack sections. Every button follows the same
 * order: pushUndo, then change the step, then commitDraft on the selected draft.
 */
package dev.brinonix.cyankeys.platform.neoforge262;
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
     * The texture sizes are not stored with these identifiers; each layout passes the width and
     * height of the region it samples from its texture.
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
     * A value of -1 means the anvil field is not being held. Any other value is a
     * System.currentTimeMillis timestamp that drawAnvilLayout turns into overlay progress.
     */
    private long anvilEggHoldStart = -1L;
    /**
     * Chooses which of the two fixed labels the anvil name field shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Stays null until an anvil layout has been drawn. After that it is overwritten on every anvil
     * draw, so it always matches the latest scaled position of the field, including its 1-pixel
     * border.
     */
    private Rect anvilEggRect = null;

    /**
     * The bounds are half-open, so Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10). This
     * keeps rectangles that sit side by side from sharing an edge pixel.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(final int px, final int py) {
            return px >= this.x && px < this.x + this.w && py >= this.y && py < this.y + this.h;
        }
    }

    /**
     * Tells a layout which of the step's slot choices it displays and edits. The transfer controls
     * use SOURCE for the left column and TARGET for the right one.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * x and y are in unscaled texture pixels; drawVanillaSlot receives the layout's scale along
     * with them.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * The toggle is 20 pixels tall and at most 108 wide, shrinking to columnW in narrow columns.
     * The returned y + 26 leaves a 6-pixel gap below it.
     */
    private int drawSwapItemsToggle(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y, final int columnW,
            final Rect clip, final int mouseX, final int mouseY) {
        final Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        this.drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        // The undo snapshot is pushed before the flag flips, so undoing restores the earlier
        // value; the commit afterwards stores the changed step in the selected draft.
        this.addVisibleButton(toggle, clip, () -> {
            this.pushUndo();
            step.swapItems = !step.swapItems;
            this.commitDraft(this.selectedDraft());
        });
        return y + 26;
    }

    /**
     * The width is split into two columns with a 6-pixel gap, and the left column is at least 36
     * wide. For example, columnW 200 gives column 97, toX = x + 103, and a right column 200 - 97 -
     * 6 = 97 wide. The right column always gets whatever width is left over.
     */
    private int drawTransferSlotSelectionModeControls(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final int gap = 6;
        final int column = Math.max(36, (columnW - gap) / 2);
        final int toX = x + column + gap;
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        // The buttons start 13 pixels below the From/To labels, leaving room for one line of text.
        final int buttonY = y + 13;
        final int sourceBottom = this.drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        final int targetBottom = this.drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap,
                clip, mouseX, mouseY);
        // Returning the taller of the two columns keeps the next section from overlapping
        // whichever side drew more controls.
        return Math.max(sourceBottom, targetBottom);
    }

    /**
     * Columns and rows are each clamped to 1..12. The section ends at rowY + 22, which is y + 56.
     */
    private int drawCustomGridControls(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y, final int columnW,
            final Rect clip, final int mouseX, final int mouseY) {
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        final int buttonY = y + 14;
        this.addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customColumns = this.clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking buttons call clampTargetSlot, because removing a column or row
            // can leave the chosen slot outside the smaller grid. Growing the grid cannot do that.
            this.clampTargetSlot(step);
            this.commitDraft(this.selectedDraft());
        });
        this.addVisibleSmallButton(context, new Rect(x + 28, buttonY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customColumns = this.clamp(step.customColumns + 1, 1, 12);
            this.commitDraft(this.selectedDraft());
        });
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);
        final int rowY = buttonY + 20;
        this.addVisibleSmallButton(context, new Rect(x, rowY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customRows = this.clamp(step.customRows - 1, 1, 12);
            this.clampTargetSlot(step);
            this.commitDraft(this.selectedDraft());
        });
        this.addVisibleSmallButton(context, new Rect(x + 28, rowY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            this.pushUndo();
            step.customRows = this.clamp(step.customRows + 1, 1, 12);
            this.commitDraft(this.selectedDraft());
        });
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        return rowY + 22;
    }

    private int drawPlayerInventoryLayout(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY, final SlotTarget target) {
        // The player inventory texture region is 176x166 and is scaled as a whole to fit columnW.
        final float scale = this.vanillaScale(columnW, 176);
        final int drawW = Math.round(176 * scale);
        final int drawH = Math.round(166 * scale);
        this.drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Slots 0-8 form the bottom row of the texture at y 142.
        for (int slot = 0; slot < 9; slot++) {
            this.drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        // Slots 9-35 fill three rows starting at y 84. For example, row 1, column 2 is slot 9 + 9
        // + 2 = 20, drawn at (44, 102).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // Slots 36-39 run down the left edge from y 8. Slot 40 sits at (77, 62), slots 41-44 form
        // a 2x2 grid filled row by row from (98, 18), and slot 45 sits at (154, 28).
        for (int armor = 0; armor < 4; armor++) {
            this.drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        this.drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            this.drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        this.drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The entity preview is only drawn when a client player exists. Its box spans texture x
        // 26-75 and y 8-78 and is scaled like everything else, and it follows the mouse.
        if (this.minecraft != null && this.minecraft.player != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(), x + Math.round(26 * scale), y + Math.round(8 * scale),
                    x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625F, mouseX, mouseY, this.minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY, final SlotTarget target) {
        // The container is looked up per target, so the source and target columns can show
        // different layouts for the same step.
        final CyanTargetContainerType container = this.selectedContainer(step, target);
        // This is a switch expression over the enum with no default, so the compiler requires a
        // case for every layout kind; a new kind must get a branch here.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> this.drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> this.drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // The hopper uses a shorter 176x133 texture, with five slots 18 pixels apart at y 20.
            case HOPPER -> this.drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133,
                    List.of(new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20),
                            new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> this.drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    this.gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> this.drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            // A single slot reuses the plain grid drawing as a 1x1 grid instead of a texture.
            case SINGLE_SLOT -> this.drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            // The grid size comes from the step's customColumns and customRows, the same values
            // the custom grid buttons change.
            case CONFIGURABLE_GRID -> this.drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY,
                    step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> this.drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    craftingTablePlacements(), target);
            case LOOM -> this.drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> this.drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW,
                    clip, mouseX, mouseY, 176, 166, List.of(new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> this.drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> this.drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> this.drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> this.drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> this.drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            // The beacon (230 wide) and merchant (276 wide) textures are wider than 176, so the
            // scale, which is computed from the texture width, comes out smaller for them.
            case BEACON -> this.drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219,
                    List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> this.drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    List.of(new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51),
                            new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> this.drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166,
                    List.of(new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> this.drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    crafterPlacements(), target);
        };
    }

    /**
     * Slot 0 is the output at (116, 35), and slots 1-9 fill a 3x3 grid row by row from (26, 17).
     * For example, row 2, column 1 is slot 8 at (44, 53).
     */
    private static List<SlotPlacement> crafterPlacements() {
        final List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * This uses the same numbering as the crafter, but the grid starts at x 30 and the result slot
     * sits at (124, 35).
     */
    private static List<SlotPlacement> craftingTablePlacements() {
        final List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private int drawGeneric9WideLayout(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY, final int rows, final SlotTarget target) {
        // The top strip holds a 17-pixel header plus one 18-pixel band per row, so 3 rows give 71
        // and 6 rows give 125.
        final int topHeight = 17 + rows * 18;
        final int bottomHeight = 96;
        final float scale = this.vanillaScale(columnW, 176);
        final int drawW = Math.round(176 * scale);
        final int topDrawH = Math.round(topHeight * scale);
        final int bottomDrawH = Math.round(bottomHeight * scale);
        // Top part holds the container rows, bottom part is the player inventory section of the texture
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0, drawW, topDrawH, 176, topHeight, 256, 256);
        // The 96-pixel bottom strip is taken from v 126 of the texture, not from right after the
        // shown rows. It is drawn directly below the scaled top strip, so one texture serves any
        // row count.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH, 0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        // Container slots are numbered row by row as row * 9 + column, starting at texture y 18.
        // The player-inventory strip below gets no selectable slots here.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                this.drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY, final SlotTarget target) {
        final float scale = this.vanillaScale(columnW, 176);
        final int drawW = Math.round(176 * scale);
        final int drawH = Math.round(166 * scale);
        this.drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        // The anvil has three slots in one row at texture y 47, numbered 0-2 from left to right.
        this.drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        this.drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        this.drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        // The name field spans texture x 62 and y 20 with a size of 110x12, scaled like the rest
        // of the texture.
        final int fieldX = x + Math.round(62 * scale);
        final int fieldY = y + Math.round(20 * scale);
        final int fieldW = Math.round(110 * scale);
        final int fieldH = Math.round(12 * scale);
        // A 1-pixel lighter frame is filled first, and the dark inner fill is drawn over it.
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);
        final String eggText = this.anvilEggUnlocked ? "SampleSmith" : "examplemaker";
        // This centres the text vertically in the field. Math.max keeps the offset at 0 when the
        // scaled field is shorter than a font line, so the text never starts above the field.
        final int textDrawY = fieldY + Math.max(0, (fieldH - this.font.lineHeight) / 2);
        context.drawText(this.font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);
        // The stored hit area includes the 1-pixel frame, so it matches the outer fill drawn
        // above.
        this.anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);
        // While the field is held, show breaking progress over one second
        if (this.anvilEggHoldStart >= 0) {
            // Progress is the held time divided by 1000 ms and clamped to 1. For example, 500 ms
            // held gives 0.5, and anything over one second stays at 1.0.
            final double progress = Math.min(1.0, (System.currentTimeMillis() - this.anvilEggHoldStart) / 1000.0);
            this.drawTiledBreakingOverlay(context, this.anvilEggRect, progress);
        }
        return y + drawH;
    }

    private int drawTexturedSlotLayout(final NeoForge26DrawContext context, final EditorStep step, final Identifier texture,
            final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY, final int textureW, final int textureH,
            final List<SlotPlacement> slots, final SlotTarget target) {
        // The scale is computed against this texture's own width, so wider textures shrink more to
        // fit the same column.
        final float scale = this.vanillaScale(columnW, textureW);
        final int drawW = Math.round(textureW * scale);
        final int drawH = Math.round(textureH * scale);
        this.drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        // Each placement is drawn at its texture-pixel position; the list order does not affect
        // which slot index is used.
        for (final SlotPlacement slot : slots) {
            this.drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    private int drawConfigurableGridLayout(final NeoForge26DrawContext context, final EditorStep step, final int x, final int y,
            final int columnW, final Rect clip, final int mouseX, final int mouseY, final int columns, final int rows, final SlotTarget target) {
        // The grid is not scaled: each cell is 18 pixels, with 4 pixels of padding on every side.
        // A 3x2 grid gives a 54x36 inner area inside a 62x44 box, and the method returns y + 44.
        final int gridW = columns * 18;
        final int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        this.drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        // The grid is drawn 4 pixels in so it sits inside the padding, at a fixed scale of 1.0.
        this.drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1.0F, 0);
        return y + gridH + 8;
    }
}
