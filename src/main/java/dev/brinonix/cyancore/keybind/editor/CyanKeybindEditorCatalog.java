package dev.brinonix.cyancore.keybind.editor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import static dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind.*;

/**
 * The action, trigger and container types the keybind editor offers. Steps store positions in these lists,
 * so their order is part of the saved drafts' meaning.
 */
public record CyanKeybindEditorCatalog(List<CyanKeyActionType> actionTypes, List<CyanKeybindTriggerType> triggerTypes,
                                       List<CyanTargetContainerType> containerTypes) {
    private static final String KEY_PREFIX = "screen.cyankeys.";

    /**
     * The five triggers with click first (the fallback for an unknown trigger kind), the fourteen palette
     * actions, and the given container types in their order.
     */
    public static CyanKeybindEditorCatalog defaults(List<CyanTargetContainerType> containerTypes) {
        List<CyanKeybindTriggerType> triggers = Stream.of("click", "toggle", "repeat", "toggle_repeat", "hold_repeat")
                .map(id -> new CyanKeybindTriggerType(id, KEY_PREFIX + "trigger." + id,
                        KEY_PREFIX + "trigger." + id + ".description"))
                .toList();
        List<CyanKeyActionType> actions = List.of(
                action("transfer", SLOT_REFERENCE_MODE, ITEM_FILTER, CONTAINER_TYPE, SLOT_SELECTION_MODE,
                        SOURCE_SLOT, TARGET_SLOT, SWAP_ITEMS),
                // Without a SLOT_SELECTION_MODE card, the source picker draws its own mode buttons.
                action("drop", SLOT_REFERENCE_MODE, ITEM_FILTER, SOURCE_SLOT),
                action("delay_ticks", DELAY_TICKS),
                action("run_command", COMMAND_TEXT),
                action("send_chat", CHAT_TEXT),
                action("player_options", PLAYER_OPTIONS),
                action("swing_main_hand"),
                action("swing_off_hand"),
                action("select_hotbar_slot", HOTBAR_SLOT),
                action("player_sneak", PLAYER_ANIMATION_MODE),
                action("player_sprint", PLAYER_ANIMATION_MODE),
                action("player_crawl", PLAYER_ANIMATION_MODE),
                action("player_swim", PLAYER_ANIMATION_MODE),
                action("player_fall_fly", PLAYER_ANIMATION_MODE));
        return new CyanKeybindEditorCatalog(actions, triggers, List.copyOf(containerTypes));
    }

    /**
     * Each parameter's id is its kind in lower case, which also names its translation keys.
     */
    private static CyanKeyActionType action(String id, CyanKeyActionParameterKind... kinds) {
        List<CyanKeyActionParameterKind> kindList = Arrays.asList(kinds);
        List<CyanKeyActionParameter> parameters = kindList.stream().map(kind -> {
            String parameterId = kind.name().toLowerCase(Locale.ROOT);
            return new CyanKeyActionParameter(parameterId, kind, KEY_PREFIX + "parameter." + parameterId,
                    KEY_PREFIX + "parameter." + parameterId + ".description");
        }).toList();
        return new CyanKeyActionType(id, KEY_PREFIX + "action." + id, KEY_PREFIX + "action." + id + ".description",
                parameters, kindList.contains(SOURCE_SLOT), kindList.contains(ITEM_FILTER),
                kindList.contains(DELAY_TICKS));
    }
}
