package dev.brinonix.cyancore.keybind.editor;

/**
 * The kinds of parameter an action step can have; each kind has its own editor card in the config screens.
 * TRANSFER_DIRECTION_MODE has no card, so no default action uses it.
 */
public enum CyanKeyActionParameterKind {
    SLOT_REFERENCE_MODE,
    SWAP_ITEMS,
    SLOT_SELECTION_MODE,
    TRANSFER_DIRECTION_MODE,
    ITEM_FILTER,
    CONTAINER_TYPE,
    SOURCE_SLOT,
    TARGET_SLOT,
    HOTBAR_SLOT,
    PLAYER_OPTIONS,
    PLAYER_ANIMATION_MODE,
    DELAY_TICKS,
    COMMAND_TEXT,
    CHAT_TEXT
}
