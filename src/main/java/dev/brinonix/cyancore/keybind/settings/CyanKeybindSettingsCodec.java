/*
 * Turns CyanKeybindSettings into plain DTO classes and back, so the settings can be stored as
 * JSON. Settings hold a list of bindings. Each binding is flattened, together with its macro's id
 * and title, into one BindingDto. Each macro action becomes an ActionDto that pairs a type name
 * from ACTION_TYPES with the action's own fields as a JSON tree. Saving looks up the type name by
 * the action's exact class, and loading uses that name to pick the class to decode into, so the
 * map must serve both directions for every action class.
 */
package dev.brinonix.cyancore.keybind.settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;

import java.util.List;
import java.util.Map;

/**
 * Converts keybind settings to and from the Gson form stored in keybinds.json.
 */
public final class CyanKeybindSettingsCodec {
    /**
     * One Gson instance with default settings, used here only to turn each action to and from a
     * JSON tree; this class never serializes the DTO classes themselves.
     */
    private static final Gson GSON = new Gson();
    /**
     * The stored type name of each action record; an action is stored as its name and its record
     * components.
     */
    private static final Map<String, Class<? extends CyanMacroAction>> ACTION_TYPES = Map.of(
            "move_stack", CyanMoveStackAction.class,
            "transfer", CyanTransferAction.class,
            "drop", CyanDropAction.class,
            "run_command", CyanRunCommandAction.class,
            "send_chat", CyanSendChatAction.class,
            "delay", CyanDelayAction.class,
            "player_options", CyanPlayerOptionsAction.class,
            "swing_hand", CyanSwingHandAction.class,
            "select_hotbar_slot", CyanSelectHotbarSlotAction.class,
            "player_animation", CyanPlayerAnimationAction.class
    );

    private CyanKeybindSettingsCodec() {
    }

    public static SettingsDto toDto(CyanKeybindSettings settings) {
        SettingsDto dto = new SettingsDto();
        dto.enabled = settings.enabled();
        dto.menuKey = settings.menuKey();
        dto.toggleKey = settings.toggleKey();
        // Bindings keep their list order through the conversion, and fromDto maps them back in the
        // same order.
        dto.bindings = settings.bindings().stream().map(CyanKeybindSettingsCodec::toDto).toList();
        return dto;
    }

    /**
     * Null for a null dto (an empty file); unknown action types throw JsonParseException.
     */
    public static CyanKeybindSettings fromDto(SettingsDto dto) {
        if (dto == null) {
            return null;
        }
        // A file without a bindings list loads with no bindings instead of failing.
        List<CyanMacroBinding> bindings = dto.bindings == null ? List.of()
                : dto.bindings.stream().map(CyanKeybindSettingsCodec::fromDto).toList();
        return new CyanKeybindSettings(dto.enabled, dto.menuKey, dto.toggleKey, bindings);
    }

    private static BindingDto toDto(CyanMacroBinding binding) {
        BindingDto dto = new BindingDto();
        dto.id = binding.id();
        dto.title = binding.title();
        dto.key = binding.key();
        dto.triggerKind = binding.triggerKind();
        dto.repeatCount = binding.repeatCount();
        dto.enabled = binding.enabled();
        // The macro is not nested: its id and title sit beside the binding's own fields, and
        // fromDto rebuilds a CyanMacro from them.
        dto.macroId = binding.macro().id();
        dto.macroTitle = binding.macro().title();
        dto.actions = binding.macro().actions().stream().map(action -> {
            ActionDto actionDto = new ActionDto();
            // This is a reverse lookup by exact class over the map entries. Each class appears
            // once, so findFirst gives one answer even though the order of Map.of is unspecified.
            // An action whose class is missing from the map throws NoSuchElementException and
            // aborts the whole save.
            actionDto.type = ACTION_TYPES.entrySet().stream()
                    .filter(entry -> entry.getValue() == action.getClass())
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElseThrow();
            // The value holds only the action's fields; without the type name stored beside it,
            // loading could not tell which action class to build.
            actionDto.value = GSON.toJsonTree(action);
            return actionDto;
        }).toList();
        return dto;
    }

    private static CyanMacroBinding fromDto(BindingDto dto) {
        // An absent actions list gives an empty macro. Otherwise each type name is resolved before
        // its value is decoded, so one unknown name rejects the whole file.
        List<CyanMacroAction> actions = dto.actions == null ? List.of() : dto.actions.stream()
                .map(action -> (CyanMacroAction) GSON.fromJson(action.value, actionType(action.type)))
                .toList();
        // A binding stored without a key stays unbound.
        CyanKeyInput key = dto.key == null ? CyanKeyInput.unknown() : dto.key;
        // Missing repeatCount and enabled values come through as 0 and false, because BindingDto,
        // unlike SettingsDto, gives its fields no defaults.
        return new CyanMacroBinding(dto.id, dto.title, key, dto.triggerKind, dto.repeatCount,
                new CyanMacro(dto.macroId, dto.macroTitle, actions), dto.enabled);
    }

    private static Class<? extends CyanMacroAction> actionType(String type) {
        // The null check comes first because a Map.of map throws NullPointerException when asked
        // for a null key. This way a missing type and an unrecognized type both end in
        // JsonParseException.
        Class<? extends CyanMacroAction> actionType = type == null ? null : ACTION_TYPES.get(type);
        if (actionType == null) {
            throw new JsonParseException("Unknown macro action type: " + type);
        }
        return actionType;
    }

    /**
     * The stored settings.
     */
    public static final class SettingsDto {
        // A file without the flag loads enabled, as the defaults are.
        public boolean enabled = true;
        public CyanKeyInput menuKey;
        public CyanKeyInput toggleKey;
        public List<BindingDto> bindings;
    }

    /**
     * A stored binding and its macro.
     */
    public static final class BindingDto {
        public String id;
        public String title;
        public CyanKeyInput key;
        public String triggerKind;
        public int repeatCount;
        public boolean enabled;
        public String macroId;
        public String macroTitle;
        public List<ActionDto> actions;
    }

    /**
     * A stored action: its type name and its record components.
     */
    public static final class ActionDto {
        public String type;
        public JsonElement value;
    }
}
