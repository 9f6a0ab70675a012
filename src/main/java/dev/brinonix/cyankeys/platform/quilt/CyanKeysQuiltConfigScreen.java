/*
 * Holds the state and fixed resources of a keybind editor screen on Quilt: texture references for
 * icons, container backgrounds and block-breaking stages, layout and color constants, and English
 * fallback text for every translation key the editor shows. The constructor takes only the title
 * from a CyanScreen and keeps the mod and the parent screen, while the editor catalog is built
 * from the Quilt container types as each instance is created. All user-facing text goes through
 * tr, which pairs a key with its English string from fallback and any format arguments. Clickable
 * areas are recorded as Rect-based records in lists, and undo and redo keep whole CyanKeysSettings
 * snapshots in two lists.
 */
package dev.brinonix.cyankeys.platform.quilt;
import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.CyanKeysSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_437;
import org.quiltmc.loader.api.QuiltLoader;

/**
 * Package-private and final, so only code in this package can create it and nothing can subclass
 * it; every field below belongs to one screen instance except the static constants.
 */
final class CyanKeysQuiltConfigScreen extends class_437 {
    /**
     * Built with method_60656 from a bare path, unlike the icon constants below, which pass the
     * "cyankeys" namespace to method_60655 as a separate first argument.
     */
    private static final class_2960 CYAN_CONCRETE_POWDER = class_2960.method_60656("textures/block/cyan_concrete_powder.png");
    /**
     * Icon references for moving, deleting and switching entries, all in the "cyankeys" namespace
     * under textures/gui/icons.
     */
    private static final class_2960 ICON_UP = class_2960.method_60655("cyankeys", "textures/gui/icons/up.png");
    private static final class_2960 ICON_DOWN = class_2960.method_60655("cyankeys", "textures/gui/icons/down.png");
    private static final class_2960 ICON_DELETE = class_2960.method_60655("cyankeys", "textures/gui/icons/cross.png");
    private static final class_2960 ICON_ON = class_2960.method_60655("cyankeys", "textures/gui/icons/on.png");
    private static final class_2960 ICON_OFF = class_2960.method_60655("cyankeys", "textures/gui/icons/off.png");
    /**
     * One background texture per container kind; the container keys in fallback name the same
     * kinds, though several of them (blast furnace, smoker, shulker box, dropper, cauldron) have
     * no texture of their own here.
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
     * Ten entries in file order, so index n holds destroy_stage_n; any index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final class_2960[] BREAKING_STAGES = {class_2960.method_60656("textures/block/destroy_stage_0.png"),
            class_2960.method_60656("textures/block/destroy_stage_1.png"),
            class_2960.method_60656("textures/block/destroy_stage_2.png"),
            class_2960.method_60656("textures/block/destroy_stage_3.png"),
            class_2960.method_60656("textures/block/destroy_stage_4.png"),
            class_2960.method_60656("textures/block/destroy_stage_5.png"),
            class_2960.method_60656("textures/block/destroy_stage_6.png"),
            class_2960.method_60656("textures/block/destroy_stage_7.png"),
            class_2960.method_60656("textures/block/destroy_stage_8.png"),
            class_2960.method_60656("textures/block/destroy_stage_9.png")};

    CyanKeysQuiltConfigScreen(CyanScreen screen, CyanKeysMod mod, class_437 parent) {
        // Reads screen.title() once, here, and the CyanScreen itself is not stored, so later
        // changes to its title do not reach this screen.
        super(class_2561.method_43470(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    /**
     * Every format argument is passed straight through, so the count and order of args must match
     * the %s placeholders in both the translation and the fallback text.
     */
    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_48322(key, fallback(key), args);
    }

    /**
     * Returns hard-coded English text for the keys this editor uses; for example
     * "screen.cyankeys.keybinds.custom_grid" gives "%sx%s custom grid", which tr("…custom_grid",
     * 9, 3) formats as "9x3 custom grid".
     */
    private static String fallback(String key) {
        return switch (key) {
            case "gui.done" -> "Done";
            case "screen.cyankeys.settings.enabled" -> "Enabled";
            case "screen.cyankeys.settings.disabled" -> "Disabled";
            case "screen.cyankeys.settings.no_macros" -> "No macros";
            case "screen.cyankeys.tab.keybinds" -> "Keybinds";
            case "screen.cyankeys.edit.undo" -> "Undo";
            case "screen.cyankeys.edit.redo" -> "Redo";
            case "screen.cyankeys.keybinds.new" -> "Create Keybind";
            case "screen.cyankeys.keybinds.name" -> "Keybind Name";
            case "screen.cyankeys.keybinds.trigger" -> "Trigger";
            case "screen.cyankeys.keybinds.behaviour" -> "Behaviour";
            case "screen.cyankeys.trigger.input.keybind" -> "Keybind";
            case "screen.cyankeys.trigger.key.press_any" -> "Press any key...";
            case "screen.cyankeys.trigger.key.unset" -> "Click to bind...";
            case "screen.cyankeys.keybinds.steps" -> "Steps";
            case "screen.cyankeys.keybinds.add_action" -> "Add Step";
            case "screen.cyankeys.keybinds.cancel_add" -> "Cancel";
            case "screen.cyankeys.keybinds.choose_action" -> "Choose an Action";
            case "screen.cyankeys.keybinds.parameters" -> "Parameters";
            case "screen.cyankeys.keybinds.item_search" -> "Search items";
            // One placeholder: the caller supplies the tick count, so a count of 20 reads "20
            // server ticks".
            case "screen.cyankeys.keybinds.delay_ticks" -> "%s server ticks";
            case "screen.cyankeys.keybinds.columns" -> "columns";
            case "screen.cyankeys.keybinds.rows" -> "rows";
            // Two placeholders, filled in argument order; the first is printed before the "x".
            case "screen.cyankeys.keybinds.custom_grid" -> "%sx%s custom grid";
            case "screen.cyankeys.keybinds.no_parameters" -> "No parameters";
            case "screen.cyankeys.keybinds.summary.item" -> "Item: %s";
            case "screen.cyankeys.keybinds.summary.container" -> "Transfer: %s";
            // Two placeholders, the container name first and the slot second, and "target" below
            // keeps the same order.
            case "screen.cyankeys.keybinds.summary.source" -> "From: %s slot %s";
            case "screen.cyankeys.keybinds.summary.target" -> "To: %s slot %s";
            case "screen.cyankeys.keybinds.summary.hotbar" -> "Hotbar slot: %s";
            case "screen.cyankeys.trigger.click" -> "Click";
            case "screen.cyankeys.trigger.click.description" -> "Run once when the key is pressed.";
            case "screen.cyankeys.trigger.toggle" -> "Toggle";
            case "screen.cyankeys.trigger.toggle.description" -> "Alternate between active and inactive.";
            // Kept as written, with a literal "x" and no placeholder; the count is shown
            // separately through "screen.cyankeys.trigger.x_times.count".
            case "screen.cyankeys.trigger.repeat" -> "Repeat x Times";
            case "screen.cyankeys.trigger.repeat.description" -> "Run the macro for a configured count.";
            case "screen.cyankeys.trigger.toggle_repeat" -> "Toggle Repeat";
            case "screen.cyankeys.trigger.toggle_repeat.description" -> "Repeat until toggled off.";
            case "screen.cyankeys.trigger.hold_repeat" -> "Hold Repeat";
            case "screen.cyankeys.trigger.hold_repeat.description" -> "Repeat while the key is held.";
            case "screen.cyankeys.trigger.x_times.count" -> "Times: %s";
            case "screen.cyankeys.action.transfer" -> "Transfer";
            case "screen.cyankeys.action.transfer.description" -> "Move items from one slot reference to another.";
            case "screen.cyankeys.action.drop" -> "Drop";
            case "screen.cyankeys.action.drop.description" -> "Drop items from a slot or item reference.";
            case "screen.cyankeys.action.delay_ticks" -> "Delay";
            case "screen.cyankeys.action.delay_ticks.description" -> "Wait for a configured number of server ticks.";
            case "screen.cyankeys.action.run_command" -> "Run Command";
            case "screen.cyankeys.action.run_command.description" -> "Run a client-side command.";
            case "screen.cyankeys.action.send_chat" -> "Send Chat";
            case "screen.cyankeys.action.send_chat.description" -> "Send a chat message.";
            case "screen.cyankeys.action.player_options" -> "Skin Customization";
            case "screen.cyankeys.action.player_options.description" -> "Set skin layers, cape visibility, and the main hand.";
            case "screen.cyankeys.action.swing_main_hand" -> "Swing Main Hand";
            case "screen.cyankeys.action.swing_main_hand.description" -> "Swing the player's main hand.";
            case "screen.cyankeys.action.swing_off_hand" -> "Swing Off Hand";
            case "screen.cyankeys.action.swing_off_hand.description" -> "Swing the player's off hand.";
            case "screen.cyankeys.action.select_hotbar_slot" -> "Select Hotbar Slot";
            case "screen.cyankeys.action.select_hotbar_slot.description" -> "Change the selected hotbar slot.";
            case "screen.cyankeys.action.player_sneak" -> "Sneak";
            case "screen.cyankeys.action.player_sneak.description" -> "Toggle, enable, or disable sneaking.";
            case "screen.cyankeys.action.player_sprint" -> "Sprint";
            case "screen.cyankeys.action.player_sprint.description" -> "Toggle, enable, or disable sprinting.";
            case "screen.cyankeys.action.player_crawl" -> "Crawl";
            case "screen.cyankeys.action.player_crawl.description" -> "Toggle, enable, or disable the crawling pose.";
            case "screen.cyankeys.action.player_swim" -> "Swim";
            case "screen.cyankeys.action.player_swim.description" -> "Toggle, enable, or disable swimming.";
            case "screen.cyankeys.action.player_fall_fly" -> "Glide";
            case "screen.cyankeys.action.player_fall_fly.description" -> "Toggle, enable, or disable the fall-flying pose.";
            case "screen.cyankeys.parameter.slot_reference_mode" -> "Reference Mode";
            case "screen.cyankeys.parameter.slot_reference_mode.description" -> "How to identify the source items.";
            case "screen.cyankeys.parameter.slot_ref.item" -> "Item";
            case "screen.cyankeys.parameter.slot_ref.slot" -> "Slot";
            case "screen.cyankeys.parameter.slot_ref.hotbar" -> "Hotbar Slot";
            case "screen.cyankeys.parameter.slot_selection.any" -> "Any";
            case "screen.cyankeys.parameter.slot_selection.all" -> "All";
            case "screen.cyankeys.parameter.slot_selection.none" -> "None";
            case "screen.cyankeys.parameter.swap_items" -> "Swap Items";
            case "screen.cyankeys.parameter.swap_items.description" -> "Swap with occupied target slots when they cannot accept the source item.";
            case "screen.cyankeys.parameter.slot_selection_mode" -> "Slot Selection";
            case "screen.cyankeys.parameter.slot_selection_mode.description" -> "Choose whether selected source and target slots use any, all, or none.";
            case "screen.cyankeys.parameter.item_filter" -> "Item Filter";
            case "screen.cyankeys.parameter.item_filter.description" -> "Limit this step to a selected item.";
            case "screen.cyankeys.parameter.container_type" -> "Transfer";
            case "screen.cyankeys.parameter.container_type.description" -> "Select the source and destination inventories for this step.";
            case "screen.cyankeys.parameter.transfer.from" -> "From";
            case "screen.cyankeys.parameter.transfer.to" -> "To";
            case "screen.cyankeys.parameter.source_slot" -> "Source Slot";
            case "screen.cyankeys.parameter.source_slot.description" -> "Select the inventory slot this step reads from.";
            case "screen.cyankeys.parameter.target_slot" -> "Target Slot";
            case "screen.cyankeys.parameter.target_slot.description" -> "Select the inventory slot this step writes to.";
            case "screen.cyankeys.parameter.hotbar_slot" -> "Hotbar Slot";
            case "screen.cyankeys.parameter.hotbar_slot.description" -> "Select the hotbar slot to activate.";
            case "screen.cyankeys.parameter.player_options" -> "Player Options";
            case "screen.cyankeys.parameter.player_options.description" -> "Choose visible skin layers and the main hand.";
            case "screen.cyankeys.parameter.player_animation_mode" -> "Mode";
            case "screen.cyankeys.parameter.player_animation_mode.description" -> "Choose whether this animation toggles, enables, or disables.";
            case "screen.cyankeys.parameter.delay_ticks" -> "Delay Ticks";
            case "screen.cyankeys.parameter.delay_ticks.description" -> "Set how many server ticks this step waits.";
            case "screen.cyankeys.parameter.command_text" -> "Command";
            case "screen.cyankeys.parameter.command_text.description" -> "Enter the command to run.";
            case "screen.cyankeys.parameter.chat_text" -> "Chat Message";
            case "screen.cyankeys.parameter.chat_text.description" -> "Enter the chat message to send.";
            case "screen.cyankeys.container.player_inventory" -> "Player Inventory";
            case "screen.cyankeys.container.single_chest" -> "Single Chest";
            case "screen.cyankeys.container.double_chest" -> "Double Chest";
            case "screen.cyankeys.container.shulker_box" -> "Shulker Box";
            case "screen.cyankeys.container.hopper" -> "Hopper";
            case "screen.cyankeys.container.dropper" -> "Dropper";
            case "screen.cyankeys.container.crafter" -> "Crafter";
            case "screen.cyankeys.container.furnace" -> "Furnace";
            case "screen.cyankeys.container.blast_furnace" -> "Blast Furnace";
            case "screen.cyankeys.container.smoker" -> "Smoker";
            case "screen.cyankeys.container.crafting_table" -> "Crafting Table";
            case "screen.cyankeys.container.loom" -> "Loom";
            case "screen.cyankeys.container.cartography_table" -> "Cartography Table";
            case "screen.cyankeys.container.smithing_table" -> "Smithing Table";
            case "screen.cyankeys.container.stonecutter" -> "Stonecutter";
            case "screen.cyankeys.container.grindstone" -> "Grindstone";
            case "screen.cyankeys.container.enchanting_table" -> "Enchanting Table";
            case "screen.cyankeys.container.anvil" -> "Anvil";
            case "screen.cyankeys.container.beacon" -> "Beacon";
            case "screen.cyankeys.container.brewing_stand" -> "Brewing Stand";
            case "screen.cyankeys.container.merchant" -> "Merchant";
            case "screen.cyankeys.container.cauldron" -> "Cauldron";
            // The "modded" container key reads "Custom Grid", matching the custom_grid, columns
            // and rows keys used for grid sizing.
            case "screen.cyankeys.container.modded" -> "Custom Grid";
            // Unknown keys fall back to the key text itself, so a misspelled key shows up on
            // screen as the raw key rather than failing.
            default -> key;
        };
    }


    /**
     * Only one tab exists; its translation key is resolved through tr like any other label, and
     * activeTab starts on it.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * NONE means no delete hold is in progress; KEYBIND and STEP say which kind of entry
     * deleteHoldIndex refers to.
     */
    private enum DeleteTarget { NONE, KEYBIND, STEP }

    /**
     * Integer rectangle given by its top-left corner, width and height.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open on the right and bottom edges: Rect(10, 20, 5, 5) contains x from 10 to 14 and
         * y from 20 to 24, so (15, 22) is outside and two rectangles placed edge to edge never
         * both claim a point.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }

    }

    /**
     * Pairs a clickable area with the Runnable to run for it; the action is kept as given and is
     * not copied.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * Pairs an area with the id string of the item drawn there, so a hit can be mapped back to an
     * item without re-laying out the grid.
     */
    private record ItemHitbox(Rect rect, String itemId) {
    }

    /**
     * Pairs an area with a SlotTarget and a slot number, so one click identifies both the
     * inventory side and the slot within it.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    /**
     * Layout sizes are in the same integer units as Rect; SLOT_SIZE, ROW_CONTROL_SIZE and the gaps
     * set spacing, and TEXTURE_SIZE and TILE_SIZE are separate values, so changing one does not
     * change the other.
     */
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    private static final int TILE_SIZE = 32;
    /**
     * Named after the vanilla container backgrounds; the two heights belong, by name, to
     * INVENTORY_TEXTURE and GENERIC_54_TEXTURE.
     */
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
    /**
     * Colors are packed as 0xAARRGGBB, so the leading byte is the alpha: these panel and border
     * colors are translucent, while the text colors further down use 0xFF and are fully opaque.
     */
    private static final int PANEL_COLOR = 0x66000000;
    private static final int PANEL_STRONG_COLOR = 0x88000000;
    private static final int PANEL_HOVER_COLOR = 0x88304F55;
    private static final int LIST_COLOR = 0xAA141414;
    private static final int ROW_COLOR = 0xAA242424;
    private static final int BORDER_COLOR = 0xAA6DD6D8;
    /**
     * Red border and background pair, set apart from the cyan BORDER_COLOR, for entries marked
     * incomplete.
     */
    private static final int INCOMPLETE_BORDER_COLOR = 0xAACC4444;
    private static final int INCOMPLETE_BG_COLOR = 0x88330000;
    private static final int SLOT_SIZE = 18;
    private static final int ROW_CONTROL_SIZE = 12;
    private static final int ROW_CONTROL_GAP = 3;
    private static final int COLUMN_GAP = 10;
    /**
     * Length of a hold, in milliseconds by its name, compared against deleteHoldStartedMs.
     */
    private static final int DELETE_HOLD_MS = 1000;

    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;
    private static final int DISABLED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int ACCENT_TEXT_COLOR = 0xFFA0E8EA;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    private static final int DARK_TEXT_COLOR = 0xFF102020;

    private final CyanKeysMod mod;
    private final class_437 parent;
    /**
     * Built once per screen instance during field initialization, before the constructor body
     * runs, from the Quilt container types.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * Drafts keyed by a string id; HashMap gives no ordering, so anything listed from it must be
     * sorted separately.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * A missing key makes get return null, not false, so readers must supply their own default for
     * groups never toggled.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Hitbox lists: each entry pairs a Rect with what a hit on it means, checked through
     * Rect.contains; overlapping entries all match, so which one wins depends on the order they
     * are searched.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();

    /**
     * Undo and redo hold whole CyanKeysSettings snapshots as ArrayLists with no size limit, so
     * each entry costs a full settings object.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * Starts at 0, the first binding, and is not range-checked where it is declared, so it must be
     * kept in bounds whenever the binding list shrinks.
     */
    private int selectedBindingIndex;
    /**
     * Separate scroll offsets for each list, so scrolling one list leaves the others where they
     * were; all start at 0.
     */
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Starts at 0 and is not derived anywhere in this declaration; any limit placed on
     * parameterScroll depends on it being set first.
     */
    private int parameterContentHeight;

    private int itemScroll;
    private int containerScroll;
    /**
     * Null until assigned, so any hit test against it must check for null first; itemGridBounds
     * and anvilEggRect follow the same rule.
     */
    private Rect containerListBounds;

    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 is the no-entry sentinel, since no list index can be negative; it goes with
     * deleteHoldTarget being NONE.
     */
    private int deleteHoldIndex = -1;
    /**
     * Starts at 0 and only has meaning while deleteHoldTarget is something other than NONE.
     */
    private long deleteHoldStartedMs;

    /**
     * -1 marks that no hold has started yet, in the same style as deleteHoldIndex.
     */
    private long anvilEggHoldStart = -1;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    /**
     * Starts false; key capture is off when the screen opens.
     */
    private boolean isCapturingKey = false;

    /**
     * Editing flags that all start false on a new screen; nothing carries them over from an
     * earlier instance.
     */
    private boolean suppressTextFieldChanges;
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
    private Rect itemGridBounds;
    /**
     * Text fields are not created at field initialization and stay null until assigned, so code
     * touching them must not assume they exist.
     */
    private class_342 itemSearchField;
    private class_342 nameField;

    private class_342 actionTextField;

    /**
     * A separate constant from TEXTURE_SIZE and TILE_SIZE, so changing one of them leaves this
     * value unchanged.
     */
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    /**
     * Checked once, when the screen is created, through QuiltLoader.isModLoaded with the id
     * "cyanspeech", and then kept as a final value for the life of this instance.
     */
    private final boolean speechAvailable = QuiltLoader.isModLoaded("cyanspeech");

}
