/*
 * Checks the default keybind editor catalog, built from the vanilla container types, against the
 * positions and contents the editor screens read by index: the trigger type order, the first two
 * container types, the parameter kinds of every action type, and whether each fixed container
 * layout has enough slots for the highest slot index drawn for it. Every check reads the catalog
 * or the container list directly, so a reordering or a dropped entry fails here.
 */
package dev.brinonix.cyancore.keybind.editor;

import static dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class CyanKeybindEditorCatalogTest {
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(CyanVanillaContainerTypes.build());

    @Test
    void indicesTheScreensRelyOn() {
        // A list is compared, not a set, so the order of the five trigger ids is part of what is
        // checked.
        assertEquals(List.of("click", "toggle", "repeat", "toggle_repeat", "hold_repeat"),
                catalog.triggerTypes().stream().map(CyanKeybindTriggerType::id).toList());
        assertEquals("player_inventory", catalog.containerTypes().get(0).id());
        // Only the product of columns and rows is checked, so 9 by 3 and 3 by 9 both pass as 27.
        CyanTargetContainerType second = catalog.containerTypes().get(1);
        assertFalse(second.configurable());
        assertEquals(27, second.columns() * second.rows());
    }

    @Test
    void eachActionHasTheParameterKindsItsRecordAndCardsNeed() {
        // Collectors.toMap throws on a repeated key, so this also requires unique action ids; the
        // kinds are collected into sets, so their order and any repeats within one action are not
        // checked.
        Map<String, Set<CyanKeyActionParameterKind>> kinds = catalog.actionTypes().stream().collect(Collectors.toMap(
                CyanKeyActionType::id, type -> type.parameters().stream().map(CyanKeyActionParameter::kind).collect(Collectors.toSet())));
        // Map equality fails on an extra or a missing action id as well as on a wrong set of
        // kinds.
        assertEquals(Map.ofEntries(
                Map.entry("transfer", Set.of(SLOT_REFERENCE_MODE, ITEM_FILTER, CONTAINER_TYPE, SLOT_SELECTION_MODE, SOURCE_SLOT, TARGET_SLOT, SWAP_ITEMS)),
                Map.entry("drop", Set.of(SLOT_REFERENCE_MODE, ITEM_FILTER, SOURCE_SLOT)),
                Map.entry("delay_ticks", Set.of(DELAY_TICKS)),
                Map.entry("run_command", Set.of(COMMAND_TEXT)),
                Map.entry("send_chat", Set.of(CHAT_TEXT)),
                Map.entry("player_options", Set.of(PLAYER_OPTIONS)),
                Map.entry("swing_main_hand", Set.of()),
                Map.entry("swing_off_hand", Set.of()),
                Map.entry("select_hotbar_slot", Set.of(HOTBAR_SLOT)),
                Map.entry("player_sneak", Set.of(PLAYER_ANIMATION_MODE)),
                Map.entry("player_sprint", Set.of(PLAYER_ANIMATION_MODE)),
                Map.entry("player_crawl", Set.of(PLAYER_ANIMATION_MODE)),
                Map.entry("player_swim", Set.of(PLAYER_ANIMATION_MODE)),
                Map.entry("player_fall_fly", Set.of(PLAYER_ANIMATION_MODE))), kinds);
        CyanKeyActionType transfer = catalog.actionTypes().get(0);
        assertTrue(transfer.usesContainerSlots() && transfer.usesItemFilter() && !transfer.usesDelayTicks());
        assertTrue(catalog.actionTypes().get(2).usesDelayTicks());
        CyanKeyActionParameter filter = transfer.parameters().get(1);
        assertEquals("screen.cyankeys.parameter.item_filter.description", filter.descriptionKey());
    }

    @Test
    void fixedLayoutsHaveASlotForEveryIndexTheScreensDraw() {
        for (CyanTargetContainerType type : CyanVanillaContainerTypes.build()) {
            // The switch expression has no default, so a new LayoutKind fails to compile here
            // until it gets a highest index; GENERIC_9_WIDE with 3 rows gives 3 * 9 - 1 = 26, so
            // that type needs at least 27 slots.
            int highestDrawn = switch (type.layoutKind()) {
                case PLAYER_INVENTORY -> 45;
                case GENERIC_9_WIDE -> type.rows() * 9 - 1;
                case HOPPER, BREWING_STAND -> 4;
                case DISPENSER -> 8;
                case FURNACE, CARTOGRAPHY_TABLE, GRINDSTONE, ANVIL, MERCHANT -> 2;
                case SINGLE_SLOT, BEACON -> 0;
                // -1 makes the size check pass for any grid with zero or more slots.
                case CONFIGURABLE_GRID -> -1;
                case CRAFTING_TABLE, CRAFTER -> 9;
                case LOOM, SMITHING_TABLE -> 3;
                case STONECUTTER, ENCHANTING_TABLE -> 1;
            };
            // A type is configurable exactly when its layout is the configurable grid; the id is
            // the failure message.
            assertEquals(type.layoutKind() == CyanTargetContainerType.LayoutKind.CONFIGURABLE_GRID, type.configurable(), type.id());
            assertTrue(type.columns() * type.rows() > highestDrawn, type.id());
        }
    }
}
