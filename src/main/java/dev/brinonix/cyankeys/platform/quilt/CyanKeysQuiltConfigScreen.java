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
import dev.brinonix.cyankeys.platform.fabric.CyanKeysLocalSettingsStore;
import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Final, so nothing can subclass it; the fabric 1.21 package creates it too. Every field below
 * belongs to one screen instance except the static constants.
 */
public final class CyanKeysQuiltConfigScreen extends class_437 {
    /**
     * Texture id for the background tiles that drawOrientedTile paints across the bars.
     */
    /**
     * Built with method_60656 from a bare path, unlike the icon constants below, which pass the
     * "cyankeys" namespace to method_60655 as a separate first argument.
     */
    private static final class_2960 CYAN_CONCRETE_POWDER = class_2960.method_60656("textures/block/cyan_concrete_powder.png");
    /**
     * Icons for the row controls, all in the "cyankeys" namespace: move up, move down, delete, and
     * the enabled or disabled toggle.
     */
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
     * Slot coordinates paired with these textures are in the texture's own unscaled pixels and are
     * scaled only when drawn.
     */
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

    public CyanKeysQuiltConfigScreen(CyanScreen screen, CyanKeysMod mod, class_437 parent) {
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
     * The tab bar loops over values(), so a new constant gets its own button without further code.
     */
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
     * Which kind of item a held delete is aimed at; deleteHoldIndex names the row or step and is
     * -1 when nothing is held.
     */
    /**
     * Which kind of row a held delete button belongs to; deleteHoldIndex gives the row.
     */
    /**
     * Says which list a held delete button removes from; NONE means no delete is pending.
     */
    /**
     * NONE means no delete hold is in progress; KEYBIND and STEP say which kind of entry
     * deleteHoldIndex refers to.
     */
    private enum DeleteTarget { NONE, KEYBIND, STEP }

    /**
     * contains uses half-open bounds: Rect(10, 5, 20, 10) holds (29, 14) but not (30, 14).
     */
    /**
     * Bounds are half-open: Rect(10, 10, 18, 18) contains x 27 but not x 28, so adjacent 18-pixel
     * slot buttons never both claim a point.
     */
    /**
     * Integer rectangle given by its top-left corner, width and height.
     */
    private record Rect(int x, int y, int w, int h) {
		/**
		 * Half-open bounds: Rect(10, 10, 5, 5) contains x and y from 10 to 14, so rects that only
		 * touch edges never share a point.
		 */
        /**
         * Half-open bounds: the right and bottom edges are excluded. For Rect(10,10,5,5), (14,14)
         * is inside and (15,10) is not.
         */
        /**
         * Half-open bounds: x 10 and w 18 cover x from 10 to 27, so shared edges between adjacent
         * slots never match both.
         */
        /**
         * Half-open on the right and bottom edges: Rect(10, 20, 5, 5) contains x from 10 to 14 and
         * y from 20 to 24, so (15, 22) is outside and two rectangles placed edge to edge never
         * both claim a point.
         */
        boolean contains(int px, int py) {
            // Edges are half-open: a rect at x 0 with w 10 contains px 0 through 9 but not 10.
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
     * Pairs the drawn square of one slot with the target and slot number a click there stands for.
     */
    /**
     * A clickable container slot, passed with its target to EditorStep.toggleSlot.
     */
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
     * Built once per screen instance, this supplies the trigger types and parameter kinds that the
     * editor columns read.
     */
	/**
	 * Built once per screen instance; a step's actionIndex is a position in this catalog's
	 * actionTypes list, so every lookup here indexes that list directly.
	 */
    /**
     * Built once per screen instance. The order of containerTypes() defines the indices that
     * step.containerIndex stores, so rows and saved choices line up only while that order is
     * stable.
     */
    /**
     * Built once per screen instance from the Quilt container types; the scroll handler reads
     * catalog.containerTypes() to bound containerScroll.
     */
    /**
     * Built once per screen, so every index kept in drafts and steps (trigger, action, container)
     * points into this one catalog.
     */
    /**
     * The action, trigger and container indices stored in EditorDraft and EditorStep are positions
     * in this instance's lists, so a draft is only meaningful against the catalog it was built
     * with.
     */
    /**
     * Built once per screen instance during field initialization, before the constructor body
     * runs, from the Quilt container types.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * Keyed by binding id, not by list position, so drafts stay attached to their bindings when
     * bindings are reordered.
     */
    /**
     * Drafts keyed by a string id; HashMap gives no ordering, so anything listed from it must be
     * sorted separately.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
	/**
	 * Holds the open or closed state of each palette group; a group with no entry counts as
	 * expanded (isActionGroupExpanded defaults to true).
	 */
    /**
     * A missing key makes get return null, not false, so readers must supply their own default for
     * groups never toggled.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * These three lists are cleared at the start of every render and filled again by the draw
     * methods.
     */
    /**
     * Filled while drawing; the click handler runs the first entry whose rect holds the cursor.
     */
    /**
     * Hitbox lists: each entry pairs a Rect with what a hit on it means, checked through
     * Rect.contains; overlapping entries all match, so which one wins depends on the order they
     * are searched.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    // Hitboxes of the slots drawn inside the clip area.
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();

    /**
     * Holds whole settings snapshots, oldest first; the last element is the next one to restore.
     */
    /**
     * Undo and redo hold whole CyanKeysSettings snapshots as ArrayLists with no size limit, so
     * each entry costs a full settings object.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * Index into mod.settings().bindings(), 0 by default; row clicks set it.
     */
    /**
     * Can go stale after deletes or undo; selectedBinding clamps it and writes the clamped value
     * back before it is used.
     */
    /**
     * Starts at 0, the first binding, and is not range-checked where it is declared, so it must be
     * kept in bounds whenever the binding list shrinks.
     */
    private int selectedBindingIndex;
    /**
     * Scroll offsets in pixels; keybindScroll and behaviourScroll are clamped to their content
     * height while drawing.
     */
    /**
     * Scroll offsets in pixels, moved 18 per wheel notch and kept at or above zero;
     * containerScroll alone counts list rows, not pixels.
     */
    /**
     * Separate scroll offsets for each list, so scrolling one list leaves the others where they
     * were; all start at 0.
     */
    private int keybindScroll;
	/**
	 * Shared by the step list and the action palette because only one of them is shown at a time;
	 * opening the palette resets it to 0.
	 */
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
	/**
	 * Height of the parameter content from the previous frame, used to clamp parameterScroll
	 * before the current frame measures it again.
	 */
    /**
     * Height of the parameter column's content, used by the scroll handler to cap parameterScroll.
     */
    /**
     * Starts at 0 and is not derived anywhere in this declaration; any limit placed on
     * parameterScroll depends on it being set first.
     */
    private int parameterContentHeight;

    private int itemScroll;
    /**
     * Index of the first visible container row. One value is shared by the source and target
     * columns, so both lists always scroll together.
     */
    private int containerScroll;
    /**
     * Rewritten on every drawContainerChoices call with the latest list area, which spans both
     * columns and is 126 px high.
     */
    /**
     * Screen areas that receive wheel scrolling; they stay null until drawn, and the scroll
     * handler checks for null before testing them.
     */
    /**
     * Null until assigned, so any hit test against it must check for null first; itemGridBounds
     * and anvilEggRect follow the same rule.
     */
    private Rect containerListBounds;

    /**
     * NONE with index -1 means no delete is being held; releasing any mouse button resets both.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
	/**
	 * Index of the keybind or step whose delete is being held; it pairs with deleteHoldTarget and
	 * is -1 while the target is NONE.
	 */
    /**
     * -1 means no delete is pending; deleteProgress and updateDeleteHold both require a
     * non-negative index as well as a target other than NONE.
     */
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
     * -1 means no hold is in progress; any other value is a System.currentTimeMillis() reading
     * that drawAnvilLayout turns into overlay progress.
     */
    /**
     * Time in milliseconds when the press on anvilEggRect began, or -1 while not held.
     */
    /**
     * -1 means no hold is running; otherwise it is the time in milliseconds when the hold began.
     */
    /**
     * -1 marks that no hold has started yet, in the same style as deleteHoldIndex.
     */
    private long anvilEggHoldStart = -1;
    /**
     * Chooses which of the two strings the anvil name field shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Null until drawAnvilLayout first runs; after that it holds the bounds from the latest frame,
     * outline included.
     */
    private Rect anvilEggRect = null;
    /**
     * While true, the next mouse button or key is bound to the selected keybind rather than
     * handled normally.
     */
    /**
     * Starts false; key capture is off when the screen opens.
     */
    private boolean isCapturingKey = false;

    // Set while text fields are filled programmatically so their listeners ignore the change.
    /**
     * Editing flags that all start false on a new screen; nothing carries them over from an
     * earlier instance.
     */
    private boolean suppressTextFieldChanges;
    /**
     * Both flags allow one pushUndo per editing run, and they are reset when another binding row
     * is selected, so the next edit starts a new undo entry.
     */
    /**
     * Lets renameSelectedBinding push only one undo entry while the name is being typed; this code
     * only ever sets it to true.
     */
    private boolean nameEditUndoPushed;
	/**
	 * Cleared whenever the selected step changes or a step is added.
	 */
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
     * Checked once when the screen is built, it decides whether the Voice button appears before
     * the tabs.
     */
    /**
     * Checked once, when the screen is created, through Fabric Loader's isModLoaded (which Quilt
     * serves too) with the id "cyanspeech", and then kept as a final value for the life of this
     * instance.
     */
    private final boolean speechAvailable = FabricLoader.getInstance().isModLoaded("cyanspeech");

/*
 * Draws and drives an editor for the mod's macro keybindings: a list of bindings on the left and,
 * for the selected one, columns for its trigger, its action steps and the selected step's
 * parameters. Every render pass clears the button and hitbox lists and rebuilds them while
 * drawing, so clicks can only match rectangles from the latest frame. Edits go to a per-binding
 * EditorDraft and are written back through commitDraft, with pushUndo called before a change so
 * undo and redo can restore it. method_25426 rebuilds the text widgets and is called again after
 * any change of selection, trigger or tab.
 */
    @Override
    protected void method_25426() {
        method_37067();
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        method_25395(null);
        // The fields are nulled before they are rebuilt, so a step without text parameters leaves
        // no stale widget that render would still touch.
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // The width is the smaller of both editor columns plus 10 and the content width less
            // 24 (at least 120). With columns of 100 and 140 and a content width of 300, that is
            // min(250, 276) = 250.
            nameField = new class_342(field_22793, editorNameX(), editorNameY(),
                    Math.min(triggerColumnWidth() + stepsColumnWidth() + 10, Math.max(120, contentWidth() - 24)), 18,
                    tr("screen.cyankeys.keybinds.name"));
            nameField.method_1880(80);
            // The flag wraps the initial fill so the listener does not treat the binding's own
            // title as a rename.
            suppressTextFieldChanges = true;
            nameField.method_1852(binding.title());
            suppressTextFieldChanges = false;
            nameField.method_1863(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                renameSelectedBinding(value);
            });
            method_37063(nameField);
        }
        EditorStep step = draft == null ? null : draft.selectedStep();
        // Item search needs a chosen trigger (triggerIndex >= 0) and a selected step with an
        // ITEM_FILTER parameter.
        if (draft != null && draft.triggerIndex >= 0 && step != null
                && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new class_342(field_22793, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18, tr("screen.cyankeys.keybinds.item_search"));
            itemSearchField.method_1852(draft.itemSearch);
            // This listener has no suppression guard; it stores the text in the draft and resets
            // itemScroll, so the filtered grid starts at its top.
            itemSearchField.method_1863(value -> {
                draft.itemSearch = value;
                itemScroll = 0;
            });
            itemSearchField.method_1862(false);
            method_37063(itemSearchField);
        }
        // Unlike item search, the text field is not gated on triggerIndex, only on the step having
        // a command or chat text parameter.
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new class_342(field_22793, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18, tr("screen.cyankeys.parameter.command_text"));
            actionTextField.method_1880(256);
            suppressTextFieldChanges = true;
            actionTextField.method_1852(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.method_1863(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // The step is looked up when the event fires rather than captured, so typing edits
                // whichever step is selected at that moment.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                // Events whose value equals the stored text are ignored, so no undo entry or
                // commit happens without a real change.
                if (selected != null && !selected.textValue.equals(value)) {
                    // Only one undo entry per editing session of the text field.
                    if (!actionTextEditUndoPushed) {
                        pushUndo();
                        actionTextEditUndoPushed = true;
                    }
                    // The draft is committed on every keystroke, not when the field loses focus.
                    selected.textValue = value;
                    commitDraft(selectedDraft());
                    return;
                }
            });
            actionTextField.method_1862(false);
            method_37063(actionTextField);
        }
    }

    /**
     * Both close paths hand control back to the parent screen given at construction.
     */
    private void close() { field_22787.method_1507(parent); }
    @Override public void method_25419() { close(); }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        QuiltGuiGraphicsContext context = new QuiltGuiGraphicsContext(graphics);
        // Hold timers advance once per frame, before the hitbox lists are cleared and redrawn.
        updateDeleteHold();
        updateAnvilEggHold();
        uiButtons.clear(); itemHitboxes.clear(); slotHitboxes.clear();
        itemGridBounds = null; containerListBounds = null;
        anvilEggRect = null;

        if (itemSearchField != null) {
            itemSearchField.method_1862(false);
        }
        if (actionTextField != null) {
            actionTextField.method_1862(false);
        }

        // The background is dimmed first, then tiled bars are drawn at the top and bottom, each 32
        // px tall, with a darker fill over them.
        context.fill(0, 0, field_22789, field_22790, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, field_22790 - 32);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, field_22790 - 32, false);
        context.fill(0, 0, field_22789, 32, 0x66000000);
        context.fill(0, field_22790 - 32, field_22789, field_22790, 0x66000000);

        // The left panel always starts 10 px from the edge; the other values come from the layout
        // helpers so the text fields and the drawing agree.
        int leftX = 10, topY = contentTopY(), bottomY = contentBottomY();
        int leftW = leftPanelWidth(), contentX = contentX(), contentW = contentWidth();

        drawTabs(context, mouseX, mouseY); drawBottomButtons(context, mouseX, mouseY);
        drawPanel(context, leftX, topY, leftW, bottomY - topY);
        drawPanel(context, contentX, topY, contentW, bottomY - topY);
        context.drawCenteredTextWithShadow(field_22793, field_22785, field_22789 / 2, 13, 0xFFFFFFFF);

        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // The superclass draw runs after all custom painting, so anything it draws appears above
        // the panels.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(QuiltGuiGraphicsContext context, int mouseX, int mouseY) {
        // Done sits 10 px from the left; the enabled toggle is 108 wide and starts 118 from the
        // right, which leaves the same 10 px margin.
        Rect done = new Rect(10, field_22790 - 27, 92, 20);
        Rect enabled = new Rect(field_22789 - 118, field_22790 - 27, 108, 20);
        drawButton(context, done, tr("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        // pushUndo runs before the toggle, so undo brings back the previous enabled flag.
        uiButtons.add(new UiButton(enabled, () -> { pushUndo(); setSettings(mod.settings().withEnabled(!mod.settings().enabled())); }));
    }

    private void drawTabs(QuiltGuiGraphicsContext context, int mouseX, int mouseY) {
        int x = 10;
        // The Voice button is at least 92 px wide, or its text width plus 22, and moves the tabs
        // right by that width plus 8.
        if (speechAvailable) {
            int voiceWidth = Math.max(92, field_22793.method_1727("Voice") + 22);
            Rect voice = new Rect(x, 8, voiceWidth, 20);
            drawButton(context, voice, class_2561.method_43470("Voice"), false, false, mouseX, mouseY);
            uiButtons.add(new UiButton(voice, this::openSpeech));
            x += voiceWidth + 8;
        }
        for (Tab tab : Tab.values()) {
            // Tabs use the same sizing; a label 50 px wide gives max(92, 72) = 92.
            int tabWidth = Math.max(92, field_22793.method_27525(tr(tab.translationKey)) + 22);
            drawButton(context, new Rect(x, 8, tabWidth, 20), tr(tab.translationKey), tab == activeTab, false, mouseX, mouseY);
            Tab selected = tab;
            // The loop variable is copied for the lambda; switching tab also rebuilds the text
            // widgets for the new view.
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> { activeTab = selected; method_25426(); }));
            x += tabWidth + 8;
        }
        // Undo starts 154 from the right and redo 80, each 68 wide, leaving a 6 px gap and a 12 px
        // right margin.
        Rect undo = new Rect(field_22789 - 154, 8, 68, 20);
        Rect redo = new Rect(field_22789 - 80, 8, 68, 20);
        drawButton(context, undo, tr("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, tr("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo)); uiButtons.add(new UiButton(redo, this::redo));
    }

    private void openSpeech() {
        try {
            // The speech screen is found by reflection, so this class links without that mod; the
            // static create method gets a config screen and this screen as its parent.
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.quilt.CyanSpeechQuiltScreens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, class_437.class);
            createMethod.setAccessible(true);
            field_22787.method_1507((class_437) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("\u00a7ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // Without a client or a player the message is dropped without notice.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470(message), true);
        }
    }

    private void drawKeybindList(QuiltGuiGraphicsContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(field_22793, tr("screen.cyankeys.tab.keybinds"), x + 10, y + 10, 0xFFFFFFFF);
        // The list stops 32 px above the bottom so the New button at bottomY - 24 stays outside
        // the scrolled area.
        int listTop = y + 28, listBottom = bottomY - 32;
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // For 10 bindings with rowH 30 the content is 300 px; with a 200 px area the scroll limit
        // is 100.
        int maxScroll = Math.max(0, (bindings.size() * rowH) - (listBottom - listTop));
        keybindScroll = clamp(keybindScroll, 0, maxScroll);

        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + (i * rowH) - keybindScroll;
            // Rows wholly outside the list area are skipped, which also keeps their buttons out of
            // uiButtons.
            if (rowY + rowH < listTop || rowY > listBottom) {
                continue;
            }
            drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
        }
        context.disableScissor();

        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, tr("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // A new keybind changes the selection's context, so the text widgets are rebuilt.
        // Registered first, so a row partly hidden below the list cannot take its clicks.
        uiButtons.add(0, new UiButton(create, () -> { addNewKeybind(); method_25426(); }));
    }

    private void drawKeybindRow(QuiltGuiGraphicsContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding without a known key is tinted red, unless it is the selected row.
        boolean incomplete = binding.key().isUnknown();
        // Two 12 px control columns with a 3 px gap: 12 + 3 + 12 = 27, which is why the second
        // column sits 15 px to the right.
        int controlsW = 27;
        int rowH = rowControlStackHeight() + 4;
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? 0x88304F55 : (incomplete ? 0x88330000 : 0x88000000));
        drawBorder(context, x, y, rowW, rowH, selected ? 0xAA6DD6D8 : (incomplete ? 0xAACC4444 : 0x55333333));
        // The title is truncated to the name area and centred in the row by (rowH - 8) / 2 + 1;
        // disabled bindings are drawn grey.
        context.drawTextWithShadow(field_22793, class_2561.method_43470(truncate(binding.title(), nameW - 8)), x + 6, y + ((rowH - 8) / 2) + 1, binding.enabled() ? 0xFFFFFFFF : 0xFF8A8A8A);
        // Only the name area selects the row. Selecting resets the undo flags and parameter scroll
        // and makes sure a draft exists before the widgets are rebuilt.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            method_25426();
        }));

        int buttonX = x + rowW - controlsW - 5;
        // The control stack is centred in the row but never closer than 2 px to its top.
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // The toggle replaces the binding with a copy that differs only in its enabled flag.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY, () -> replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));

        // Delete sits under the toggle, one 12 px icon plus a 3 px gap lower.
        Rect delete = new Rect(buttonX, buttonY + 12 + 3, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click only starts a delete hold; its progress shows as a breaking overlay on this
        // row's delete icon.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));

        buttonX += 15;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveBinding(index, 1));
    }

    private void drawKeybindEditor(QuiltGuiGraphicsContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(field_22793, tr("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }

        EditorDraft draft = ensureDraft(binding);
        int columnW = triggerColumnWidth();
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();

        drawTriggerSection(context, draft, triggerX, sectionY, columnW, bottomY, mouseX, mouseY);
        // The action column needs a chosen trigger, and the parameter column also needs a selected
        // step.
        if (draft.triggerIndex >= 0) drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
    }

    private void drawTriggerSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, tr("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // The input type button is always drawn as selected and registers no action.
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, tr("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // The label shows a prompt while capturing, the key code once a key is set, and the unset
        // text otherwise.
        if (isCapturingKey) {
            keyLabel = "[" + tr("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = tr("screen.cyankeys.trigger.key.unset").getString();
        }

        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, class_2561.method_43470(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Clicking the key starts capture and rebuilds the widgets.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; method_25426(); }));
        y += 30;

        drawSectionTitle(context, tr("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;

        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);

        // Content begins above the visible top by the scroll offset; the scissor hides whatever is
        // outside the area.
        int cursorY = behaviourTop - behaviourScroll;

        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            int index = i;
            drawButtonLeft(context, rect, tr(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);

            // Each trigger button is registered together with the clip rectangle of the behaviour
            // area.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                // Choosing a trigger resets parameter scroll and rebuilds the widgets, since the
                // column and field layout depend on the trigger.
                pushUndo();
                draft.triggerIndex = index;
                parameterScroll = 0;
                commitDraft(selectedDraft());
                method_25426();
            });
            // Rows are 22 px apart: a 19 px button and a 3 px gap.
            cursorY += 22;
        }

        // The range check keeps a draft index that is out of range from reaching get.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);

            // The description wraps to the column width, with 11 px per line and 6 px after it.
            List<class_5481> descLines = field_22793.method_1728(tr(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (class_5481 line : descLines) {
                context.drawTextWithShadow(field_22793, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;

            // Count controls appear only for the trigger whose id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);

                context.drawTextWithShadow(field_22793, tr("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;

                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, class_2561.method_43470("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, class_2561.method_43470("+"), false, false, mouseX, mouseY);

                // The count stays within 1 to 999 and is committed on every click.
                addVisibleButton(minusBtn, clipBounds, () -> { pushUndo(); draft.repeatCount = Math.max(1, draft.repeatCount - 1); commitDraft(selectedDraft()); });
                addVisibleButton(plusBtn, clipBounds, () -> { pushUndo(); draft.repeatCount = Math.min(999, draft.repeatCount + 1); commitDraft(selectedDraft()); });

                cursorY += 22;
            }
        }

        context.disableScissor();

        // Adding the scroll back gives the height of the content itself. If cursorY ends 150 below
        // the top at scroll 40, totalH is 190; with a 120 px area the limit is 70.
        int totalH = (cursorY - behaviourTop) + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // The clamp comes after drawing, so a shrunken behaviour list scrolls back on the next
        // frame.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

/*
 * Draws the step list, the action palette and the parameter pane of a keybind editor, and records
 * each clickable region it paints as a UiButton in uiButtons. Every draw method does both jobs: it
 * paints a rectangle and registers the Runnable to run on a click there, so hit areas always match
 * the drawn layout. Scroll offsets are kept in fields and clamped against content heights on every
 * frame, and the parameter pane's height is measured while it is drawn and used on the next frame.
 * Edits call pushUndo, change the EditorDraft or EditorStep, then call commitDraft, and most
 * handlers end by calling method_25426.
 */
    /**
     * Says which of the step's selections a control edits; it is passed through to
     * step.containerIndex and step.slotMode.
     */
    /**
     * Tells which slot set of the step a slot belongs to; it is passed to step.slots and kept in
     * each hitbox.
     */
    /**
     * Picks which of a step's slot lists, slot modes and container indexes a helper works on.
     */
    /**
     * Chooses which of a step's three slot lists a summary or SlotHitbox refers to.
     */
    /**
     * Chooses which of a step's three slot lists a call reads or edits. containerIndex treats
     * every value other than SOURCE as the target container, so HOTBAR reads and writes
     * targetContainerIndex.
     */
	private enum SlotTarget {
		SOURCE, TARGET, HOTBAR
	}

	private record ActionGroup(String id, String label, List<String> actionIds) {
	}

	/**
	 * Draws the step list, or the action palette while draft.addingAction is set, below a title
	 * row whose right-hand button switches between the two.
	 */
	private void drawActionSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		drawSectionTitle(context, tr("screen.cyankeys.keybinds.steps"), x, y);
		Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
		drawButton(context, add, tr(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
		uiButtons.add(new UiButton(add, () -> {
			draft.addingAction = !draft.addingAction;

			if (draft.addingAction) {
				this.actionScroll = 0;
			}
			method_25426();
		}));

		int listTop = y + 18;
		int listBottom = bottomY - 8;

		// In add mode the palette takes the list area and the step rows are neither drawn nor
		// given buttons.
		if (draft.addingAction) {
			drawListFrame(context, x, listTop, columnW, listBottom - listTop);
			drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
			return;
		}
		drawListFrame(context, x, listTop, columnW, listBottom - listTop);
		context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);

		int contentHeight = totalStepListHeight(draft);
		// The viewport loses 4 px of padding at the top and 4 at the bottom: with 300 px of
		// content in a 200 px list, 192 px are visible and maxScroll is 108.
		int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
		this.actionScroll = clamp(this.actionScroll, 0, maxScroll);
		int cursorY = listTop + 4 - this.actionScroll;

		for (int i = 0; i < draft.steps.size(); i++) {
			int rowH = stepRowHeight(draft, i, columnW - 8);
			int rowY = cursorY;

			// Rows wholly outside the list are skipped, so they register no buttons; the cursor
			// still advances by each row's height to keep later rows in place.
			if (rowY + rowH >= listTop && rowY <= listBottom) {
				drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
				cursorY += rowH;
				continue;
			}
			cursorY += rowH;
		}
		context.disableScissor();
	}

	private void drawActionPalette(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
		int listTop = y + 22;
		int headerHeight = 24;
		int rowHeight = 24;
		// The palette list starts 22 px below the title so the "choose action" label stays fixed
		// while the rows scroll.
		int viewportHeight = Math.max(0, bottomY - listTop - 1);
		int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
		this.actionScroll = clamp(this.actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
		// The clip rect limits which rows are drawn and, through addVisibleButton, where their
		// buttons can be hit, so scrolled-out rows cannot be clicked.
		Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
		context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
		int cursorY = listTop + 4 - this.actionScroll;

		for (ActionGroup group : actionGroups()) {
			boolean expanded = isActionGroupExpanded(group.id());
			Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);

			if (intersects(header, clip)) {
				drawButtonLeft(context, header, class_2561.method_43470((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
				addVisibleButton(header, clip, () -> {
					// The new state is the inverse of the value read while drawing, so one click
					// flips the group once.
					this.actionGroupExpanded.put(group.id(), !expanded);
					method_25426();
				});
			}
			cursorY += headerHeight;

			if (!expanded) {
				continue;
			}

			for (String actionId : group.actionIds()) {
				int index = actionIndexForId(actionId);

				// Ids missing from the catalog are skipped here and in actionPaletteContentHeight,
				// so the measured height matches the drawn rows.
				if (index < 0) {
					continue;
				}
				CyanKeyActionType type = this.catalog.actionTypes().get(index);
				Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);

				if (intersects(rect, clip)) {
					drawButtonLeft(context, rect, tr(type.translationKey()), false, false, mouseX, mouseY);
					addVisibleButton(rect, clip, () -> addActionStep(draft, index));
				}
				cursorY += rowHeight;
			}
		}
		context.disableScissor();
	}

	/**
	 * Repeats the palette layout without drawing: 4 px of top padding, one header per group and
	 * one row per resolvable action in expanded groups. With all groups open and all 14 ids found,
	 * the height is 4 + 19 × 24 = 460.
	 */
	private int actionPaletteContentHeight(int headerHeight, int rowHeight) {
		int height = 4;

		for (ActionGroup group : actionGroups()) {
			height += headerHeight;

			if (!isActionGroupExpanded(group.id())) {
				continue;
			}

			for (String actionId : group.actionIds()) {
				if (actionIndexForId(actionId) >= 0) {
					height += rowHeight;
				}
			}
		}
		return height;
	}

	private List<ActionGroup> actionGroups() {
		// The list is rebuilt on each call, and its order sets the order of groups and rows in the
		// palette.
		return List.of(new ActionGroup("actions", "Actions", List.of("swing_main_hand", "swing_off_hand", "select_hotbar_slot", "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")), new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")), new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")), new ActionGroup("technical", "Technical", List.of("delay_ticks")), new ActionGroup("items", "Items", List.of("drop", "transfer")));
	}

	private boolean isActionGroupExpanded(String groupId) {
		return this.actionGroupExpanded.getOrDefault(groupId, true);
	}

	/**
	 * Linear search by id; returns -1 when the catalog has no action with that id.
	 */
	private int actionIndexForId(String actionId) {
		for (int i = 0; i < this.catalog.actionTypes().size(); i++) {
			if (this.catalog.actionTypes().get(i).id().equals(actionId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The undo snapshot is taken before the step is appended. The new step becomes the selection,
	 * the palette closes and the per-step scroll offsets restart at 0.
	 */
	private void addActionStep(EditorDraft draft, int index) {
		pushUndo();
		draft.steps.add(EditorStep.forAction(index));
		draft.selectedStepIndex = draft.steps.size() - 1;
		draft.addingAction = false;
		this.parameterScroll = 0;
		this.itemScroll = 0;
		this.actionTextEditUndoPushed = false;
		commitDraft(draft);
		method_25426();
	}

	private void drawStepRow(QuiltGuiGraphicsContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
		EditorStep step = draft.steps.get(index);
		boolean selected = draft.selectedStepIndex == index;
		int rowH = stepRowHeight(draft, index, columnW);
		int controlsW = 27;
		int numberSize = 18;
		int nameX = x + numberSize + 6;
		// The name column keeps at least 48 px even in narrow columns, after space is reserved for
		// the number box, the 27 px controls and padding.
		int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
		// The step's height from stepRowHeight includes a 6 px gap below the visible box.
		Rect row = new Rect(x, y, columnW, rowH - 6);
		context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
		drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
		Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
		context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
		drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
		context.drawCenteredTextWithShadow(this.field_22793, class_2561.method_43470(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

		class_2561 label = tr(this.catalog.actionTypes().get(step.actionIndex).translationKey());
		context.drawTextWithShadow(this.field_22793, class_2561.method_43470(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);

		// The selection hit area covers only the number and the name; its right edge falls short
		// of the move and delete controls, so clicks on those do not also select the row.
		this.uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
			draft.selectedStepIndex = index;
			this.parameterScroll = 0;
			this.itemScroll = 0;
			this.actionTextEditUndoPushed = false;
			method_25426();
		}));

		int buttonX = x + columnW - controlsW - 4;
		int buttonY = number.y;
		// Up and down icons stack in one 12 px column with a 3 px gap; the delete icon sits 15 px
		// to their right.
		addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
		addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
		buttonX += 15;
		Rect delete = new Rect(buttonX, buttonY, 12, 12);
		drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);

		// The breaking overlay shows only on the row whose delete hold is in progress.
		if (this.deleteHoldTarget == DeleteTarget.STEP && this.deleteHoldIndex == index) {
			drawBreakingOverlay(context, delete, deleteProgress());
		}
		// A click starts a delete hold through beginDelete and does not remove the step at once.
		this.uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

		if (selected) {
			drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
		}
	}

	private void drawSelectedStepSummary(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int summaryW) {
		CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
		int lineY = y;

		if (actionType.parameters().isEmpty()) {
			context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
			return;
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, this.catalog)) {
			// With no items chosen, one row with a blank id is shown, labelled "Any".
			List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;

			for (String itemId : selectedItemIds) {
				Optional<class_1799> selectedItem = selectedItemStack(itemId);
				drawMiniItem(context, selectedItem, x, lineY - 2);
				int itemY = lineY;
				lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
				// Each item line is at least 18 px tall so the item icon drawn beside it does not
				// overlap the next line.
				lineY = Math.max(lineY, itemY + 18);
			}
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, this.catalog)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
			lineY = drawWrappedText(context, class_2561.method_43470(playerOptionsSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
			lineY = drawWrappedText(context, class_2561.method_43470(animationModeSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
			lineY = drawWrappedText(context, tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xFFFFFFFF);
		}

		if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
			// Blank text is shown as "..." so the summary is never empty.
			drawWrappedText(context, class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
		}
	}

	private void drawParameterSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
		EditorStep step = draft.selectedStep();
		CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
		drawSectionTitle(context, tr("screen.cyankeys.keybinds.parameters"), x, y);
		Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
		drawListFrame(context, list.x, list.y, list.w, list.h);
		// Uses the height measured on the previous frame; 12 px of the list height is padding and
		// is not viewport.
		int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
		this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
		// The same start expression is subtracted at the end, so the measured height leaves out
		// the scroll offset.
		int cursorY = list.y + 6 - this.parameterScroll;
		context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
		context.drawTextWithShadow(this.field_22793, tr(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
		cursorY += 22;

		for (CyanKeyActionParameter parameter : actionType.parameters()) {
			if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
				continue;
			}
			cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
		}
		context.disableScissor();
		// Remembered for clamping the scroll on the next frame
		int contentHeight = cursorY - (list.y + 6 - this.parameterScroll);
		this.parameterContentHeight = contentHeight;
	}

	/**
	 * Draws a collapsible header for one parameter and, when it is expanded, its editor; returns
	 * the y where the next card starts.
	 */
	private int drawParameterCard(QuiltGuiGraphicsContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY) {
		Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
		boolean expanded = step.isParameterExpanded(parameter);
		context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
		drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
		context.drawTextWithShadow(this.field_22793, class_2561.method_43470(expanded ? "v " : "> ").method_10852(tr(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);

		// The header is always drawn, but its toggle is registered only if it overlaps the list
		// area.
		if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
			this.uiButtons.add(new UiButton(header, () -> {
				step.toggleParameter(parameter);
				method_25426();
			}));
		}
		// 22 px header plus 4 px gap.
		y += 26;

		if (!expanded) {
			return y;
		}
		int contentX = list.x + 12, contentW = list.w - 24;

		switch (parameter.kind()) {
			case SLOT_REFERENCE_MODE -> {
				String[] modeKeys = {"screen.cyankeys.parameter.slot_ref.item", "screen.cyankeys.parameter.slot_ref.slot", "screen.cyankeys.parameter.slot_ref.hotbar"};
				// Three equal buttons with two 2 px gaps: a content width of 200 gives 65 px each.
				int btnW = (contentW - 4) / 3;

				for (int i = 0; i < 3; i++) {
					Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
					int finalI = i;
					drawButtonLeft(context, btn, tr(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
					addVisibleButton(btn, list, () -> {
						pushUndo();
						// Mode is stored as the button index: 0 for item, 1 for slot, 2 for
						// hotbar, in the order of modeKeys.
						step.slotReferenceMode = finalI;
						// This method gets no draft, so the change is committed to
						// selectedDraft().
						commitDraft(selectedDraft());
					});
				}
				y += 24;
			}
			case SWAP_ITEMS -> y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case SLOT_SELECTION_MODE -> y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case ITEM_FILTER -> y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case CONTAINER_TYPE -> y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case SOURCE_SLOT -> y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case TARGET_SLOT -> y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case HOTBAR_SLOT -> y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case PLAYER_OPTIONS -> y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case PLAYER_ANIMATION_MODE -> y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case DELAY_TICKS -> y = drawDelayControls(context, step, contentX, y, contentW, list, mouseX, mouseY);

			case COMMAND_TEXT, CHAT_TEXT -> y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);

			// Kinds with no editor here show only their header, even when expanded.
			default -> {
			}
		}
		// Expanded cards end with an 8 px gap before the next header.
		return y + 8;
	}

/*
 * Draws the parameter editors for one keybind step: paired source and target container lists, slot
 * pickers, slot selection mode buttons, a hotbar row, player skin-layer and main-hand toggles, a
 * swap toggle and custom grid size steppers. Each draw method lays out its controls from an x, y
 * and column width and returns the y just below them, so callers stack sections by passing that
 * value on. Every clickable control is drawn and then registered through addVisibleButton or
 * addVisibleSmallButton with a clip rect. Each action runs in the same order: pushUndo, change the
 * EditorStep, then commitDraft(selectedDraft()).
 */
    private int drawContainerChoices(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        java.util.List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        int maxScroll = Math.max(0, types.size() - visibleCount);
        // Clamped on every draw so a shorter catalog can't leave the scroll past the end. With 10
        // types maxScroll is 4; with 6 or fewer it is 0 and no scrollbar appears.
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // Splits the width into two columns with a 6 px gap. At columnW 200, column is 97, toX is
        // x+103 and the target column is also 97. At columnW 50, the 36 px floor leaves the target
        // column only 8 px.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;

        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.to"), toX, y, -1);

        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + columnW, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        this.containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, rowClip, SlotTarget.TARGET, mouseX, mouseY);

        if (maxScroll > 0) {
            int trackH = listH - 4;
            // Thumb size is proportional to the visible share. With 10 types, trackH is 122 and
            // thumbH is 122*6/10 = 73. At containerScroll 4 the thumb starts 49 px down, so its
            // bottom meets the track end at listY+124.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + ((trackH - thumbH) * containerScroll / maxScroll);
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }

        y = listY + listH + 4;
        // The grid steppers appear when either the source or the target selection is configurable.
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    private void drawContainerChoiceColumn(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        java.util.List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        // Stops at the end of the list when fewer than six types remain past the scroll offset, so
        // rows are never drawn for missing indices.
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // Highlighting compares the absolute catalog index, not the row position, so a
            // selection stays marked correctly while scrolling.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            // Rows are clipped to the visible part of the list, across both columns. The lambda
            // captures its own index and target for each row.
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the container changes, because a different container
                // can have a different slot layout.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(this.field_22793, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        // If the step has a SLOT_SELECTION_MODE parameter, no mode buttons are drawn here and only
        // 4 px of spacing is added below the layout.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) return bottom + 4;
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(this.field_22793, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        // Same rule as the source picker: the step's SLOT_SELECTION_MODE parameter decides whether
        // the mode row is skipped.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) return bottom + 4;
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 2;
        // Button width is kept within 18 to 28 px. At columnW 200, (200-16)/9 gives 20. At columnW
        // 300 it gives 31, capped to 28, for a 268 px row.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            // Copies the loop variable into an effectively final local so each lambda keeps its
            // own slot number.
            int selectedSlot = slot;
            drawButton(context, button, class_2561.method_43470(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // Clicking replaces the whole hotbar selection with the single clicked slot and
                // resets the mode to ANY. The button label is shown one-based, while the stored
                // slot is zero-based.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawPlayerOptionsParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // Five equal columns form a body outline: left sleeve, two body columns, right sleeve,
        // then the cape. At columnW 200, partW is 36, totalW is 196 and the figure is centred with
        // baseX = x+2.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // Rows stack head 24, arms 44 and legs 34, each followed by a 4 px gap. That puts handY at
        // y+114, and the method returns y+138.
        int handY = legsY + legH + gap;

        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        // The cape sits in the fifth column and is stretched to the arm height plus the leg height
        // plus one gap. Its bottom therefore lines up with the legs.
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), class_2561.method_43470("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        int handAreaW = partW * 4 + gap * 3;
        // The two main-hand buttons share the width of the first four columns. At partW 36,
        // handAreaW is 156 and each button is 76 px.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, class_2561.method_43470("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, class_2561.method_43470("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    private void drawPlayerPartButton(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, Rect button, class_2561 label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        // Unlabelled parts are drawn as bare shells, whose active state is shown only by the
        // button styling. Only the cape passes a label.
        if (label == null) {
            drawButtonShell(context, button, active, false, mouseX, mouseY);
        } else {
            drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        }
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    private int drawPlayerOptionToggle(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, int x, int y, int w, int h, class_2561 label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        // Returns the y of the next row, 4 px below this toggle.
        return y + h + 4;
    }

    private int drawMainHandChoice(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY) {
        // Each button has a 52 px floor. At columnW 100, (100-4)/2 gives 48, which is raised to
        // 52, so the pair spans 108 px, wider than the column.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, class_2561.method_43470("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, class_2561.method_43470("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, class_2561 label, int mouseX, int mouseY) {
        // Exactly one of the two buttons shows as active, the one whose hand equals step.mainHand.
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed figure of flat fills for the head, arms, body and legs, about 56 by 86 px from
     * (x, y-2). It then outlines each skin layer in teal when enabled and grey when disabled.
     */
    private void drawPlayerOptionsPreview(QuiltGuiGraphicsContext context, EditorStep step, int x, int y) {
        int skin = 0xFF56717D;
        int pants = 0xFF4F6875;
        context.fill(x + 22, y + 18, x + 38, y + 42, skin);
        context.fill(x + 6, y + 20, x + 20, y + 54, skin);
        context.fill(x + 40, y + 20, x + 54, y + 54, skin);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, pants);
        context.fill(x + 38, y + 44, x + 52, y + 82, pants);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // The yellow frame surrounds the left arm at x+4 or the right arm at x+38, depending on
        // step.mainHand.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(QuiltGuiGraphicsContext context, int x, int y, int w, int h, boolean enabled) {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(QuiltGuiGraphicsContext context, EditorStep step, CyanInventoryScope scope, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Only CONTAINER gets the container layout. Every other scope falls through to the player
        // inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(QuiltGuiGraphicsContext context, EditorStep step, SlotTarget target, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // keys and modes are parallel arrays matched by index, so they must stay the same length
        // and order.
        String[] keys = {"screen.cyankeys.parameter.slot_selection.any", "screen.cyankeys.parameter.slot_selection.all", "screen.cyankeys.parameter.slot_selection.none"};
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        // Three buttons with 2 px gaps. At columnW 97, btnW is 31 and the buttons start at x, x+33
        // and x+66, with the last ending at x+97.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, tr(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> { pushUndo(); step.slotMode(target, mode); commitDraft(selectedDraft()); });
        }
        return y + 20;
    }

    private int drawSwapItemsToggle(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        // The label and the highlight both reflect the current state, and the width is capped at
        // 108 px.
        drawButton(context, toggle, tr(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> { pushUndo(); step.swapItems = !step.swapItems; commitDraft(selectedDraft()); });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        // Uses the same column split as drawContainerChoices, so the From and To mode rows line up
        // under the container lists above.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // Both rows are drawn at the same y with the same 16 px height, so this is normally
        // buttonY+20. The max keeps the result correct if the two heights ever differ.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The label shows the current column and row counts, read before any click this frame
        // changes them.
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, -1);
        int buttonY = y + 14;
        // Columns are kept within 1 to 12. Only the decrement buttons call clampTargetSlot, since
        // a smaller grid is the only change here that can leave a chosen slot past its end.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), class_2561.method_43470("-"), mouseX, mouseY, clip, () -> { pushUndo(); step.customColumns = clamp(step.customColumns - 1, 1, 12); clampTargetSlot(step); commitDraft(selectedDraft()); });
        addVisibleSmallButton(context, new Rect(x + 28, buttonY, 24, 16), class_2561.method_43470("+"), mouseX, mouseY, clip, () -> { pushUndo(); step.customColumns = clamp(step.customColumns + 1, 1, 12); commitDraft(selectedDraft()); });
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);
        int rowY = buttonY + 20;
        // Rows follow the same rule as columns: clamped to 1 to 12, with a target-slot clamp only
        // when shrinking.
        addVisibleSmallButton(context, new Rect(x, rowY, 24, 16), class_2561.method_43470("-"), mouseX, mouseY, clip, () -> { pushUndo(); step.customRows = clamp(step.customRows - 1, 1, 12); clampTargetSlot(step); commitDraft(selectedDraft()); });
        addVisibleSmallButton(context, new Rect(x + 28, rowY, 24, 16), class_2561.method_43470("+"), mouseX, mouseY, clip, () -> { pushUndo(); step.customRows = clamp(step.customRows + 1, 1, 12); commitDraft(selectedDraft()); });
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        // The two stepper rows together take 56 px below the label line.
        return rowY + 22;
    }

/*
 * Draws container screens with the game's own textures, scaled to fit a column, and marks the slot
 * numbers chosen for the current editor step. drawContainerLayout picks a layout from the
 * container kind that selectedContainer returns. Each layout draws its background, then sends
 * every slot through drawVanillaSlot or drawSlotGrid into drawSlotHighlight. That method tints
 * hovered or chosen slots and appends a SlotHitbox to slotHitboxes for each slot that overlaps the
 * clip rectangle, so the clickable areas come from drawing. Every layout method returns the y just
 * below its drawing, so callers can stack content under it.
 */
    /**
     * One grid cell produced by gridPlacements: the slot number and the pixel position of its
     * top-left corner.
     */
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

/*
 * Draws and drives a keybind editor screen, using a catalog built from QuiltCyanContainerTypes.
 * While drawing, each control paints itself and registers a Rect with an action or id in
 * uiButtons, itemHitboxes or slotHitboxes. The click handler then tests those lists against the
 * cursor, so clicks act on what the most recent draw pass registered. Every edit runs pushUndo,
 * then changes the selected EditorStep, then calls commitDraft on selectedDraft(). Scroll offsets,
 * the key-capture flag and hold timers are fields shared between the draw, click, key, release and
 * scroll handlers.
 */
/**
 * Keybind editor config screen for the Quilt platform.
 */
    /**
     * Draws the search field and a scrollable grid of 18-pixel item slots, records clickable
     * slots, and returns the y where the next control may start.
     */
    private int drawItemFilterParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            // Moves the shared search field onto this row and shows it only if the row lies
            // vertically inside the clip.
            itemSearchField.method_55444(columnW, 18, x, y);
            itemSearchField.method_1862(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        // The grid starts 26 pixels down, leaving the 18-pixel field and an 8-pixel gap, and shows
        // five rows.
        int gridTop = y + 26;
        int visibleRows = 5;
        int gridBottom = gridTop + visibleRows * 18;
        int columns = Math.max(1, columnW / 18);
        List<class_1799> stacks = filteredItems(selectedDraft().itemSearch);
        // Max scroll is total row height minus the 90-pixel view: with columnW 100 there are 5
        // columns, so 30 stacks make 6 rows, 108 - 90 = 18; 23 stacks make 5 rows and give 0.
        int maxScroll = Math.max(0, ((stacks.size() + columns - 1) / columns) * 18 - (gridBottom - gridTop));
        // Re-clamped on every draw because the scroll handler only floors itemScroll at zero.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
        context.enableScissor(x, gridTop, x + columnW, gridBottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridTop + row * 18 - itemScroll;
            // Skips slots that lie wholly outside the grid; partly visible ones are still drawn
            // and the scissor trims them.
            if (slotY + 18 < gridTop || slotY > gridBottom) {
                continue;
            }
            class_1799 stack = stacks.get(i);
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            // Selection compares the registry id string with step.itemIds, so highlighting follows
            // the step's stored ids.
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : hovered ? 0x88304F55 : 0xAA202020);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect rect = new Rect(slotX, slotY, 18, 18);
            // Only fully visible slots are clickable
            if (slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip)) {
                itemHitboxes.add(new ItemHitbox(rect, id));
            }
        }
        context.disableScissor();
        return gridBottom + 4;
    }

    /**
     * Draws the current delay with minus and plus buttons and returns y + 38, just below the
     * buttons at y + 16 with their 16-pixel height.
     */
    private int drawDelayControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(field_22793,
                tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addVisibleSmallButton(context, new Rect(x, y + 16, 24, 16), class_2561.method_43470("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            // The minus button floors the delay at zero; the plus button has no upper bound.
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 30, y + 16, 24, 16), class_2561.method_43470("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    /**
     * Draws one button per animation mode and marks the step's current mode as active.
     */
    private int drawPlayerAnimationModeParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE};
        class_2561[] labels = {class_2561.method_43470("Toggle"), class_2561.method_43470("Enable"),
                class_2561.method_43470("Disable")};
        // Three buttons share the column with 2-pixel gaps: columnW 160 gives (160 - 4) / 3 = 52
        // each, and no button gets narrower than 42.
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            // Copied into a local so each lambda captures its own mode.
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            // The action is registered only when the button meets the clip, so a button scrolled
            // out of view cannot be clicked.
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then places the shared text field 14 pixels lower;
     * returns 24 below the field, its 18-pixel height plus 6.
     */
    private int drawTextParameter(QuiltGuiGraphicsContext context, EditorStep step, CyanKeyActionParameter parameter,
            int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(field_22793, tr(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.method_55444(columnW, 18, x, y);
            actionTextField.method_1862(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // In capture mode any mouse button becomes the binding, named from its button number, and
        // the capture ends.
        if (isCapturingKey) {
            this.assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.comp_4800().comp_4801()));
            this.isCapturingKey = false;
            // Rebuilds the screen so the new binding is shown.
            this.method_25426();
            return true;
        }
        // Only button 0 reaches the hitbox lists; every other button goes straight to the
        // superclass.
        if (click.comp_4800().comp_4801() == 0) {
            // Item slots are tested first, then container slots, then buttons, and the first hit
            // consumes the click.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    EditorStep step = selectedDraft().selectedStep();
                    // With no selected step the click is still consumed, but nothing changes.
                    if (step != null) {
                        pushUndo();
                        // Whether shift is held is passed to the toggle along with the id.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Iterates over a copy, so the loop still works if the action changes uiButtons, for
            // example by rebuilding the screen.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    button.action.run();
                    return true;
                }
            }
            // Only stores the press time; the release handler resets it to -1.
            if (anvilEggRect != null && anvilEggRect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        if (isCapturingKey) {
            // Escape cancels key capture
            if (keyInput.comp_4795() == 256) {
                isCapturingKey = false;
                method_25426();
                return true;
            }
            // Any other key becomes the binding, named by keyboardCodeName.
            this.assignKeyToSelectedBinding(CyanKeyInput.keyboard(this.keyboardCodeName(keyInput.comp_4795())));
            isCapturingKey = false;
            method_25426();
            return true;
        }
        // Ctrl+Z undoes, Ctrl+Y redoes
        boolean control = (keyInput.comp_4797() & 2) != 0;
        if (control && keyInput.comp_4795() == 90) {
            undo();
            return true;
        }
        if (control && keyInput.comp_4795() == 89) {
            redo();
            return true;
        }
        return super.method_25404(keyInput);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends every press-and-hold in progress, whichever button was released.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.method_25406(click);
    }

    private boolean isShiftDown() {
        // With no client instance, shift counts as up.
        if (field_22787 == null) {
            return false;
        }
        // Left or right shift
        return class_3675.method_15987(field_22787.method_22683(), 340)
                || class_3675.method_15987(field_22787.method_22683(), 344);
    }

    /**
     * Sends the wheel to the first region under the cursor, in order: keybind list, item grid,
     * container list, parameter column, trigger column; anything else scrolls the action list.
     * Always returns true.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftW = this.leftPanelWidth();
        int leftBottom = this.contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            // A wheel step of 1.0 moves the list up by 18 pixels, floored at zero.
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Counts whole entries: with 10 container types the cap is 10 - 6 = 4 rows.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible parameter height is the column height minus 28 pixels; content of 300 in
            // a 200-pixel view allows 100 of scroll.
            int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    /**
     * Draws a button over the given rect; the action is registered only if it meets the clip.
     */
    private void addVisibleSmallButton(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, int mouseX,
            int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Draws a 12 by 12 row control; the danger flag gives the hover colour its red tint.
     */
    private void addRowControlButton(QuiltGuiGraphicsContext context, int x, int y, class_2561 label, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(QuiltGuiGraphicsContext context, int x, int y, class_2960 icon,
            boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * Fills the rect with a hover-dependent colour, borders it with an accent when active, and
     * centres the label. For h = 16, the text top is y + 5.
     */
    private void drawButton(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawCenteredTextWithShadow(field_22793, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    /**
     * Same frame as drawButton, but the label is left-aligned 6 pixels in and cut to fit w - 12.
     */
    private void drawButtonLeft(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawTextWithShadow(field_22793, class_2561.method_43470(truncate(label.getString(), rect.w - 12)),
                rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    /**
     * Draws a text glyph chosen from the icon's path instead of a texture; danger also tints the
     * glyph.
     */
    private void drawIconButton(QuiltGuiGraphicsContext context, Rect rect, class_2960 icon, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawCenteredTextWithShadow(field_22793, class_2561.method_43470(iconLabel(icon)),
                rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, danger ? 0xFFFFCACA : 0xFFFFFFFF);
    }

    /**
     * Draws only the frame and fill, for callers that draw their own content inside.
     */
    private void drawButtonShell(QuiltGuiGraphicsContext context, Rect rect, boolean active, boolean danger,
            int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    /**
     * Matches the end of the path, so "arrow_up.png" gives "^"; any path without a listed suffix
     * gives "X".
     */
    private String iconLabel(class_2960 icon) {
        String path = icon.method_12832();
        if (path.endsWith("up.png")) {
            return "^";
        }
        if (path.endsWith("down.png")) {
            return "v";
        }
        if (path.endsWith("on.png")) {
            return "I";
        }
        if (path.endsWith("off.png")) {
            return "O";
        }
        return "X";
    }

    /**
     * Draws only the keybinds tab title, 12 pixels in from the given corner.
     */
    private void drawUnavailableTab(QuiltGuiGraphicsContext context, int x, int y) {
        context.drawTextWithShadow(field_22793, tr("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(QuiltGuiGraphicsContext context, class_2561 text, int x, int y) {
        context.drawTextWithShadow(field_22793, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(QuiltGuiGraphicsContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
        drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
    }

    private void drawListFrame(QuiltGuiGraphicsContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        drawBorder(context, x, y, panelWidth, panelHeight, 0xAA222222);
    }

    /**
     * Draws four 1-pixel strips on the rectangle's inner edge, so the border adds nothing to the
     * given size; the corners are painted twice.
     */
    private void drawBorder(QuiltGuiGraphicsContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    /**
     * Maps progress from 0 to 1 onto a stage index: with 10 stages, 0.55 gives floor(5.5) = 5; at
     * 1.0 the index is clamped to the last stage.
     */
    private void drawBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F,
                rect.w, rect.h, 16, 16, 16, 16);
    }

    /**
     * Repeats square tiles as tall as the rect along its width; w 50 and h 12 give tiles at
     * offsets 0, 12, 24, 36 and a last one 2 pixels wide at 48.
     */
    private void drawTiledBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        for (int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH) {
            int tileW = Math.min(tileH, rect.x + rect.w - tileX);
            context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F,
                    tileW, tileH, 16, 16, 16, 16);
        }
    }

    /**
     * Draws one square centred in the rect: 30 by 18 gives an 18-pixel square moved 6 pixels to
     * the right.
     */
    private void drawScaledBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int side = Math.min(rect.w, rect.h);
        int offsetX = rect.x + (rect.w - side) / 2;
        int offsetY = rect.y + (rect.h - side) / 2;
        context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], offsetX, offsetY, 0.0F, 0.0F,
                side, side, 16, 16, 16, 16);
    }

    /**
     * Covers a 32-pixel-high strip across the full screen width with rotated 32-pixel tiles; the
     * outer loop runs once.
     */
    private void renderTiledBar(QuiltGuiGraphicsContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < field_22789; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Darkens the bar's top and bottom edge lines and adds an accent line on the side next to the
     * content: just inside the bottom edge for the top bar, just inside the top edge for the
     * bottom bar.
     */
    private void drawBarOutline(QuiltGuiGraphicsContext context, int y, boolean top) {
        context.fill(0, y, field_22789, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, field_22789, y + 32, 0x88000000);
        int accentY = top ? (y + 32 - 2) : (y + 1);
        context.fill(0, accentY, field_22789, accentY + 1, 0x668AD9DF);
    }

    private void drawOrientedTile(QuiltGuiGraphicsContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        // The quarter-turn count comes from orientationForTile, based on the tile's position.
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        // Rotate the tile about its centre in quarter turns
        matrices.translate(x + 16.0f, y + 16.0f);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        // After this, local 0,0 is the tile's top-left corner again, so the 32-pixel texture fills
        // the tile while rotated about its centre.
        matrices.translate(-16.0f, -16.0f);
        // The 16 by 16 texture region is drawn stretched to 32 by 32.
        context.drawTexture(class_10799.field_56883, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F,
                32, 32, 16, 16, 16, 16);
        // Popping restores the shared matrix stack, so later drawing does not pick up the
        // rotation.
        matrices.popMatrix();
    }

/*
 * Edits the mod's list of key bindings and the macro steps behind each one, inside a screen that
 * extends class_437. Every change goes through setSettings, which hands a new CyanKeysSettings to
 * the mod and saves it right away. Before each user edit, pushUndo stores the current settings, so
 * undo and redo can move between whole snapshots. The steps of each binding are edited in
 * EditorDraft objects cached by binding id, and commitDraft turns them back into macro actions on
 * the selected binding. Deleting works by holding a button: beginDelete starts a timer, and
 * updateDeleteHold must be polled until a full second has passed.
 */
/**
 * All edits read the current bindings from mod.settings() and write a changed copy back, so the
 * screen holds no separate copy of the binding list, only the drafts, the history and the
 * selection.
 */
    // Picks a stable pseudo-random orientation (0-3) for the 32x32 tile containing the point.
    private int orientationForTile(int x, int y) {
        // Integer division puts every point of the same 32-pixel square into one tile, for example
        // (70, 10) and (95, 31) both land in tile (2, 0), so they get the same orientation.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1f1f1f1f ^ tileY * 0x5f356495 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        // Keeps the low two bits, so the result is always 0, 1, 2 or 3.
        return hash & 3;
    }

    /**
     * Only starts the timer; nothing is deleted until updateDeleteHold sees that a full second has
     * passed since this call.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    // Performs the pending delete once the button has been held for the full duration.
    private void updateDeleteHold() {
        // The check is written as not below 1.0 and deleteProgress caps at 1.0, so this passes
        // exactly when the hold has lasted at least 1000 ms.
        if (deleteHoldTarget != DeleteTarget.NONE && deleteHoldIndex >= 0 && !(deleteProgress() < 1.0)) {
            // The snapshot is taken before the delete, so a single undo brings back the removed
            // keybind or step.
            pushUndo();
            if (deleteHoldTarget == DeleteTarget.KEYBIND) {
                deleteBinding(deleteHoldIndex);
            } else if (deleteHoldTarget == DeleteTarget.STEP) {
                deleteStep(deleteHoldIndex);
            }
            // Clearing the target right away stops the same delete from running again on the next
            // poll.
            deleteHoldTarget = DeleteTarget.NONE;
            deleteHoldIndex = -1;
            method_25426();
        }
    }

    /**
     * Gives the hold's progress from 0 to 1, for example 0.25 after 250 ms of holding and 1.0 from
     * 1000 ms on; with no pending delete it gives 0.
     */
    private double deleteProgress() {
        if (deleteHoldTarget != DeleteTarget.NONE && deleteHoldIndex >= 0) {
            return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
        }
        return 0.0;
    }

    /**
     * Works like the delete hold: after one second the flag flips and the timer is cleared, so a
     * longer hold does not flip it back.
     */
    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0;
        if (progress >= 1.0) {
            anvilEggUnlocked = !anvilEggUnlocked;
            anvilEggHoldStart = -1L;
        }
    }

    /**
     * The version for single user actions; helpers that make several changes or push their own
     * undo entry call replaceBindingWithoutUndo instead.
     */
    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        method_25426();
    }

    /**
     * Copies the list, swaps one entry and saves it; an index out of range is ignored and nothing
     * is saved.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index >= 0 && index < bindings.size()) {
            bindings.set(index, binding);
            setSettings(mod.settings().withBindings(bindings));
        }
    }

    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        // A null or blank title becomes "Unnamed Keybind", so a cleared name field still leaves
        // the binding with a title.
        String normalizedTitle = title != null && !title.isBlank() ? title : "Unnamed Keybind";
        // Typing the same title again does nothing, so it neither saves nor uses up the single
        // undo entry.
        if (binding != null && !binding.title().equals(normalizedTitle)) {
            // Only one undo entry per name-editing session.
            if (!nameEditUndoPushed) {
                pushUndo();
                nameEditUndoPushed = true;
            }
            // The macro keeps its own id and actions and gets the new title, so the binding and
            // its macro show the same name.
            CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
            replaceBindingWithoutUndo(selectedBindingIndex,
                    new CyanMacroBinding(binding.id(), normalizedTitle, binding.key(), binding.triggerKind(),
                    binding.repeatCount(), macro, binding.enabled()));
        }
    }

    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // For example index 2 and direction -1 give target 1; removing and then inserting swaps
        // two neighbours, and a move past either end is ignored.
        int target = index + direction;
        if (index >= 0 && target >= 0 && index < bindings.size() && target < bindings.size()) {
            pushUndo();
            CyanMacroBinding binding = bindings.remove(index);
            bindings.add(target, binding);
            setSettings(mod.settings().withBindings(bindings));
            // The selection follows the moved binding, so pressing again keeps moving the same
            // entry.
            selectedBindingIndex = target;
            method_25426();
        }
    }

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index >= 0 && index < bindings.size()) {
            // The draft is dropped by id before the binding is removed, so a later binding with
            // the same id starts from a fresh draft.
            drafts.remove(bindings.get(index).id());
            bindings.remove(index);
            setSettings(mod.settings().withBindings(bindings));
            // For example, deleting the last of three bindings while it is selected moves the
            // selection from 2 to 1; when the list becomes empty, the max with 0 keeps the index
            // at 0 instead of -1.
            selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
        }
    }

    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        // Same bounds rule as moveBinding, but applied to the step list of the given draft.
        if (index >= 0 && target >= 0 && index < draft.steps.size() && target < draft.steps.size()) {
            pushUndo();
            EditorStep step = draft.steps.remove(index);
            draft.steps.add(target, step);
            // The moved step stays selected at its new position before the draft is written back
            // to the binding.
            draft.selectedStepIndex = target;
            commitDraft(draft);
            method_25426();
        }
    }

    private void removeStep(EditorDraft draft, int index) {
        // The index is checked against the given draft, while deleteStep then works on the draft
        // of the selected binding.
        if (index >= 0 && index < draft.steps.size()) {
            pushUndo();
            deleteStep(index);
            method_25426();
        }
    }

    private void deleteStep(int index) {
        EditorDraft draft = selectedDraft();
        if (draft != null && index >= 0 && index < draft.steps.size()) {
            draft.steps.remove(index);
            // Pulls the selection back onto the list, for example from 4 to 3 when the fifth step
            // is removed; when the last step is removed it becomes -1.
            draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
            commitDraft(draft);
        }
    }

    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        // Writes the clamped index back, so callers that use selectedBindingIndex after this point
        // get a valid position.
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        // Returns null only when there are no bindings; otherwise it makes the draft if needed.
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // The draft is built from the binding only the first time; after that the cached draft is
        // returned even if the binding has changed, which is why undo and redo clear the cache.
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // Starts from the list size plus one and counts up until the id is unused, for example
        // with two bindings it tries "custom_3" and then "custom_4" if "custom_3" already exists.
        int index = bindings.size() + 1;
        String id;
        for (id = "custom_" + index; containsBindingId(bindings, id); id = "custom_" + index) {
            index++;
        }
        // The title uses the same number as the id, so "custom_4" is titled "New Keybind 4".
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        // A new binding has no key yet, the "click" trigger, a repeat count of 1, an empty macro,
        // and starts enabled.
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        // Taken after the id is chosen but before the binding is added, so undo returns to the
        // list without it.
        pushUndo();
        nameEditUndoPushed = false;
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        // Selects the binding just added at the end of the list and creates its draft at once.
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        // Every key assignment gets its own undo entry, even if the key is the same as before.
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex,
                new CyanMacroBinding(binding.id(), binding.title(), newKey, binding.triggerKind(),
                binding.repeatCount(), binding.macro(), binding.enabled()));
    }

    // Maps a GLFW key code to its Minecraft translation key.
    private String keyboardCodeName(int glfwKey) {
        String name = switch (glfwKey) {
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_F1 -> "key.keyboard.f1";
            case GLFW.GLFW_KEY_F2 -> "key.keyboard.f2";
            case GLFW.GLFW_KEY_F3 -> "key.keyboard.f3";
            case GLFW.GLFW_KEY_F4 -> "key.keyboard.f4";
            case GLFW.GLFW_KEY_F5 -> "key.keyboard.f5";
            case GLFW.GLFW_KEY_F6 -> "key.keyboard.f6";
            case GLFW.GLFW_KEY_F7 -> "key.keyboard.f7";
            case GLFW.GLFW_KEY_F8 -> "key.keyboard.f8";
            case GLFW.GLFW_KEY_F9 -> "key.keyboard.f9";
            case GLFW.GLFW_KEY_F10 -> "key.keyboard.f10";
            case GLFW.GLFW_KEY_F11 -> "key.keyboard.f11";
            case GLFW.GLFW_KEY_F12 -> "key.keyboard.f12";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
            // Letters and digits are built from their codes, for example 75 gives "key.keyboard.k"
            // and 53 gives "key.keyboard.5"; any other unlisted code is added as a number, such as
            // "key.keyboard.330".
            default -> glfwKey >= 65 && glfwKey <= 90 ? "key.keyboard." + (char) (97 + (glfwKey - 65))
                    : glfwKey >= 48 && glfwKey <= 57 ? "key.keyboard." + (char) (48 + (glfwKey - 48))
                    : "key.keyboard." + glfwKey;
        };
        return name;
    }

    /**
     * Always writes to the selected binding, so the draft passed in must belong to that binding.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding != null && draft != null) {
            // Steps that toMacroAction cannot turn into an action produce an empty Optional and
            // are left out of the saved macro, but they stay in the draft.
            List<CyanMacroAction> actions = draft.steps.stream().map(step -> step.toMacroAction(catalog))
                    .flatMap(Optional::stream).toList();
            CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
            // A trigger index outside the catalog's list keeps the binding's current trigger
            // instead of failing.
            String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()
                    ? catalog.triggerTypes().get(draft.triggerIndex).id()
                    : binding.triggerKind();
            replaceBindingWithoutUndo(selectedBindingIndex,
                    new CyanMacroBinding(binding.id(), binding.title(), binding.key(), triggerKind, draft.repeatCount,
                    macro, binding.enabled()));
        }
    }

    // Keeps at most 64 undo entries; any new edit invalidates the redo history.
    private void pushUndo() {
        // Stores the current settings object itself as the snapshot; when a 65th entry is added,
        // the oldest one is removed.
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current state goes onto the redo stack first, so redo can bring it back.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        // Cached drafts describe the settings being replaced, so they are dropped and rebuilt from
        // the restored bindings when next used.
        drafts.clear();
        // For example, going back to a list of two bindings while index 4 is selected moves the
        // selection to 1.
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        method_25426();
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        // Pushes onto the undo stack directly instead of calling pushUndo, so the rest of the redo
        // stack is kept and the 64-entry limit is not checked here.
        undoStack.add(mod.settings());
        CyanKeysSettings next = redoStack.remove(redoStack.size() - 1);
        setSettings(next);
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        method_25426();
    }

    /**
     * Every edit, undo and redo is saved straight away through the Fabric form of the store (the
     * same config directory under Quilt), not only when the screen closes.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    private List<class_1799> filteredItems(String query) {
        // A null query counts as empty; the query is lowercased and trimmed, and an empty query
        // keeps every item.
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<class_1799> stacks = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = item.method_7854();
            // Skips items whose stack returns true from method_7960, so they never appear in the
            // list.
            if (stack.method_7960()) {
                continue;
            }
            String id = class_7923.field_41178.method_10221(item).toString();
            // A plain substring match on the lowercased id text, for example "ston" keeps any id
            // that contains "ston".
            if (!normalized.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(normalized)) {
                continue;
            }
            stacks.add(stack);
        }
        return stacks;
    }

    private Optional<class_1799> selectedItemStack(String itemId) {
        // Returns empty for a null or blank id, for text that method_12829 cannot parse, for an id
        // that is not registered, and for a stack that returns true from method_7960.
        if (itemId != null && !itemId.isBlank()) {
            class_2960 id = class_2960.method_12829(itemId);
            if (id != null && class_7923.field_41178.method_10235().contains(id)) {
                class_1799 stack = class_7923.field_41178.method_63535(id).method_7854();
                return stack.method_7960() ? Optional.empty() : Optional.of(stack);
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    private void drawMiniItem(QuiltGuiGraphicsContext context, Optional<class_1799> stack, int x, int y) {
        // Draws an 18-pixel box with a border and puts the item 1 pixel in from its top-left
        // corner.
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The index is clamped to the catalog's range, so an old or too large container index
        // falls back to the first or last entry.
        return catalog.containerTypes()
                .get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        // Callers that don't name a side get the TARGET container.
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private class_2561 containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        if (type.configurable()) {
            // A configurable container shows its size instead of a name, for example "9x3" for 9
            // columns and 3 rows.
            return class_2561.method_43470(step.customColumns + "x" + step.customRows);
        }
        return tr(type.translationKey());
    }

    private class_2561 slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? containerButtonLabel(selectedContainer(step, target), step)
                : tr("screen.cyankeys.container.player_inventory");
    }

    private CyanInventoryScope sourceScope(EditorStep step) {
        // For steps that are not transfers, the source is always the player inventory and the
        // target is always a container.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        // A transfer side counts as the player inventory only when the chosen container has the id
        // "player_inventory".
        return "player_inventory".equals(selectedContainer(step, target).id()) ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        // Checks the action index against the catalog first, so a stale index means the step is
        // not a transfer instead of throwing.
        return step.actionIndex >= 0 && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            // For example, 9 custom columns by 3 custom rows give 27 slots.
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    // The player inventory exposes 46 slots (hotbar, main, armor, offhand, crafting).
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    private void clampTargetSlot(EditorStep step) {
        // Removes selected slots that no longer exist after a scope or container change, for
        // example switching from 27 slots to 9 drops slots 9 to 26.
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        // The single-slot fields copy the first remaining selection, or -1 when nothing is left.
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        // Changes the list that is passed in, keeping only slots from 0 up to slotCount minus 1.
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    private String sourceLocationName(int slot) {
        // Splits the 46 player slots into ranges: 0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand,
        // 41-45 crafting; any other number falls back to "player".
        if (slot >= 0 && slot <= 8) {
            return "hotbar";
        }
        if (slot >= 9 && slot <= 35) {
            return "main inventory";
        }
        if (slot >= 36 && slot <= 39) {
            return "armor";
        }
        if (slot == 40) {
            return "offhand";
        }
        if (slot >= 41 && slot <= 45) {
            return "crafting";
        }
        return "player";
    }

    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        // A region is named only when exactly one player slot is chosen; no slots or several slots
        // give "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString() + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode != CyanSlotSelectionMode.NONE && !slots.isEmpty()) {
            // Hotbar slots are joined by joinHotbarSlots and all other slot lists by joinSlots.
            String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
            return switch (mode) {
                case ALL -> "All " + joined;
                // A single ANY slot shows only the slot text, while several show "Any of" before
                // the list.
                case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
                // The guard above already rules out NONE, but the switch expression still needs
                // this case to cover every mode.
                case NONE -> "Any";
            };
        }
        return "Any";
    }

    private String playerOptionsSummary(EditorStep step) {
        // Counts the seven layer flags, so a step with only the cape and hat shown gives "2/7 skin
        // layers, right main hand".
        int enabledLayers = 0;
        enabledLayers += step.skinCape ? 1 : 0;
        enabledLayers += step.skinJacket ? 1 : 0;
        enabledLayers += step.skinLeftSleeve ? 1 : 0;
        enabledLayers += step.skinRightSleeve ? 1 : 0;
        enabledLayers += step.skinLeftPants ? 1 : 0;
        enabledLayers += step.skinRightPants ? 1 : 0;
        enabledLayers += step.skinHat ? 1 : 0;
        // Any hand value other than LEFT is shown as "right".
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    private String animationModeSummary(EditorStep step) {
        // Gives a display word for each of the three animation modes.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

/*
 * Holds the macro keybind configuration screen's data model and layout arithmetic: it turns a
 * stored CyanMacroBinding into an editable EditorDraft and computes the pixel geometry of the
 * panels, step rows and wrapped text. EditorDraft.fromBinding maps each macro action to an index
 * in this screen's catalog and fills an EditorStep, so drafts and catalog must stay paired. The
 * layout helpers form a chain: leftPanelWidth feeds contentX, which feeds contentWidth, the
 * trigger and steps column widths and every column x position, all recomputed on each call from
 * field_22789, field_22790 and the current binding titles. Rect and its hit-test helpers back
 * click detection and clipping of rows against visible areas.
 */
    /**
     * Pixel layout constants: the header height is also the content top, and the footer height
     * plus PANEL_GAP is taken off the bottom in contentBottomY.
     */
    private static final int PANEL_HEADER_HEIGHT = 42;
    private static final int PANEL_FOOTER_HEIGHT = 32;
    private static final int PANEL_GAP = 10;
    private static final int PARAMETER_PANEL_PADDING = 12;
    private static final int CONTENT_PANEL_GAP = 12;
    private static final int PANEL_BUTTON_GAP = 10;
    /**
     * Eleven pixels is the same per-line height that drawWrappedText and wrappedTextHeight advance
     * by, so the fallback equals exactly one text line.
     */
    private static final int PARAMETER_VALUE_FALLBACK_HEIGHT = 11;
    /**
     * Slot grids are spaced by this size with no gap, so a 9-column row spans 162 pixels.
     */
    private static final int SLOT_BUTTON_SIZE = 18;

    /**
     * Mutable editor state for one binding; -1 in triggerIndex or selectedStepIndex means no entry
     * is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // A single-slot move is shown as a transfer with slotReferenceMode 1 and one
                // source and one target slot, falling back to the transfer_item_slot action when
                // no transfer action exists.
                if (action instanceof CyanMoveStackAction move) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // The container index is taken straight from scope, 0 for PLAYER and 1
                        // otherwise, without checking the catalog's container list.
                        step.sourceContainerIndex = move.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.targetContainerIndex = move.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.setSourceSlots(List.of(move.from().index()), CyanSlotSelectionMode.ANY);
                        step.setTargetSlots(List.of(move.to().index()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanTransferAction transfer) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = transfer.mode();
                        step.setItemIds(transfer.itemIds());
                        step.setSourceSlots(transfer.sourceSlots(), transfer.sourceSlotMode());
                        step.setTargetSlots(transfer.targetSlots(), transfer.targetSlotMode());
                        step.swapItems = transfer.swapItems();
                        // The stored container type id wins when the catalog knows it; otherwise
                        // the scope-derived 0 or 1 is used, clamped into the list.
                        step.sourceContainerIndex = indexOfContainer(catalog, transfer.fromContainerTypeId(),
                                transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                        step.targetContainerIndex = indexOfContainer(catalog, transfer.toContainerTypeId(),
                                transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                    }
                } else if (action instanceof CyanDropAction drop) {
                    int actionIndex = indexOfAction(catalog, "drop");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = drop.mode();
                        step.setItemIds(drop.itemIds());
                        step.setSourceSlots(drop.sourceSlots(), drop.sourceSlotMode());
                    }
                } else if (action instanceof CyanRunCommandAction command) {
                    int actionIndex = indexOfAction(catalog, "run_command");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.textValue = command.command();
                    }
                } else if (action instanceof CyanSendChatAction chat) {
                    int actionIndex = indexOfAction(catalog, "send_chat");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.textValue = chat.message();
                    }
                } else if (action instanceof CyanDelayAction delay) {
                    int actionIndex = indexOfAction(catalog, "delay_ticks");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.delayTicks = delay.ticks();
                    }
                } else if (action instanceof CyanPlayerOptionsAction playerOptions) {
                    int actionIndex = indexOfAction(catalog, "player_options");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.applyPlayerOptions(playerOptions.options());
                    }
                } else if (action instanceof CyanSwingHandAction swing) {
                    // The hand picks between two separate catalog actions, so the step itself
                    // carries no hand field.
                    int actionIndex = indexOfAction(catalog, swing.hand() == CyanPlayerHand.OFF
                            ? "swing_off_hand" : "swing_main_hand");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                    }
                } else if (action instanceof CyanSelectHotbarSlotAction selectHotbarSlot) {
                    int actionIndex = indexOfAction(catalog, "select_hotbar_slot");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        // The single slot is wrapped in a one-element list with ANY mode, matching
                        // how multi-slot selections are stored.
                        step.setHotbarSlots(List.of(selectHotbarSlot.slot()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanPlayerAnimationAction animation) {
                    // The catalog id for an animation comes from EditorStep.actionIdForAnimation,
                    // so an animation with no matching catalog action yields -1 and no step.
                    int actionIndex = indexOfAction(catalog, EditorStep.actionIdForAnimation(animation.animation()));
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.animationMode = animation.mode();
                    }
                }
                // Actions of an unhandled type, or whose action id is missing from the catalog,
                // produce no step, so the draft can hold fewer steps than the macro has actions.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // An unknown trigger id falls back to the first trigger only when at least one step
            // was recovered; an empty draft keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            // The first recovered step starts selected so the editor opens with a step's details
            // showing.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null both for -1 and for an index left out of range after steps shrink, so
         * callers must handle null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search returning the first action whose id matches exactly, or -1 when none does.
         */
        private static int indexOfAction(CyanKeybindEditorCatalog catalog, String id) {
            for (int i = 0; i < catalog.actionTypes().size(); i++) {
                if (catalog.actionTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        private static int indexOfTrigger(CyanKeybindEditorCatalog catalog, String id) {
            for (int i = 0; i < catalog.triggerTypes().size(); i++) {
                if (catalog.triggerTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Clamps the fallback into the list whenever the id is blank or unknown; with a single
         * container type, fallback 1 becomes 0.
         */
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
            if (id == null || id.isBlank()) {
                return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
            }
            for (int i = 0; i < catalog.containerTypes().size(); i++) {
                if (catalog.containerTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
        }
    }
    // Hotbar slots are shown one-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // For example, stored slots [0, 8] come out as "1, 9".
        List<Integer> displaySlots = new java.util.ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", " and no trailing separator; an empty list yields an empty string.
     */
    private static String joinSlots(List<Integer> slots) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < slots.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(slots.get(i));
        }
        return builder.toString();
    }

    /**
     * Scale is the column-to-texture width ratio held between 0.55 and 1: 120 over 176 gives about
     * 0.68, while 80 over 176 is raised to 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / textureW));
    }

    /**
     * Slots are numbered row-major: with 9 columns, row 1 column 2 is slot 11 at startX + 36,
     * startY + 18.
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new java.util.ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column,
                        startX + column * SLOT_BUTTON_SIZE,
                        startY + row * SLOT_BUTTON_SIZE));
            }
        }
        return placements;
    }

    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums each row at stepsColumnWidth() - 8, so a selected row's wrapped summary is counted at
     * that width.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        // Unselected rows have a fixed height of 27 + 12 = 39 pixels regardless of content.
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        // A selected row grows to fit its summary below a 32-pixel top: an 11-pixel summary gives
        // 43, while anything under 7 pixels keeps the 39 minimum.
        return Math.max(
                rowControlStackHeight() + 12,
                32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW))
        );
    }

    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        // An action with no parameters still reserves one text line.
        if (actionType.parameters().isEmpty()) {
            return PARAMETER_VALUE_FALLBACK_HEIGHT;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters add nothing, so the height depends on the step's current settings,
            // not only on its action type.
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // Mode-style parameters add no summary line of their own.
                case SLOT_REFERENCE_MODE -> 0;
                case SWAP_ITEMS -> 0;
                case SLOT_SELECTION_MODE -> 0;
                case TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    int itemHeight = 0;
                    // An empty filter is counted as one "Any" row; each item row is at least 18
                    // pixels tall and wraps its text in 22 pixels less than the summary width.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(
                                tr("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                                summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.container", transferSummary(step)),
                        summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                                slotSelectionSummary(step, SlotTarget.SOURCE)),
                        summaryW);
                case TARGET_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                                slotSelectionSummary(step, SlotTarget.TARGET)),
                        summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)),
                        summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(class_2561.method_43470(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(class_2561.method_43470(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks),
                        summaryW);
                case COMMAND_TEXT -> wrappedTextHeight(class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
                case CHAT_TEXT -> wrappedTextHeight(class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Never shorter than one line, even when every visible parameter contributes 0.
        return Math.max(PARAMETER_VALUE_FALLBACK_HEIGHT, height);
    }

    /**
     * Subtracts the 18-pixel number box, 27 pixels of controls and 18 more pixels, with a 40-pixel
     * floor: a 170-pixel column leaves 107.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return PANEL_HEADER_HEIGHT;
    }

    private int contentBottomY() {
        return field_22790 - PANEL_FOOTER_HEIGHT - PANEL_GAP;
    }

    /**
     * Widest of the tab label plus 36 and each binding title plus 73, clamped to at least 170 and
     * at most min(340, max(180, field_22789 / 3)); at field_22789 600 the cap is 200.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = field_22793.method_27525(tr("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, field_22793.method_1727(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, field_22789 / 3)));
    }

    /**
     * A 10-pixel outer margin, the left panel, then the gap between panels.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + CONTENT_PANEL_GAP;
    }

    private int contentWidth() {
        return field_22789 - contentX() - 10;
    }

    /**
     * Wide enough for the trigger heading and every trigger label, capped at a third of the
     * available width; since clamp applies the minimum last, the result is never below 96 even
     * when available / 3 is only 40.
     */
    private int triggerColumnWidth() {
        int desired = field_22793.method_27525(tr("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, field_22793.method_27525(tr(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - PARAMETER_PANEL_PADDING * 2 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Half of what remains after the trigger column, at least 170 and capped by min(310, remaining
     * - 150): remaining 400 gives 200, remaining 700 gives 310.
     */
    private int stepsColumnWidth() {
        int remaining = contentWidth() - PARAMETER_PANEL_PADDING * 2 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + PARAMETER_PANEL_PADDING;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + PANEL_BUTTON_GAP;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + PANEL_BUTTON_GAP;
    }

    /**
     * Kept at least 120 pixels wide even when that runs past the content area's right padding.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - PARAMETER_PANEL_PADDING - parameterColumnX());
    }

    /**
     * Sections start 62 pixels below the content top, and parameter lists 18 pixels lower still.
     */
    private int sectionTopY() {
        return contentTopY() + 62;
    }

    private int parameterListTop() {
        return sectionTopY() + 18;
    }

    private int editorNameX() {
        return triggerColumnX();
    }

    private int editorNameY() {
        return contentTopY() + 10;
    }

    private class_2561 enabledText() {
        return tr(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits in maxWidth; if
     * nothing fits, "..." alone is returned.
     */
    private String truncate(String value, int maxWidth) {
        if (field_22793.method_1727(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && field_22793.method_1727(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Returns the y just below the last drawn line; empty text still advances one 11-pixel line so
     * the result matches wrappedTextHeight.
     */
    private int drawWrappedText(QuiltGuiGraphicsContext context, class_2561 text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (class_5481 line : field_22793.method_1728(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(field_22793, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    /**
     * Counts at least one line and wraps at a width of at least 1, mirroring drawWrappedText so
     * measured and drawn heights agree.
     */
    private int wrappedTextHeight(class_2561 text, int maxWidth) {
        return Math.max(1, field_22793.method_1728(text, Math.max(1, maxWidth)).size()) * 11;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Strict overlap test: rectangles that only share an edge do not intersect.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical extent, true when the rectangle lies fully inside the clip's top
     * and bottom.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

/*
 * Holds the editing state of one key-action step and turns it into a macro action. A catalog built
 * from the default container types lists the action types and container types by position. Each
 * EditorStep stores positions into those lists, plus slot lists, selection modes, skin and hand
 * options, delay, text and an item filter. Slot edits go through setters and toggles that keep
 * each list free of duplicates and keep the matching single primary slot equal to the list's first
 * entry. toMacroAction reads the step's action id from the catalog and builds the matching action
 * object, or returns an empty Optional for an id it does not handle.
 */
/**
 * The catalog is built once per screen instance and passed into every EditorStep method that needs
 * it, because steps hold only indexes into its action and container lists.
 */
    /**
     * Mutable state for one step. Source slots start empty, target slots start at 8 and hotbar
     * slots at 0, the target container starts at index 1, and every skin part starts shown.
     */
    private static final class EditorStep {
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Starts at the second container type in the catalog. containerTypeId clamps it back to 0
         * when the catalog has only one.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Mirrors the first entry of targetSlots. Every slot setter and toggle rewrites it from
         * the list, with -1 when the list is empty.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        private CyanSlotSelectionMode sourceSlotMode = CyanSlotSelectionMode.ANY;
        private CyanSlotSelectionMode targetSlotMode = CyanSlotSelectionMode.ANY;
        private CyanSlotSelectionMode hotbarSlotMode = CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        private boolean skinCape = true;
        private boolean skinJacket = true;
        private boolean skinLeftSleeve = true;
        private boolean skinRightSleeve = true;
        private boolean skinLeftPants = true;
        private boolean skinRightPants = true;
        private boolean skinHat = true;
        private CyanPlayerMainHand mainHand = CyanPlayerMainHand.RIGHT;
        private CyanPlayerAnimationMode animationMode = CyanPlayerAnimationMode.TOGGLE;
        private int customColumns = 9;
        private int customRows = 3;
        private int delayTicks = 1;
        /**
         * For transfer and drop, isParameterVisible shows the item filter when this is 0 and the
         * source slot picker when it is 1. The value is also passed straight into the transfer and
         * drop actions.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id. A missing key counts as expanded, so the map only needs entries
         * for parameters the user has toggled.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * Only the action index is set; every other field keeps the defaults above.
         */
        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * Indexes catalog.actionTypes() directly, so actionIndex must be in range or List.get
         * throws IndexOutOfBoundsException. The next three queries have the same precondition.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesDelayTicks();
        }

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(this.actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return this.expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // The first toggle of a parameter stores false, because the read before the put
            // defaults to true.
            this.expandedParameters.put(parameter.id(), !this.isParameterExpanded(parameter));
        }

        /**
         * Rebuilds the filter from scratch: null gives an empty list, and null, blank or repeated
         * ids are skipped, with first-seen order kept. For example ["a", " ", "a", "b"] becomes
         * ["a", "b"].
         */
        void setItemIds(List<String> ids) {
            this.itemIds.clear();
            if (ids == null) {
                return;
            }
            for (String id : ids) {
                if (id != null && !id.isBlank() && !this.itemIds.contains(id)) {
                    this.itemIds.add(id);
                }
            }
        }

        /**
         * A present id is always removed, whatever addToSelection says. An absent id replaces the
         * whole selection in single mode or is appended in multi mode. For example, from [a, b],
         * toggling c with false gives [c], and toggling a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection) {
            if (this.itemIds.remove(itemId)) {
                return;
            }
            if (!addToSelection) {
                this.itemIds.clear();
            }
            this.itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target) {
            return target == SlotTarget.SOURCE ? this.sourceContainerIndex : this.targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                this.sourceContainerIndex = index;
            } else {
                this.targetContainerIndex = index;
            }
        }

        /**
         * A null mode becomes ANY. The mode is stored even when the list ends up empty, though
         * slotMode still reports NONE in that case. An empty list sets the primary source slot to
         * -1.
         */
        void setSourceSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.sourceSlots, slots);
            this.sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            this.sourceSlot = primarySlot(this.sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.targetSlots, slots);
            this.targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            this.targetSlot = primarySlot(this.targetSlots, -1);
        }

        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.hotbarSlots, slots);
            this.hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            // Unlike source and target, the hotbar primary slot falls back to 0, never -1, so
            // select_hotbar_slot always gets a non-negative slot.
            this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
        }

        /**
         * After the list changes, the mode is reset to NONE if the list is now empty, or to ANY
         * otherwise. This replaces any other mode chosen earlier. For example, target [8] toggled
         * at 8 becomes [] with mode NONE and targetSlot -1.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> {
                    toggleSlot(this.sourceSlots, slot, addToSelection);
                    this.sourceSlotMode = this.sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.sourceSlot = primarySlot(this.sourceSlots, -1);
                }
                case TARGET -> {
                    toggleSlot(this.targetSlots, slot, addToSelection);
                    this.targetSlotMode = this.targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.targetSlot = primarySlot(this.targetSlots, -1);
                }
                case HOTBAR -> {
                    toggleSlot(this.hotbarSlots, slot, addToSelection);
                    this.hotbarSlotMode = this.hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> this.sourceSlots;
                case TARGET -> this.targetSlots;
                case HOTBAR -> this.hotbarSlots;
            };
        }

        /**
         * An empty list always reads as NONE, whatever mode is stored, so callers never see a
         * selection mode with no slots.
         */
        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> this.sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.sourceSlotMode;
                case TARGET -> this.targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.targetSlotMode;
                case HOTBAR -> this.hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.hotbarSlotMode;
            };
        }

        /**
         * NONE empties the list. Any other mode on an empty list seeds it with the remembered
         * primary slot, or 0 if that is negative. A non-empty list is left as it is.
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    this.sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.sourceSlots.clear();
                        this.sourceSlot = -1;
                    } else if (this.sourceSlots.isEmpty()) {
                        // Once the source list is cleared, sourceSlot is -1, so switching back
                        // from NONE reseeds the list with slot 0, not the slot used before.
                        this.sourceSlot = this.sourceSlot >= 0 ? this.sourceSlot : 0;
                        this.sourceSlots.add(this.sourceSlot);
                    }
                }
                case TARGET -> {
                    this.targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.targetSlots.clear();
                        this.targetSlot = -1;
                    } else if (this.targetSlots.isEmpty()) {
                        this.targetSlot = this.targetSlot >= 0 ? this.targetSlot : 0;
                        this.targetSlots.add(this.targetSlot);
                    }
                }
                case HOTBAR -> {
                    this.hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.hotbarSlots.clear();
                    } else if (this.hotbarSlots.isEmpty()) {
                        this.hotbarSlots.add(this.hotbarSlot >= 0 ? this.hotbarSlot : 0);
                    }
                    // The hotbar primary slot is recomputed in every branch, so clearing the list
                    // leaves it at 0 rather than -1.
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        void swapSourceAndTargetSlots() {
            // The copy is needed because setSourceSlots clears sourceSlots before setTargetSlots
            // reads the old values. Both lists pass through setSlots again, which drops negatives
            // and duplicates.
            List<Integer> oldSourceSlots = new ArrayList<>(this.sourceSlots);
            CyanSlotSelectionMode oldSourceMode = this.sourceSlotMode;
            setSourceSlots(this.targetSlots, this.targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the catalog action id. The fixed ids are tested first, then the player
         * animation ids, then transfer_item_slot. Any other id gives an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = this.containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = this.containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source container's id is used
                // as the transfer's container type; otherwise the destination's id is used. For
                // example, moving into "player_inventory" from some other type X gives X.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = this.inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = this.inventoryScope(catalog, SlotTarget.TARGET);
                // An empty source list falls back to slot 0, but an empty target list gives -1 in
                // the destination reference.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(this.sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(this.targetSlots, -1));
                return Optional.of(new CyanTransferAction(this.slotReferenceMode, this.itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, this.sourceSlots, this.sourceSlotMode, this.targetSlots, this.targetSlotMode, this.swapItems));
            }
            if ("drop".equals(actionId)) {
                // Drop always uses the player scope and slot 0 as a fallback, and ignores both
                // container indexes.
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0));
                return Optional.of(new CyanDropAction(this.slotReferenceMode, this.itemIds, from, this.sourceSlots, this.sourceSlotMode));
            }
            if ("run_command".equals(actionId)) {
                return Optional.of(new CyanRunCommandAction(this.textValue));
            }
            if ("send_chat".equals(actionId)) {
                return Optional.of(new CyanSendChatAction(this.textValue));
            }
            if ("delay_ticks".equals(actionId)) {
                return Optional.of(new CyanDelayAction(this.delayTicks));
            }
            if ("player_options".equals(actionId)) {
                return Optional.of(new CyanPlayerOptionsAction(this.playerOptions()));
            }
            if ("swing_main_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId)) {
                // Uses the hotbar primary slot, which the setters keep at 0 or higher.
                return Optional.of(new CyanSelectHotbarSlotAction(this.hotbarSlot));
            }
            // Returns null for any id outside the five player animation ids, which lets the next
            // check run.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, this.animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both references use the player scope, and both fall back to slot 0 when their
                // list is empty.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument loads CyanPlayerOptions.defaults(). Each field maps one to one onto the
         * fields that playerOptions() reads back, so the two must change together.
         */
        private void applyPlayerOptions(CyanPlayerOptions options) {
            CyanPlayerOptions normalized = options == null ? CyanPlayerOptions.defaults() : options;
            this.skinCape = normalized.cape();
            this.skinJacket = normalized.jacket();
            this.skinLeftSleeve = normalized.leftSleeve();
            this.skinRightSleeve = normalized.rightSleeve();
            this.skinLeftPants = normalized.leftPants();
            this.skinRightPants = normalized.rightPants();
            this.skinHat = normalized.hat();
            this.mainHand = normalized.mainHand();
        }

        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(this.skinCape, this.skinJacket, this.skinLeftSleeve, this.skinRightSleeve, this.skinLeftPants, this.skinRightPants, this.skinHat, this.mainHand);
        }

        /**
         * Inverse of animationForActionId below, and the two switches must list the same id pairs.
         * As a switch expression over an enum with no default, it must cover every
         * CyanPlayerAnimation constant.
         */
        private static String actionIdForAnimation(CyanPlayerAnimation animation) {
            return switch (animation) {
                case SNEAK -> "player_sneak";
                case SPRINT -> "player_sprint";
                case CRAWL -> "player_crawl";
                case SWIM -> "player_swim";
                case FALL_FLY -> "player_fall_fly";
            };
        }

        private static CyanPlayerAnimation animationForActionId(String actionId) {
            return switch (actionId) {
                case "player_sneak" -> CyanPlayerAnimation.SNEAK;
                case "player_sprint" -> CyanPlayerAnimation.SPRINT;
                case "player_crawl" -> CyanPlayerAnimation.CRAWL;
                case "player_swim" -> CyanPlayerAnimation.SWIM;
                case "player_fall_fly" -> CyanPlayerAnimation.FALL_FLY;
                default -> null;
            };
        }

        /**
         * Clamps the stored index into the container list. With 3 types, index 5 gives 2 and index
         * -1 gives 0. The catalog needs at least one container type, or get(0) throws.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            int index = clampIndex(this.containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(this.containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        /**
         * Shows everything when the action index is out of range or the action is neither transfer
         * nor drop. For drop, the slot selection mode, target slot, direction, swap and container
         * type are hidden.
         */
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            if (this.actionIndex < 0 || this.actionIndex >= catalog.actionTypes().size()) return true;
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) return true;
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> this.slotReferenceMode == 0;
                case SOURCE_SLOT -> this.slotReferenceMode == 1;
                case SLOT_SELECTION_MODE, TARGET_SLOT, TRANSFER_DIRECTION_MODE, SWAP_ITEMS -> isTransfer;
                case CONTAINER_TYPE -> isTransfer;
                default -> true;
            };
        }

        /**
         * Clears the target list first, then copies in only non-null, non-negative, unseen slots
         * in order. For example [3, -1, 3, null, 5] gives [3, 5], and null gives an empty list.
         */
        private static void setSlots(List<Integer> target, List<Integer> slots) {
            target.clear();
            if (slots == null) {
                return;
            }
            for (Integer slot : slots) {
                if (slot != null && slot >= 0 && !target.contains(slot)) {
                    target.add(slot);
                }
            }
        }

        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection) {
            // Integer.valueOf makes this call remove(Object), which removes the slot number.
            // remove(int) would instead remove the element at that position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first element is the primary slot, so the order in which slots were added decides
         * which one the single-slot references use.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size) {
            // Keeps the index between 0 and size - 1. For example, (7, 4) gives 3, (-2, 4) gives
            // 0, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }

    }

}
