/*
 * Draws a full-screen editor for the mod's macro keybindings and applies each click to the
 * settings held by the mod. Every frame, extractRenderState empties the button and hitbox lists,
 * and the draw methods repaint the panels and register each clickable Rect again with its
 * Runnable, so clicks always match what was drawn last. Edits push an undo snapshot and then
 * replace the settings or one binding. Per-binding EditorDraft objects in drafts hold the editing
 * state. init rebuilds the text fields for the current binding and step, so code that changes the
 * selection or the tab calls init afterwards.
 */
package dev.brinonix.cyankeys.platform.neoforge262;
import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.platform.neoforge26.NeoForge26DrawContext;
import dev.brinonix.cyankeys.CyanKeysSettings;
import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.platform.InputConstants;
import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * A Screen subclass that keeps its own click targets in uiButtons instead of using vanilla button
 * widgets; only the EditBox fields are real widgets.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {

    /**
     * drawTabs loops over values(), so each constant gets a tab button; extractRenderState sends
     * every tab other than KEYBINDS to drawUnavailableTab.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Kind of row a hold-to-delete is on; NONE pairs with deleteHoldIndex -1 when no hold is
     * running.
     */
    /**
     * Says which kind of delete button is being held; NONE means no hold, and deleteHoldIndex
     * gives the row.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Half-open rectangle: contains accepts the left and top edges but not the right and bottom,
     * so Rect(10, 0, 5, 5) holds px 10 through 14 but not 15.
     */
    /**
     * The bounds are half-open, so Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10). This
     * keeps rectangles that sit side by side from sharing an edge pixel.
     */
    /**
     * contains is half-open: Rect(10, 5, 92, 20) accepts px from 10 to 101 and py from 5 to 24, so
     * two rects that touch never both claim a pixel.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: Rect(10, 10, 5, 5) contains x and y from 10 to 14, but not 15.
         */
        /**
         * The range is half-open, so a point on the right or bottom edge (x + w or y + h) falls
         * outside.
         */
        boolean contains(int px, int py) {
            // Half-open bounds: with x 10 and w 5, columns 10 through 14 hit and column 15 misses.
            // Half-open bounds: the left and top edges are inside, the right and bottom edges are
            // not. For example, Rect(10, 10, 5, 5) holds x values 10 to 14 but not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Clickable area recorded while drawing, paired with the action run on click.
     */
    /**
     * A clickable area and the action it runs; these are rebuilt from scratch on every frame.
     */
    private record UiButton(Rect rect, Runnable action) {}

    private record ItemHitbox(Rect rect, String itemId) {}

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {}

    private static final Identifier CYAN_CONCRETE_POWDER =
            Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    /**
     * Icons for the per-step move up, move down and delete controls.
     */
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/cross.png");
    private static final Identifier ICON_ON = Identifier.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/on.png");
    private static final Identifier ICON_OFF = Identifier.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/off.png");
    /**
     * The texture sizes are not stored with these identifiers; each layout passes the width and
     * height of the region it samples from its texture.
     */
    private static final Identifier INVENTORY_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final Identifier GENERIC_54_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier HOPPER_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/hopper.png");
    private static final Identifier DISPENSER_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/dispenser.png");
    private static final Identifier FURNACE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier CRAFTING_TABLE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final Identifier LOOM_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/loom.png");
    private static final Identifier CARTOGRAPHY_TABLE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/cartography_table.png");
    private static final Identifier SMITHING_TABLE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/smithing.png");
    private static final Identifier STONECUTTER_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/stonecutter.png");
    private static final Identifier GRINDSTONE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/grindstone.png");
    private static final Identifier ENCHANTING_TABLE_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/enchanting_table.png");
    private static final Identifier ANVIL_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final Identifier BEACON_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/beacon.png");
    private static final Identifier BREWING_STAND_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/brewing_stand.png");
    private static final Identifier MERCHANT_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/merchant.png");
    private static final Identifier CRAFTER_TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/crafter.png");

    /**
     * Ten breaking-stage textures, indexed 0 through 9.
     */
    private static final Identifier[] BREAKING_STAGES = {
        Identifier.withDefaultNamespace("textures/block/destroy_stage_0.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_1.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_2.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_3.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_4.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_5.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_6.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_7.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_8.png"),
        Identifier.withDefaultNamespace("textures/block/destroy_stage_9.png")
    };

    /**
     * Height of the top and bottom bars; extractRenderState tiles and darkens the rows from 0 to
     * BAR_HEIGHT and from height - BAR_HEIGHT to height.
     */
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    private static final int TILE_SIZE = 32;
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
    /**
     * The colours are ARGB ints, so the high byte is the alpha: 0x66000000 is black with alpha
     * 0x66.
     */
    private static final int PANEL_COLOR = 0x66000000;
    private static final int PANEL_STRONG_COLOR = 0x88000000;
    private static final int PANEL_HOVER_COLOR = 0x88304F55;
    private static final int LIST_COLOR = 0xAA141414;
    private static final int ROW_COLOR = 0xAA242424;
    private static final int BORDER_COLOR = 0xAA6DD6D8;
    private static final int INCOMPLETE_BORDER_COLOR = 0xAACC4444;
    private static final int INCOMPLETE_BG_COLOR = 0x88330000;
    private static final int SLOT_SIZE = 18;
    /**
     * The row icon buttons are 12 px squares with a 3 px gap, so two columns need 12 + 3 + 12 = 27
     * px, the controlsW in drawKeybindRow.
     */
    private static final int ROW_CONTROL_SIZE = 12;
    private static final int ROW_CONTROL_GAP = 3;
    private static final int COLUMN_GAP = 10;
    private static final int DELETE_HOLD_MS = 1000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;
    private static final int DISABLED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int ACCENT_TEXT_COLOR = 0xFFA0E8EA;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    private static final int DARK_TEXT_COLOR = 0xFF102020;

    private final CyanKeysMod mod;
    private final Screen parent;
    /**
     * Built once per screen; drafts store trigger and action choices as positions in its lists, so
     * those positions must stay stable for the screen's lifetime.
     */
    /**
     * Built once per screen from the defaults plus the NeoForge container types; the step's
     * actionIndex and container indices are positions in this catalog's lists.
     */
    /**
     * Built once per screen instance; its containerTypes() count sets the container list's scroll
     * limit in mouseScrolled.
     */
    /**
     * Built once per screen from the platform's container types and shared by draft creation, step
     * conversion and every container lookup.
     */
    /**
     * Built once per screen instance. Every actionIndex, triggerIndex and container index kept in
     * a draft is a position in this catalog's lists, so those indices mean something only against
     * this same catalog.
     */
    /**
     * Every EditorStep method that takes a catalog expects this same instance, because actionIndex
     * and the container indexes are positions in its lists.
     */
    /**
     * Built once per screen instance; init queries it to decide which parameter fields the
     * selected step needs.
     */
    private final CyanKeybindEditorCatalog catalog =
            CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Cached by binding id so that a binding's draft outlives widget rebuilds. Entries are dropped
     * when their binding is deleted and all are cleared on undo or redo, because a cached draft
     * could then describe a binding state that no longer exists.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Only toggled groups get entries; a missing group counts as expanded.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Each draw pass appends one entry per clickable area it paints, pairing the drawn rectangle
     * with the action to run.
     */
    /**
     * Click regions collected while drawing; each pairs a rectangle with the action to run when it
     * is clicked.
     */
    /**
     * Filled by the add*Button helpers while drawing, and scanned by mouseClicked.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Each entry is a full settings snapshot taken before a change. The newest is at the end, and
     * the list is capped at 64 by pushUndo.
     */
    /**
     * Holds whole CyanKeysSettings snapshots; pushUndo is called before an edit so that undo can
     * restore the earlier state.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Checked once when the screen is built; drawTabs shows the Voice button only when this is
     * true.
     */
    private final boolean speechAvailable = isClassPresent("dev.brinonix.cyanspeech.platform.neoforge262.CyanSpeechNeoForgeScreens");

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * Index into the current bindings list. It can go stale after deletions, so selectedBinding
     * re-clamps it on every read.
     */
    /**
     * Index into mod.settings().bindings(); it starts at 0, the first binding.
     */
    private int selectedBindingIndex;
    /**
     * Pixel offsets for the scrollable areas, except containerScroll, which counts list rows;
     * mouseScrolled moves them by 18 per wheel step.
     */
    private int keybindScroll;
    /**
     * Pixel offset shared by the step list and the action palette, so opening the palette resets
     * it to zero.
     */
    private int actionScroll;
    /**
     * Pixel offset of the parameter list, clamped against parameterContentHeight, which always
     * holds the height measured on the previous draw.
     */
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Height of the drawn parameter content, used to cap parameterScroll to content height minus
     * the visible viewport.
     */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Row offset (not pixels) into the container type list, shared by the source and target
     * columns so both scroll together.
     */
    private int containerScroll;
    /**
     * Rewritten on each drawContainerChoices call with the rectangle that spans both container
     * columns.
     */
    private Rect containerListBounds;
    /**
     * Together with deleteHoldIndex and deleteHoldStartedMs, this describes an in-progress
     * press-and-hold delete. NONE or a negative index means no hold is active.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 together with DeleteTarget.NONE means no delete hold; mouseReleased restores both.
     */
    /**
     * -1 means that no row's delete button is being held.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * A value of -1 means the anvil field is not being held. Any other value is a
     * System.currentTimeMillis timestamp that drawAnvilLayout turns into overlay progress.
     */
    /**
     * Time in milliseconds when a press on anvilEggRect began, or -1 when no press is being held.
     */
    /**
     * A value of -1 means no hold is running; any other value is the start time in milliseconds.
     */
    private long anvilEggHoldStart = -1;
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
     * While true, the key button is highlighted and shows the press-any-key prompt instead of the
     * bound key.
     */
    private boolean isCapturingKey = false;
    /**
     * Set to true while code calls setValue on a field, so the responders skip changes the user
     * did not type.
     */
    private boolean suppressTextFieldChanges;
    /**
     * Set on the first rename that pushes an undo snapshot. While it stays true, later renames
     * push no further snapshot, so a run of title edits undoes as one step.
     */
    /**
     * These flags make a run of keystrokes push only one undo snapshot; drawKeybindRow clears them
     * when a different binding is selected.
     */
    private boolean nameEditUndoPushed;
    /**
     * Reset to false whenever a different step becomes selected or a new step is added.
     */
    private boolean actionTextEditUndoPushed;
    /**
     * Set only when the matching area is drawn; mouseScrolled skips the area while the field is
     * still null.
     */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox nameField;
    private EditBox actionTextField;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    /**
     * The title comes from the CyanScreen, and parent is the screen that close returns to.
     */
    CyanKeysNeoForgeConfigScreen(CyanScreen screen, CyanKeysMod mod, Screen parent) {
        super(Component.literal(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Clears the old widgets and nulls the fields, because each field is only created again
        // when its condition below holds; otherwise a field from an earlier step would stay on
        // screen.
        clearWidgets();
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        setFocused(null);
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // The width is the smaller of the two editor columns plus 10 and max(120, contentWidth
            // - 24); e.g. columns of 100 and 150 with contentWidth 300 give min(260, 276) = 260.
            nameField = new EditBox(font, editorNameX(), editorNameY(), Math.min(triggerColumnWidth() + stepsColumnWidth() + 10, Math.max(120, contentWidth() - 24)), 18,
                    Component.translatable("screen.cyankeys.keybinds.name"));
            nameField.setMaxLength(80);
            // EditBox.setValue calls the responder, so without this guard filling in the current
            // title would call renameSelectedBinding.
            suppressTextFieldChanges = true;
            nameField.setValue(binding.title());
            suppressTextFieldChanges = false;
            nameField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                renameSelectedBinding(value);
            });
            addRenderableWidget(nameField);
        }
        // step is null when there is no draft, which also stops the text field below from being
        // created.
        EditorStep step = draft == null ? null : draft.selectedStep();
        // The item search box only exists when the draft's triggerIndex is not negative and the
        // selected step takes an ITEM_FILTER parameter.
        if (draft != null && draft.triggerIndex >= 0 && step != null
                && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new EditBox(font, parameterColumnX() + 8, parameterListTop() + 30, Math.max(80, parameterColumnWidth() - 16), 18,
                    Component.translatable("screen.cyankeys.keybinds.item_search"));
            // Needs no suppression, since its responder only stores the search text and resets the
            // scroll.
            itemSearchField.setValue(draft.itemSearch);
            itemSearchField.setResponder(value -> {
                draft.itemSearch = value;
                // Sets the item list back to the top so that new filter results are not hidden by
                // an old scroll offset.
                itemScroll = 0;
            });
            // Starts hidden; extractRenderState hides it again at the start of every frame, so it
            // only shows if it is made visible after that reset.
            itemSearchField.setVisible(false);
            addRenderableWidget(itemSearchField);
        }
        // Command and chat steps share one free-text field, placed where the item search box goes.
        if (step != null
                && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new EditBox(font, parameterColumnX() + 8, parameterListTop() + 30, Math.max(80, parameterColumnWidth() - 16), 18,
                    Component.translatable("screen.cyankeys.parameter.command_text"));
            actionTextField.setMaxLength(256);
            suppressTextFieldChanges = true;
            actionTextField.setValue(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // Reads the current selection again instead of keeping the step from init, so
                // typing always edits the step selected at that moment.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                // The equals check ignores callbacks that do not change the text, so they neither
                // push undo nor commit.
                if (selected != null && !selected.textValue.equals(value)) {
                    // Only the first real change pushes a snapshot, so undoing one typing session
                    // restores the whole earlier text at once.
                    if (!actionTextEditUndoPushed) {
                        pushUndo();
                        actionTextEditUndoPushed = true;
                    }
                    selected.textValue = value;
                    // Writes the edited draft back to the settings on each change, so the text is
                    // saved without a separate save action.
                    commitDraft(selectedDraft());
                }
            });
            actionTextField.setVisible(false);
            addRenderableWidget(actionTextField);
        }
    }

    /**
     * Returns to the screen that opened this one; Escape goes through onClose and ends here as
     * well.
     */
    private void close() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        NeoForge26DrawContext context = new NeoForge26DrawContext(extractor);
        // The hold timers are updated before the button list is cleared, and new buttons are added
        // only by the drawing that follows.
        updateDeleteHold();
        updateAnvilEggHold();
        // Every draw method below adds its click targets again, so this clearing keeps areas from
        // the last frame clickable no longer.
        uiButtons.clear();
        itemHitboxes.clear();
        slotHitboxes.clear();
        itemGridBounds = null;
        containerListBounds = null;
        anvilEggRect = null;
        // Both text fields are hidden at the start of each frame; only drawing later in the frame
        // can show them again.
        if (itemSearchField != null) {
            itemSearchField.setVisible(false);
        }
        if (actionTextField != null) {
            actionTextField.setVisible(false);
        }
        // Dims the whole screen before the bars and panels are drawn over it.
        context.fill(0, 0, width, height, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, height - BAR_HEIGHT);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, height - BAR_HEIGHT, false);
        // Puts a translucent dark layer over the tiled bars so that text on them stays readable.
        context.fill(0, 0, width, BAR_HEIGHT, 0x66000000);
        context.fill(0, height - BAR_HEIGHT, width, height, 0x66000000);

        int leftX = 10;
        int topY = contentTopY();
        int bottomY = contentBottomY();
        int leftW = leftPanelWidth();
        int contentX = contentX();
        int contentW = contentWidth();
        drawTabs(context, mouseX, mouseY);
        drawBottomButtons(context, mouseX, mouseY);
        drawPanel(context, leftX, topY, leftW, bottomY - topY);
        drawPanel(context, contentX, topY, contentW, bottomY - topY);
        context.drawCenteredTextWithShadow(font, title, width / 2, 13, TEXT_COLOR);

        // Only the keybind tab has an editor; any other tab gets the unavailable message in the
        // content panel.
        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // Called last, so the added EditBox widgets are drawn over the custom panels.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(NeoForge26DrawContext context, int mouseX, int mouseY) {
        // Done sits at the left; the enable toggle spans from width - 118 to width - 10, leaving a
        // 10 px right margin.
        Rect done = new Rect(10, height - 27, 92, 20);
        Rect enabled = new Rect(width - 118, height - 27, 108, 20);
        drawButton(context, done, Component.translatable("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        // pushUndo runs before the toggle, so undo brings back the previous enabled value.
        uiButtons.add(new UiButton(enabled, () -> {
            pushUndo();
            setSettings(mod.settings().withEnabled(!mod.settings().enabled()));
        }));
    }

    private void drawTabs(NeoForge26DrawContext context, int mouseX, int mouseY) {
        // Buttons are laid out left to right from x = 10; each is max(92, text width + 22) wide
        // with an 8 px gap, so a label 80 px wide gives a 102 px button.
        int x = 10;
        if (speechAvailable) {
            int voiceWidth = Math.max(92, font.width("Voice") + 22);
            Rect voice = new Rect(x, 8, voiceWidth, 20);
            drawButton(context, voice, Component.literal("Voice"), false, false, mouseX, mouseY);
            uiButtons.add(new UiButton(voice, this::openSpeech));
            x += voiceWidth + 8;
        }
        for (Tab tab : Tab.values()) {
            int tabWidth = Math.max(92, font.width(Component.translatable(tab.translationKey)) + 22);
            drawButton(context, new Rect(x, 8, tabWidth, 20), Component.translatable(tab.translationKey), tab == activeTab, false, mouseX, mouseY);
            Tab selected = tab;
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> {
                activeTab = selected;
                // init runs after the tab switch so the fields match the new tab.
                init();
            }));
            x += tabWidth + 8;
        }
        // Undo covers width - 154 to width - 86 and redo covers width - 80 to width - 12, with 6
        // px between them.
        Rect undo = new Rect(width - 154, 8, 68, 20);
        Rect redo = new Rect(width - 80, 8, 68, 20);
        drawButton(context, undo, Component.translatable("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, Component.translatable("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo));
        uiButtons.add(new UiButton(redo, this::redo));
    }

    // The speech mod is optional, so its screen factory is looked up reflectively.
    private void openSpeech() {
        try {
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.neoforge262.CyanSpeechNeoForgeScreens");
            // The target has to be a method create(CyanScreen, Screen); calling invoke with a null
            // receiver only works if it is static.
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, Screen.class);
            createMethod.setAccessible(true);
            // Passes this screen as the Screen argument, and the new screen replaces this one.
            minecraft.gui.setScreen((Screen) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("\u00a7ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // With no player, for example when there is no world loaded, the message is dropped
        // without a notice.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void drawKeybindList(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 10, y + 10, TEXT_COLOR);
        // The list runs from 28 px below the heading to 32 px above the panel bottom, which leaves
        // room for the 18 px New button at bottomY - 24.
        int listTop = y + 28;
        int listBottom = bottomY - 32;
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // maxScroll is total row height minus visible height; if rowH were 31, ten bindings in a
        // 200 px area would give 310 - 200 = 110, and a list that fits gives 0.
        int maxScroll = Math.max(0, bindings.size() * rowH - (listBottom - listTop));
        // Clamping each frame keeps the scroll in range after bindings are deleted or the window
        // is resized.
        keybindScroll = clamp(keybindScroll, 0, maxScroll);
        // Rows that lie partly outside the list are clipped to its area by the scissor.
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + i * rowH - keybindScroll;
            // Rows completely above or below the visible area are skipped, so they draw nothing
            // and register no buttons.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
            }
        }
        context.disableScissor();
        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, Component.translatable("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // init runs after the binding is added, so the fields are rebuilt for whichever binding is
        // then selected.
        // Registered first, so a row partly hidden below the list cannot take its clicks.
        uiButtons.add(0, new UiButton(create, () -> {
            addNewKeybind();
            init();
        }));
    }

    private void drawKeybindRow(NeoForge26DrawContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding whose key is unknown counts as incomplete and is drawn in red, unless it is
        // the selected row.
        boolean incomplete = binding.key().isUnknown();
        int controlsW = ROW_CONTROL_SIZE + ROW_CONTROL_GAP + ROW_CONTROL_SIZE;
        int rowH = rowControlStackHeight() + 4;
        // The name gets the row width minus the 27 px of controls and 12 px of padding, and never
        // less than 40; a 140 px row gives 101.
        int nameW = Math.max(40, rowW - controlsW - 12);
        // The selected highlight wins over the incomplete colour, which wins over the plain row
        // colour.
        context.fill(x, y, x + rowW, y + rowH, selected ? PANEL_HOVER_COLOR : incomplete ? INCOMPLETE_BG_COLOR : PANEL_STRONG_COLOR);
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : incomplete ? INCOMPLETE_BORDER_COLOR : 0x55333333);
        context.drawTextWithShadow(font, Component.literal(truncate(binding.title(), nameW - 8)), x + 6, y + (rowH - 8) / 2 + 1,
                binding.enabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        // Clicking the name selects the row, resets both undo flags so the next edit gets its own
        // snapshot, resets the parameter scroll, makes sure a draft exists and rebuilds the
        // fields.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            init();
        }));
        // Two control columns: the left one holds the enable toggle above delete, and the right
        // one holds up above down; the 5 px offset keeps them off the row's right border.
        int buttonX = x + rowW - controlsW - 5;
        // Centres the control stack vertically, but never less than 2 px below the top of the row.
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // Builds a new binding that copies every field and flips only enabled, then puts it in the
        // same index.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY, () ->
                replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));
        Rect delete = new Rect(buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ROW_CONTROL_SIZE, ROW_CONTROL_SIZE);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay is drawn only on the row whose delete button is being held.
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click only starts the hold through beginDelete; this row code never removes the
        // binding.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));
        buttonX += ROW_CONTROL_SIZE + ROW_CONTROL_GAP;
        // Moves by -1 for up and +1 for down, relative to this row's index.
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ICON_DOWN, false, mouseX,
                mouseY, () -> moveBinding(index, 1));
    }

/*
 * Draws the macro keybind editor for the selected binding as up to three columns: trigger, steps
 * and parameters. Drawing and hit registration happen in one pass: each draw method paints a
 * control and records a UiButton whose Runnable changes the draft or the screen fields, then calls
 * commitDraft, init(), or both. Scroll offsets live in fields and are clamped against the content
 * height measured while drawing. The steps column appears only after a trigger is chosen, and the
 * parameter column only when a step is also selected.
 */
/**
 * Keeps per-screen state between frames: scroll offsets, palette group expansion, key capture and
 * the step currently held for deletion.
 */
    /**
     * Picks which side of the step a slot or container control reads and writes.
     */
    /**
     * Tells a layout which of the step's slot choices it displays and edits. The transfer controls
     * use SOURCE for the left column and TARGET for the right one.
     */
    /**
     * Chooses which of a step's slot sets step.slots(target) reads and toggleSlot changes.
     */
    /**
     * Chooses which of a step's three slot lists a call reads. HOTBAR lists are stored zero-based
     * and shown one-based.
     */
    /**
     * Picks which of a step's three slot selections a call reads or changes; for container
     * indexes, anything other than SOURCE means the target.
     */
    /**
     * Chooses which slot parameter the summary helpers describe for a step.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * With no selected binding, only a grey message is drawn and no buttons are registered.
     */
    private void drawKeybindEditor(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }
        EditorDraft draft = ensureDraft(binding);
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();
        drawTriggerSection(context, draft, triggerX, sectionY, triggerColumnWidth(), bottomY, mouseX, mouseY);
        // A negative triggerIndex means no trigger type is chosen yet, so the steps column stays
        // hidden.
        if (draft.triggerIndex >= 0) {
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * Lays out top to bottom by advancing y: title, input type, key button, then a scrollable
     * behaviour list.
     */
    private void drawTriggerSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // The keybind input type is always drawn as selected and gets no UiButton, so clicking it
        // does nothing.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label priority: capture prompt first, then the bound key's code, else the unset text.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Clicking starts key capture and re-runs init().
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init();
        }));
        y += 30;
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // Clips the behaviour list to its column so rows scrolled past the top or bottom are cut
        // off.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // Rows start above the visible top by the scroll offset; e.g. scroll 22 hides exactly the
        // first 22 px row slot.
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            // Registered with the list's visible bounds; choosing a trigger also resets the
            // parameter scroll because the new trigger's parameters differ.
            addVisibleButton(rect, clipBounds, () -> {
                pushUndo();
                draft.triggerIndex = index;
                parameterScroll = 0;
                commitDraft(selectedDraft());
                init();
            });
            cursorY += 22;
        }

        // Bounds check keeps an index that is negative or past the catalog's trigger list from
        // being looked up.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            List<FormattedCharSequence> descLines = this.font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(this.font, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;
            // Only the "repeat" trigger id gets a count line with minus and plus buttons below its
            // description.
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(this.font,
                        Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // Count stays in 1..999: minus at 1 stays 1 and plus at 999 stays 999; each
                    // change is committed right away.
                    pushUndo();
                    draft.repeatCount = Math.max(1, draft.repeatCount - 1);
                    commitDraft(selectedDraft());
                });
                addVisibleButton(plusBtn, clipBounds, () -> {
                    pushUndo();
                    draft.repeatCount = Math.min(999, draft.repeatCount + 1);
                    commitDraft(selectedDraft());
                });
                cursorY += 22;
            }
        }
        context.disableScissor();
        // cursorY began at behaviourTop - behaviourScroll, so adding the scroll back gives the
        // full content height; e.g. top 100, scroll 20, final cursorY 250 gives 170, and a 120 px
        // viewport allows at most 50.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // The clamped value applies from the next frame, such as after the content shrinks when
        // another trigger is picked.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    private void drawActionSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // Right-aligned 70 px toggle raised 4 px so it sits level with the section title.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                // Opening the palette starts it at the top because actionScroll is shared with the
                // step list.
                actionScroll = 0;
            }
            init();
        }));

        int listTop = y + 18;
        int listBottom = bottomY - 8;
        // In add mode the palette replaces the step list inside the same frame.
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
            return;
        }
        drawListFrame(context, x, listTop, columnW, listBottom - listTop);
        context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
        int contentHeight = totalStepListHeight(draft);
        // The 8 px subtracted covers the 4 px padding above and below the rows.
        int maxScroll = Math.max(0, contentHeight - ((listBottom - listTop) - 8));
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        // Only rows overlapping the visible list area are drawn and made clickable.
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows outside the list are skipped but still advance cursorY by their height, so
            // every later row keeps the position totalStepListHeight assumes.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
            } else {
                cursorY += rowH;
            }
        }
        context.disableScissor();
    }

    /**
     * Headers and action rows advance cursorY even when hidden, matching
     * actionPaletteContentHeight so the scroll limit fits what is drawn.
     */
    private void drawActionPalette(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // Clip rectangle used both to skip off-screen rows and to bound their buttons.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Stores the inverse of the state captured when drawing, then re-runs init().
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Group entries with no matching catalog action are skipped here and in the height
                // count alike.
                final int index = actionIndexForId(actionId);
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    // Clicking an action appends it as a new step through addActionStep.
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Starts at 4 for the top padding; e.g. with all five groups expanded and all 14 listed ids in
     * the catalog: 4 + 5·24 + 14·24 = 460.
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

    /**
     * Builds a fresh list on each call; labels are literal strings, ids are expansion-map keys,
     * and action ids are matched against catalog ids.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of(
                        "swing_main_hand",
                        "swing_off_hand",
                        "select_hotbar_slot",
                        "player_sneak",
                        "player_sprint",
                        "player_crawl",
                        "player_swim",
                        "player_fall_fly"
                )),
                new ActionGroup("skin_settings", "Skin Settings", List.of(
                        "player_options"
                )),
                new ActionGroup("chat_commands", "Chat / Commands", List.of(
                        "send_chat",
                        "run_command"
                )),
                new ActionGroup("technical", "Technical", List.of(
                        "delay_ticks"
                )),
                new ActionGroup("items", "Items", List.of(
                        "drop",
                        "transfer"
                ))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search returning the first matching catalog position, or -1 when the id is absent.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Undo is pushed before the change; the new step becomes selected, the palette closes, and
     * parameter and item scrolls reset before the draft is committed.
     */
    private void addActionStep(EditorDraft draft, int index) {
        pushUndo();
        draft.steps.add(EditorStep.forAction(index));
        draft.selectedStepIndex = draft.steps.size() - 1;
        draft.addingAction = false;
        parameterScroll = 0;
        itemScroll = 0;
        actionTextEditUndoPushed = false;
        commitDraft(draft);
        init();
    }

    private void drawStepRow(NeoForge26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        // The drawn box is 6 px shorter than the row height, leaving a gap between rows; the name
        // area never narrows below 48 px.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(this.font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);
        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(this.font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // The select area spans number and name and, at normal widths, ends before the move and
        // delete controls begin.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down icons stack at buttonX with 12 px icons and a 3 px gap; the delete icon sits
        // 15 px to their right.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay shows deleteProgress() only on the row whose index and kind match
        // the current hold.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // Clicking only starts the hold through beginDelete; it does not remove the step here.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));
        // Only the selected row draws its parameter summary below the name.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Each summary line is drawn by drawWrappedText, which returns the y for the next line, so
     * lines stack in a fixed order.
     */
    private void drawSelectedStepSummary(NeoForge26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is shown as one entry reading "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                final int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item line is at least 18 px tall so the mini item icon never overlaps the
                // next line.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        // Unlike the item filter and source slot lines, the container line has no visibility
        // check.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // Text is the last line, so its returned y is not kept; blank text shows as "...".
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }

    /**
     * Palette group: id keys the expansion map, label is shown as is, actionIds are catalog action
     * ids in display order.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

/*
 * Draws the parameter panel of the keybind editor for the selected step of a draft: a scrolling,
 * clipped list of collapsible cards, one per visible parameter of the step's action type, where
 * each expanded card hands off to a drawer for that parameter kind. Drawing and hit-testing happen
 * in the same pass, because each drawer records click regions with their actions in uiButtons, and
 * only regions that overlap the current clip rect are recorded. Value edits all follow the same
 * order: pushUndo, change the EditorStep, then commitDraft(selectedDraft()). Scroll offsets are
 * kept in fields across frames and clamped on every draw, using the content height measured on the
 * previous frame.
 */
/**
 * A Screen whose fields carry scroll state and click regions from one draw to the next, so every
 * draw method here reads and updates shared instance state.
 */
    /**
     * Lays out the framed parameter list under its title, draws the action description and then
     * one card per visible parameter, moving a cursor down the list while every card returns the y
     * where the next one starts.
     */
    private void drawParameterSection(final NeoForge26DrawContext ctx, final EditorDraft draft, final int x, final int y, final int columnW, final int bottomY, final int mouseX, final int mouseY) {
        final EditorStep step = draft.selectedStep();
        final CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(ctx, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The list starts 18 px below the title, and its height of bottomY - y - 26 puts its
        // bottom edge 8 px above bottomY.
        final Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(ctx, list.x, list.y, list.w, list.h);
        // The visible inner height is list.h - 12 because of 6 px of padding above and below; with
        // content 300 and list.h 200 the limit is 300 - 188 = 112, and the inner max(0) keeps a
        // tiny list from raising the limit.
        final int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
        // Clamping is needed because content can shrink after a card collapses, which would
        // otherwise leave the view scrolled past its end.
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - this.parameterScroll;
        // The scissor is inset by 1 px so scrolled content never draws over the frame border.
        ctx.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        ctx.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        cursorY += 22;
        for (final CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters get neither a card nor a click region, and they add nothing to the
            // measured height.
            if (!step.isParameterVisible(parameter.kind(), this.catalog))
                continue;
            cursorY = drawParameterCard(ctx, step, parameter, list, cursorY, mouseX, mouseY);
        }
        ctx.disableScissor();
        // Content height is measured from the unscrolled top so the next frame can clamp the scroll.
        this.parameterContentHeight = cursorY - (list.y + 6 - this.parameterScroll);
    }

    /**
     * Draws one card header, which toggles expansion, and for an expanded card also draws the body
     * for that parameter kind, then returns the y below the card: header 22 px plus a 4 px gap,
     * plus the body and 8 px when expanded.
     */
    private int drawParameterCard(final NeoForge26DrawContext ctx, final EditorStep step, final CyanKeyActionParameter parameter, final Rect list, int y, final int mouseX, final int mouseY) {
        final Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        final boolean expanded = step.isParameterExpanded(parameter);
        // The header colour changes while the mouse is over it, using the same half-open test that
        // click handling uses.
        ctx.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(ctx, header.x, header.y, header.w, header.h, 0xAA111111);
        // The prefix "v " or "> " marks whether the card is expanded.
        ctx.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // The header is registered only when it overlaps the list vertically (a header that only
        // touches an edge counts), so headers scrolled out of view cannot be clicked.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            // Unlike value edits, this action pushes no undo entry and commits nothing; it toggles
            // the card and calls init().
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }
        // The body is inset 12 px from each side of the list, so its width is list.w - 24.
        final int contentX = list.x + 12;
        final int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                final String[] modeKeys = {
                    "screen.cyankeys.parameter.slot_ref.item",
                    "screen.cyankeys.parameter.slot_ref.slot",
                    "screen.cyankeys.parameter.slot_ref.hotbar",
                };
                // Three buttons share the width minus two 2 px gaps; with contentW 184 each is 60
                // wide, placed at offsets 0, 62 and 124.
                final int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; ++i) {
                    final Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    final int finalI = i;
                    // The highlight compares the integer slotReferenceMode with the button index,
                    // so modeKeys must stay in the order of those mode values.
                    drawButtonLeft(ctx, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        // pushUndo runs before the step changes, so the undo entry is recorded
                        // ahead of the edit that commitDraft then stores.
                        pushUndo();
                        step.slotReferenceMode = finalI;
                        commitDraft(selectedDraft());
                    });
                }
                y += 24;
                break;
            }
            case SWAP_ITEMS:
                y = drawSwapItemsToggle(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SLOT_SELECTION_MODE:
                y = drawTransferSlotSelectionModeControls(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case ITEM_FILTER:
                y = drawItemFilterParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case CONTAINER_TYPE:
                y = drawContainerChoices(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SOURCE_SLOT:
                y = drawSourceSlotPicker(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case TARGET_SLOT:
                y = drawTargetSlotPicker(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case HOTBAR_SLOT:
                y = drawHotbarParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_OPTIONS:
                y = drawPlayerOptionsParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_ANIMATION_MODE:
                y = drawPlayerAnimationModeParameter(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case DELAY_TICKS:
                y = drawDelayControls(ctx, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            // Command and chat text share one drawer, which receives the parameter so it can tell
            // them apart.
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(ctx, step, parameter, contentX, y, contentW, list);
                break;
            // Kinds without a drawer show only the header, but an expanded one still adds the
            // trailing 8 px.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Draws "From" and "To" container lists side by side with a shared scrollbar, and appends the
     * custom grid controls when the container chosen on either side is configurable.
     */
    private int drawContainerChoices(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // The limit counts rows, not pixels: 10 container types with 6 visible rows allow scroll
        // offsets 0 to 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);
        int gap = 6;
        // Each column takes half the width after the gap, at least 36; with columnW 200 the source
        // column is 97 wide, the target column starts at x + 103 and is 200 - 97 - 6 = 97 wide.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        ctx.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        ctx.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + columnW, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        // The recorded bounds cover both columns.
        this.containerListBounds = listClip;
        drawContainerChoiceColumn(ctx, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(ctx, step, toX, listY, columnW - column - gap, listH, rowClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // The thumb length is in proportion to visible rows over total rows, with a floor of
            // 12; with listH 126 the track is 122, so 10 types give a 73 px thumb that moves (122
            // - 73) * scroll / 4 px.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            // The scrollbar is drawn inside the right 5 px of the whole area, over the target
            // column's right edge.
            ctx.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            ctx.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable())
            y = drawCustomGridControls(ctx, step, x, y, columnW, clip, mouseX, mouseY);
        return y;
    }

    /**
     * Draws up to six rows starting at containerScroll, stopping early when fewer types remain,
     * and registers a click region for each row that selects that container for the given side.
     */
    private void drawContainerChoiceColumn(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final int listH, final Rect listClip, final SlotTarget target, final int mouseX, final int mouseY) {
        final List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        ctx.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(ctx, x, y, columnW, listH, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); ++i) {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows are inset 1 px inside the border and are 1 px shorter than itemH, which leaves
            // a 1 px line between rows.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // The highlight compares the step's stored container index with the absolute list
            // index, not the row number.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(ctx, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the container changes and before the commit, so the
                // committed step has already been adjusted to the new container.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    /**
     * Draws the source side's scope label and slot layout; its own selection-mode buttons follow
     * only when the action has no separate SLOT_SELECTION_MODE parameter, which would otherwise
     * show them in its own card.
     */
    private int drawSourceSlotPicker(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final CyanInventoryScope scope = sourceScope(step);
        ctx.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(ctx, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
            return bottom + 4;
        return drawSlotSelectionModeControls(ctx, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    /**
     * Same as the source picker but for the target side, with the same rule for when
     * selection-mode buttons appear.
     */
    private int drawTargetSlotPicker(final NeoForge26DrawContext ctx, final EditorStep step, final int x, int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        final CyanInventoryScope scope = targetScope(step);
        ctx.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(ctx, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
            return bottom + 4;
        return drawSlotSelectionModeControls(ctx, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    /**
     * Nine buttons labelled 1 to 9, each 18 to 28 px wide: with columnW 200, (200 - 16) / 9 = 20.
     * A click replaces the step's hotbar slots with that single slot in ANY mode.
     */
    private int drawHotbarParameter(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 2;
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; ++slot) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            // Copied into a local so the lambda captures the value for this iteration.
            int selectedSlot = slot;
            drawButton(ctx, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Lays the skin-layer toggles out like a figure on five columns: hat and jacket span the two
     * middle columns, the sleeves sit in the outer columns 0 and 3, the cape fills column 4 down
     * through the legs, and the pants sit below the jacket.
     */
    private int drawPlayerOptionsParameter(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 4;
        // The column width is clamped to 20 to 46 px and the figure is centred; with columnW 200
        // the width is (200 - 16) / 5 = 36, the total is 196, and baseX = x + 2.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // Vertical offsets from y: head 0, arms 28, legs 28 + 44 + 4 = 76, hand buttons 76 + 34 +
        // 4 = 114.
        int handY = legsY + legH + gap;
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(ctx, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        // The two main-hand buttons span the first four columns and split that width evenly around
        // one gap.
        int handAreaW = partW * 4 + gap * 3;
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(ctx, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(ctx, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        // 18 px of button plus 6 px of spacing, so the card continues 138 px below y.
        return handY + 24;
    }

    /**
     * Only labelled parts get text; the others are drawn as bare button shells. The click toggles
     * one boolean, with pushUndo before it and commitDraft after it.
     */
    private void drawPlayerPartButton(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final Rect button, final Component label, final boolean active, final int mouseX, final int mouseY, final Runnable toggle) {
        if (label == null)
            drawButtonShell(ctx, button, active, false, mouseX, mouseY);
        else
            drawButtonLeft(ctx, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws one labelled toggle with the same undo-then-commit click action and returns the y
     * below it plus a 4 px gap.
     */
    private int drawPlayerOptionToggle(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final int x, final int y, final int w, final int h, final Component label, final boolean active, final int mouseX, final int mouseY, final Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(ctx, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    /**
     * Two main-hand buttons, each at least 52 px wide and 4 px apart; returns y + 22 for the 18 px
     * row plus spacing.
     */
    private int drawMainHandChoice(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final int x, final int y, final int columnW, final int mouseX, final int mouseY) {
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(ctx, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(ctx, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * The button is highlighted when its hand equals step.mainHand, and a click stores that hand.
     */
    private void drawMainHandButton(final NeoForge26DrawContext ctx, final EditorStep step, final Rect clip, final Rect button, final CyanPlayerMainHand hand, final Component label, final int mouseX, final int mouseY) {
        drawButtonLeft(ctx, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed-size figure with filled body parts, then outlines each skin layer in cyan when
     * it is enabled or grey when it is not, and draws a yellow frame around the main-hand arm.
     */
    private void drawPlayerOptionsPreview(final NeoForge26DrawContext ctx, final EditorStep step, final int x, final int y) {
        ctx.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        ctx.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        ctx.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        ctx.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        ctx.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        ctx.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(ctx, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(ctx, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(ctx, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(ctx, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(ctx, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(ctx, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(ctx, x + 48, y + 24, 8, 42, step.skinCape);
        // Any mainHand other than LEFT, including null, puts the frame on the right arm.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(ctx, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(final NeoForge26DrawContext ctx, final int x, final int y, final int w, final int h, final boolean enabled) {
        drawBorder(ctx, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    /**
     * Only CONTAINER scope draws the container layout; every other scope draws the player
     * inventory layout.
     */
    private int drawScopedSlotLayout(final NeoForge26DrawContext ctx, final EditorStep step, final CyanInventoryScope scope, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY, final SlotTarget target) {
        return (scope == CyanInventoryScope.CONTAINER) ? drawContainerLayout(ctx, step, x, y, columnW, clip, mouseX, mouseY, target) : drawPlayerInventoryLayout(ctx, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    /**
     * keys and modes are parallel arrays, so index i pairs a label with its mode. Buttons are at
     * least 24 px wide, and the method returns y + 20 for the 16 px row plus spacing.
     */
    private int drawSlotSelectionModeControls(final NeoForge26DrawContext ctx, final EditorStep step, final SlotTarget target, final int x, final int y, final int columnW, final Rect clip, final int mouseX, final int mouseY) {
        String[] keys = {"screen.cyankeys.parameter.slot_selection.any", "screen.cyankeys.parameter.slot_selection.all", "screen.cyankeys.parameter.slot_selection.none"};
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; ++i) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(ctx, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }

/*
 * Draws the container-picking part of a keybind step editor. It renders the small controls that
 * change an EditorStep, and a picture of a container's GUI texture with clickable slots laid over
 * it so a source, target or hotbar slot can be chosen. drawContainerLayout picks a layout from the
 * selected container's layoutKind. The texture-based helpers then scale that texture to the column
 * width and place slots at coordinates given in unscaled texture pixels. Every draw method returns
 * the y just below what it drew, so callers can stack sections. Every button follows the same
 * order: pushUndo, then change the step, then commitDraft on the selected draft.
 */
    /**
     * A slot index paired with the pixel position where that slot is placed.
     */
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

/*
 * Draws and runs a keybind editor screen in which every drawing helper both paints a widget and
 * appends a clickable region to one of three hitbox lists, which the mouse handlers then read. A
 * left click is tested against item cells first, then inventory slots, then buttons, and every
 * edit follows the same order: pushUndo, change the selected step, then commitDraft on the
 * selected draft. While isCapturingKey is set, the next key or mouse button becomes the selected
 * binding's input, after which init() rebuilds the screen. Scroll offsets change in mouseScrolled,
 * and several are clamped again the next time their area is drawn.
 */
    private void drawVanillaTexture(NeoForge26DrawContext context, Identifier texture, int x, int y, int drawW, int drawH, int textureW, int textureH) {
        // Always samples from texture coordinate 0,0 and passes a fixed 256 by 256 texture size.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
    }

    private void drawVanillaSlot(NeoForge26DrawContext context, EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        // The slot position is shifted back one unit before scaling; with scale 0.5 and slotX 8, x
        // is baseX + round(3.5) = baseX + 4, and size is max(8, 9) = 9.
        int size = Math.max(8, Math.round(18.0F * scale));
        int x = baseX + Math.round((slotX - 1) * scale);
        int y = baseY + Math.round((slotY - 1) * scale);
        drawSlotHighlight(context, step, x, y, size, slot, target, mouseX, mouseY, clip);
    }

    private void drawSlotGrid(NeoForge26DrawContext context, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int size = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Slots are numbered row by row from firstSlot; with 9 columns and firstSlot 9,
                // row 1 column 2 is slot 20.
                int slot = firstSlot + row * columns + column;
                int slotX = x + Math.round(column * 18 * scale);
                int slotY = y + Math.round(row * 18 * scale);
                drawSlotHighlight(context, step, slotX, slotY, size, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    private void drawSlotHighlight(NeoForge26DrawContext context, EditorStep step, int x, int y, int size, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        // When a slot is selected, the selected colours win over the hover colours.
        boolean selected = step.slots(target).contains(slot);
        if (hovered || selected) {
            context.fill(x, y, x + size, y + size, selected ? 0xAA6DD6D8 : PANEL_HOVER_COLOR);
            drawBorder(context, x, y, size, size, selected ? 0xFFFFFFFF : BORDER_COLOR);
        }
        // The hitbox is registered even for a slot that is neither hovered nor selected, but only
        // if it touches the clip, so slots scrolled out of view can't be clicked.
        Rect rect = new Rect(x, y, size, size);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    private int drawItemFilterParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        int gridY = y + 26;
        int visibleRows = 5;
        int gridHeight = visibleRows * 18;
        // With columnW 100 there are 5 columns, so 40 items need 8 rows and maxScroll = 8*18 - 90
        // = 54.
        int columns = Math.max(1, columnW / 18);
        List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
        int rows = (stacks.size() + columns - 1) / columns;
        int maxScroll = Math.max(0, rows * 18 - gridHeight);
        // Also limits any offset mouseScrolled left too large, because mouseScrolled only prevents
        // negative values.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        int bottom = gridY + gridHeight;
        itemGridBounds = new Rect(x, gridY, columnW, bottom - gridY);
        context.enableScissor(x, gridY, x + columnW, bottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridY + row * 18 - itemScroll;
            // Skips only cells that lie wholly outside the grid; cells that overlap an edge are
            // still drawn and trimmed by the scissor.
            if (slotY + 18 < gridY || slotY > bottom) {
                continue;
            }
            ItemStack stack = stacks.get(i);
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : hovered ? PANEL_HOVER_COLOR : 0xAA202020);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect rect = new Rect(slotX, slotY, 18, 18);
            // Only cells that are fully inside the grid get a hitbox, so a half-visible cell at an
            // edge can't be clicked.
            if (slotY >= gridY && slotY + 18 <= bottom && intersects(rect, clip)) {
                itemHitboxes.add(new ItemHitbox(rect, id));
            }
        }
        context.disableScissor();
        // Returns the y position for the next control: 4 pixels below the grid.
        return bottom + 4;
    }

    private int drawDelayControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addVisibleSmallButton(context, new Rect(x, y + 16, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            // The delay never goes below zero, and the + button has no upper limit.
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 30, y + 16, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    private int drawPlayerAnimationModeParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {
                CyanPlayerAnimationMode.TOGGLE,
                CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE
        };
        Component[] labels = {
                Component.literal("Toggle"),
                Component.literal("Enable"),
                Component.literal("Disable")
        };
        // With columnW 160 each button is 52 wide, at x, x+54 and x+108, using exactly 160; below
        // a width of about 130 the 42 minimum makes the row wider than the column.
        int width = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect rect = new Rect(x + i * (width + 2), y, width, 18);
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, rect, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(rect, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawTextParameter(NeoForge26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        // The label takes 14 pixels and the field row 24 more, so the method returns y + 38.
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        y += 24;
        return y;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (isCapturingKey) {
            // Any mouse button is accepted as the binding, named after its button number, and
            // init() rebuilds the screen to show it.
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }

        if (click.button() == 0) {
            // Item cells are checked before slots and buttons, so where they overlap, a click
            // lands on the item.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        // The shift state is passed along so toggleItemId can choose how to change
                        // the selection.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    // The click is consumed even when no step is selected, so nothing beneath the
                    // cell reacts.
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Iterates a copy because an action may rebuild or add to uiButtons, which would
            // otherwise break the loop.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                // Only starts a timer here; mouseReleased clears it, so only a continuous hold
                // keeps it running.
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (isCapturingKey) {
            // Escape cancels capture without changing the binding; every other key is assigned,
            // including keys that the screen would normally handle.
            if (keyInput.key() == GLFW.GLFW_KEY_ESCAPE) {
                isCapturingKey = false;
                init();
                return true;
            }
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
            isCapturingKey = false;
            init();
            return true;
        }

        // Modifiers is a bit mask, so Ctrl is detected even when Shift or Alt is held too.
        boolean ctrl = (keyInput.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrl && keyInput.key() == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (ctrl && keyInput.key() == GLFW.GLFW_KEY_Y) {
            redo();
            return true;
        }

        return super.keyPressed(keyInput);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends every hold, no matter where the pointer is.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    private boolean isShiftDown() {
        // Before the screen is attached to a client there is no window to query, so Shift counts
        // as up.
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftWidth = leftPanelWidth();
        int bottom = contentBottomY();
        // Areas are tested in order and the first match takes the wheel; the keybind list takes
        // priority over anything else at that position.
        if (mouseX >= 10 && mouseX <= 10 + leftWidth && mouseY >= contentTopY() && mouseY <= bottom) {
            // Only the lower bound is applied here; a wheel step of -1 adds 18 to the offset.
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Steps by whole rows with six visible, so 10 container types allow offsets 0 to 4.
            int max = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, max);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth()
                && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The 28 pixels taken off the visible height match the space reserved above the
            // parameter list.
            int viewportHeight = Math.max(0, contentBottomY() - parameterListTop() - 28);
            int max = Math.max(0, parameterContentHeight - viewportHeight);
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, max);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        // Wheel events that match no area scroll the action list, and the method always reports
        // the event as handled.
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    private void addVisibleSmallButton(NeoForge26DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    private void addRowControlButton(NeoForge26DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge26DrawContext context, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        // Buttons outside the clip rectangle are drawn but never registered, so they can't be
        // clicked.
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    private void drawButton(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        // The danger colour replaces the hover colour only while the pointer is over the button.
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        // Text is placed (h - 8) / 2 + 1 below the top, so a 16-high button draws its label 5
        // pixels down.
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private void drawButtonLeft(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        // The label is cut to w - 12 pixels, leaving 6 pixels of padding on each side.
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private void drawIconButton(NeoForge26DrawContext context, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        // The icon size is min(w,h) - 2, kept between 8 and 16; a 12 by 12 button gets a 10-pixel
        // icon inset by 1.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2, rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    private void drawButtonShell(NeoForge26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
    }

    private void drawUnavailableTab(NeoForge26DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(NeoForge26DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(NeoForge26DrawContext context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + height, 0x66000000);
        drawBorder(context, x, y, width, height, 0x66333333);
    }

    private void drawListFrame(NeoForge26DrawContext context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + height, LIST_COLOR);
        drawBorder(context, x, y, width, height, 0xAA222222);
    }

    private void drawBorder(NeoForge26DrawContext context, int x, int y, int width, int height, int color) {
        // Four 1-pixel strips drawn inside the rectangle along the top, bottom, left and right
        // edges; the corners are drawn twice.
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }

    private void drawBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Progress maps linearly onto the texture array; with ten textures, 0.37 picks index 3,
        // and 1.0 would give 10 and is clamped to 9.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);

        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    private void drawTiledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // Square tiles as tall as the rect, laid left to right; the last one is cut to fit.
        int segmentH = rect.h;
        // For a rect 40 wide and 16 high, tiles start at offsets 0, 16 and 32, with widths 16, 16
        // and 8.
        for (int segX = rect.x; segX < rect.x + rect.w; segX += segmentH) {
            int w = Math.min(segmentH, rect.x + rect.w - segX);
            context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], segX, rect.y, 0.0F, 0.0F, w, segmentH, 16, 16, 16, 16);
        }
    }

/*
 * Implements a keybind and macro editor screen on top of the game's Screen class, editing the
 * bindings held by CyanKeysMod's settings. Every change builds a new settings value with
 * withBindings and passes it to setSettings, which stores it on the mod and saves it to disk.
 * Before each change, pushUndo records the whole settings value so that undo and redo can swap
 * full snapshots. Per-binding edit state lives in EditorDraft objects keyed by binding id and is
 * folded back into the binding by commitDraft. Deletions and a toggle need the user to hold for
 * one second, measured by the wall clock.
 */
/**
 * Most mutating methods end with init() so that the widgets are rebuilt from the new settings. The
 * Without-Undo variants leave both the snapshot and the rebuild to the caller.
 */
    private void drawScaledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Progress is multiplied by the stage count, floored and clamped, so a progress of exactly
        // 1.0 lands on the last stage and not one past it.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is drawn as the largest square that fits, centred in the rect. For example,
        // a 40x20 rect gets a 20x20 square offset 10 pixels to the right.
        int side = Math.min(rect.w, rect.h);
        int offsetX = rect.x + (rect.w - side) / 2;
        int offsetY = rect.y + (rect.h - side) / 2;
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                BREAKING_STAGES[stage],
                offsetX,
                offsetY,
                0.0F,
                0.0F,
                side,
                side,
                16,
                16,
                16,
                16
        );
    }

    private void renderTiledBar(NeoForge26DrawContext context, int y) {
        // The outer loop runs exactly once, covering a single 32-pixel-high row. The inner loop
        // tiles across the full screen width, and the last tile may extend past the edge.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(NeoForge26DrawContext context, int y, boolean top) {
        // Darkens the first and last pixel rows of the 32-pixel bar. The accent line sits on the
        // inner side: the second-to-last row for the top bar and the second row for the bottom
        // bar.
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

    private void drawOrientedTile(NeoForge26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        // The push and pop around the transform keep the rotation from leaking into later draws.
        matrices.pushMatrix();
        // Moves the origin to the tile centre, rotates by a whole number of quarter turns, then
        // moves back so the tile still covers x..x+32 and y..y+32. The 16x16 texture is drawn
        // stretched to 32x32.
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0D));
        matrices.translate(-16.0F, -16.0F);
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                CYAN_CONCRETE_POWDER,
                0,
                0,
                0.0F,
                0.0F,
                32,
                32,
                16,
                16,
                16,
                16
        );
        matrices.popMatrix();
    }

    /**
     * Gives each 32-pixel tile cell a fixed rotation that looks random but depends only on its
     * cell coordinates, so the pattern stays the same from frame to frame. The cell coordinates
     * are scrambled by multiply, xor and shift steps, and the low two bits choose 0 to 3 quarter
     * turns.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1F1F1F1F;
        hash ^= tileY * 0x5F356495;
        hash ^= 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Starts or restarts the hold timer. updateDeleteHold later acts on the stored target and
     * index once a full second has passed.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * This does nothing until deleteProgress reaches 1.0. The hold state is reset before init() so
     * that the rebuilt screen does not trigger the same delete again.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0D) {
            return;
        }
        // A single snapshot covers the delete, so one undo restores the binding or step.
        pushUndo();
        if (deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(deleteHoldIndex);
        } else if (deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(deleteHoldIndex);
        }
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        init();
    }

    private double deleteProgress() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return 0.0D;
        }
        // Progress rises linearly over one second and is capped at 1.0. For example, 250 ms after
        // beginDelete it is 0.25.
        return Math.min(1.0D, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0D);
    }

    /**
     * After one second of holding, anvilEggUnlocked flips. The start time is then cleared, so
     * continued holding does not flip it again until a new hold starts.
     */
    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0D;
        if (progress >= 1.0D) {
            anvilEggUnlocked = !anvilEggUnlocked;
            anvilEggHoldStart = -1L;
        }
    }

    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    /**
     * An out-of-range index is silently ignored. The list is copied because the settings' own list
     * is replaced through withBindings, not edited in place.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        // A null or blank title becomes "Unnamed Keybind". If the binding already has the
        // normalized title, nothing changes and no undo snapshot is taken.
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        // The inner macro receives the same new title, keeping its own id and actions, so that the
        // binding and its macro titles stay in step.
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                normalizedTitle,
                binding.key(),
                binding.triggerKind(),
                binding.repeatCount(),
                macro,
                binding.enabled()
        ));
    }

    /**
     * A direction of -1 or +1 swaps with the neighbour. For example, index 2 with -1 moves the
     * binding to index 1, and the selection follows it. Moves that would leave the list are
     * dropped before any undo snapshot is taken.
     */
    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        int target = index + direction;
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = target;
        init();
    }

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        // The draft is keyed by id, so it is removed before the binding leaves the list. Otherwise
        // a later binding reusing that id would pick up the stale draft.
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        // Keeps the selection in range. When the list becomes empty, min gives -1, and max lifts
        // that to 0.
        selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
    }

    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        if (index < 0 || target < 0 || index >= draft.steps.size() || target >= draft.steps.size()) {
            return;
        }
        pushUndo();
        EditorStep step = draft.steps.remove(index);
        draft.steps.add(target, step);
        draft.selectedStepIndex = target;
        // Reordering a draft step only takes effect once commitDraft rebuilds the binding's macro
        // from the draft.
        commitDraft(draft);
        init();
    }

    private void removeStep(EditorDraft draft, int index) {
        if (index < 0 || index >= draft.steps.size()) {
            return;
        }
        pushUndo();
        deleteStep(index);
        init();
    }

    /**
     * This acts on the selected binding's draft, not on a passed-in draft. The selected step index
     * is pulled back to the last remaining step, or -1 when none are left.
     */
    private void deleteStep(int index) {
        EditorDraft draft = selectedDraft();
        if (draft == null || index < 0 || index >= draft.steps.size()) {
            return;
        }
        draft.steps.remove(index);
        draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
        commitDraft(draft);
    }

    /**
     * Reading has a side effect: it clamps selectedBindingIndex into range. This method returns
     * null only when no bindings exist.
     */
    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    /**
     * The draft is built from the binding the first time it is asked for and reused after that, so
     * its edits survive init() calls until it is removed or cleared.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * The id counter starts at the list size plus one and counts up until the id is free. For
     * example, with 3 bindings where custom_4 is already taken, the new binding becomes custom_5,
     * titled "New Keybind 5". It starts with no key, a click trigger, a repeat count of 1 and an
     * empty macro.
     */
    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        int index = bindings.size() + 1;
        String id = "custom_" + index;
        while (containsBindingId(bindings, id)) {
            index++;
            id = "custom_" + index;
        }
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        CyanMacroBinding binding = new CyanMacroBinding(
                id,
                title,
                CyanKeyInput.unknown(),
                "click",
                1,
                macro,
                true
        );
        pushUndo();
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * This takes an undo snapshot but does not call init(), so the caller must refresh the
     * widgets.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) return;
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                newKey,
                binding.triggerKind(),
                binding.repeatCount(),
                binding.macro(),
                binding.enabled()
        ));
    }

    private String keyboardCodeName(int glfwKey) {
        // Maps GLFW key codes to names in the key.keyboard.* form. Letters and digits are computed
        // from their offset within the contiguous GLFW ranges; for example, GLFW_KEY_C gives
        // "key.keyboard.c". Keys not listed fall back to the raw numeric code.
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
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
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            default -> {
                if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) {
                    char letter = (char) ('a' + (glfwKey - GLFW.GLFW_KEY_A));
                    yield "key.keyboard." + letter;
                }
                if (glfwKey >= GLFW.GLFW_KEY_0 && glfwKey <= GLFW.GLFW_KEY_9) {
                    char digit = (char) ('0' + (glfwKey - GLFW.GLFW_KEY_0));
                    yield "key.keyboard." + digit;
                }
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    /**
     * Rebuilds the selected binding from the draft. Steps whose toMacroAction result is empty are
     * dropped from the macro, and the macro takes the binding's id and title. A trigger index
     * outside the catalog's trigger types keeps the binding's current trigger kind. This method
     * takes no undo snapshot.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()
                ? catalog.triggerTypes().get(draft.triggerIndex).id()
                : binding.triggerKind();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                binding.key(),
                triggerKind,
                draft.repeatCount,
                macro,
                binding.enabled()
        ));
    }

    private void pushUndo() {
        undoStack.add(mod.settings());
        // The oldest snapshot is dropped once the list holds more than 64. Any new change clears
        // the redo list, so a redo can only follow an undo.
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
        nameEditUndoPushed = false;
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current settings go onto the opposite stack before the swap, so undo and redo mirror
        // each other. Drafts are cleared so they are rebuilt from the restored bindings, and the
        // selection is clamped to the new list size.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        undoStack.add(mod.settings());
        CyanKeysSettings next = redoStack.remove(redoStack.size() - 1);
        setSettings(next);
        drafts.clear();
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    /**
     * Every change is saved immediately through CyanKeysNeoForgeLocalSettingsStore, including each
     * step of an undo or redo.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Filters by a case-insensitive substring of the registry id, with the query trimmed. A null
     * or blank query returns every item, except those whose default stack is empty.
     */
    private List<ItemStack> filteredItems(String query) {
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();

        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) {
                continue;
            }
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!normalized.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(normalized)) {
                continue;
            }
            stacks.add(stack);
        }

        return stacks;
    }

    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        // tryParse returns null for a malformed id, which leads to an empty result in the same way
        // as an id not in the registry.
        Identifier id = Identifier.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.getValue(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    private void drawMiniItem(NeoForge26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The stored index is clamped into the catalog's range, so a stale index falls back to the
        // first or last container type.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        // Configurable containers are labelled by their custom size, for example "9x3". Fixed
        // containers use their translation key.
        if (type.configurable()) {
            return Component.literal(step.customColumns + "x" + step.customRows);
        }
        return Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step);
        }
        return Component.translatable("screen.cyankeys.container.player_inventory");
    }

    /**
     * Only transfer steps choose their scopes from the selected containers. Every other step reads
     * from the player inventory and acts on the container.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    /**
     * A container type whose id is "player_inventory" counts as player scope, even though it is
     * chosen from the container list.
     */
    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        return "player_inventory".equals(selectedContainer(step, target).id())
                ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        // Player scope covers hotbar, main inventory, armor, offhand and crafting slots (0..45)
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops selected slots that no longer fit the current scope, then sets the single-slot fields
     * to the first remaining slot or -1. For example, switching the target from a 9x3 container
     * (27 slots) to a 3x3 one (9 slots) removes slot 12.
     */
    private void clampTargetSlot(EditorStep step) {
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    /**
     * Maps player slot numbers onto the 0..45 layout: 0-8 are the hotbar, 9-35 the main inventory,
     * 36-39 armor, 40 the offhand and 41-45 crafting. Any other number is labelled "player".
     */
    private String sourceLocationName(int slot) {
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
        // A location can only be named for a single slot. Zero or several selected slots are
        // summarized as "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

/*
 * Turns saved macro bindings into editable drafts and works out the text summaries and pixel
 * geometry of a keybind editor screen. EditorDraft.fromBinding maps each macro action to a step
 * whose action, trigger and container choices are stored as indices into the screen's catalog
 * lists. Those drafts feed the row-height math: stepRowHeight asks selectedStepSummaryHeight,
 * which measures the same summary strings drawn for a selected step. Layout is chained: the left
 * panel width fixes contentX, the trigger column width sets where the steps column starts, and
 * both set the parameter column. Each of these is recomputed from the current screen size, font
 * and settings on every call.
 */
    /**
     * Mutable editing state for one binding. A value of -1 in triggerIndex or selectedStepIndex
     * means nothing is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        /**
         * Steps keep the order of the macro's actions. Actions that could not be matched to a
         * catalog entry leave no gap.
         */
        private final List<EditorStep> steps = new java.util.ArrayList<>();

        // Builds editor steps from a saved binding; actions without a matching catalog entry are skipped.
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // A move-stack action becomes a "transfer" step, or a "transfer_item_slot" step
                // when the catalog has no "transfer". Its reference mode is fixed to 1, each
                // side's container is index 0 for player scope and 1 otherwise, and each single
                // slot becomes an ANY selection.
                if (action instanceof CyanMoveStackAction move) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        step.sourceContainerIndex = move.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.targetContainerIndex = move.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.setSourceSlots(java.util.List.of(move.from().index()), CyanSlotSelectionMode.ANY);
                        step.setTargetSlots(java.util.List.of(move.to().index()), CyanSlotSelectionMode.ANY);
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
                        // The container type id is looked up first. A blank or unknown id falls
                        // back to 0 for player scope or 1 otherwise, clamped into the catalog's
                        // range.
                        step.sourceContainerIndex = indexOfContainer(catalog, transfer.fromContainerTypeId(), transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                        step.targetContainerIndex = indexOfContainer(catalog, transfer.toContainerTypeId(), transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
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
                    // Any hand other than OFF maps to the main-hand swing entry.
                    int actionIndex = indexOfAction(catalog, swing.hand() == CyanPlayerHand.OFF ? "swing_off_hand" : "swing_main_hand");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                    }
                } else if (action instanceof CyanSelectHotbarSlotAction selectHotbarSlot) {
                    int actionIndex = indexOfAction(catalog, "select_hotbar_slot");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.setHotbarSlots(List.of(selectHotbarSlot.slot()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanPlayerAnimationAction animation) {
                    int actionIndex = indexOfAction(catalog, EditorStep.actionIdForAnimation(animation.animation()));
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.animationMode = animation.mode();
                    }
                }
                // A null step means the action type is unhandled here or its catalog id is
                // missing, so that action is silently dropped from the draft.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // If the trigger kind is not in the catalog, the first trigger is chosen, but only
            // when some step survived. A draft with no steps keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            // Copied as is, with no range check.
            draft.repeatCount = binding.repeatCount();
            // The first step is preselected so the editor opens with a step expanded. An empty
            // draft keeps -1.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null when nothing is selected or when the index no longer falls inside the step
         * list.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search that returns the first entry whose id matches, or -1. Callers treat a
         * negative result as an unsupported action and skip it.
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
         * Both a missing id and an unmatched id give the fallback clamped to [0, size - 1]. For
         * example, fallback 1 with a single container type gives 0. The result is never negative,
         * even for an empty list.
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

    /**
     * Produces "source -> target" from the button labels of the two selected containers.
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or an empty list reads "Any". ALL reads "All 1, 2". ANY reads just the slot when
     * there is one, otherwise "Any of ...". For example, hotbar slots [0, 2] in ANY mode give "Any
     * of 1, 3".
     */
    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode == CyanSlotSelectionMode.NONE || slots.isEmpty()) {
            return "Any";
        }
        String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
        return switch (mode) {
            // This repeats the early return, and it is also needed because a switch expression
            // over an enum must cover every constant.
            case NONE -> "Any";
            case ALL -> "All " + joined;
            case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
        };
    }

    /**
     * Counts the seven skin-layer flags. For example, with only cape and hat on the result is "2/7
     * skin layers, right main hand". Any main hand other than LEFT is reported as right.
     */
    private String playerOptionsSummary(EditorStep step) {
        int enabledLayers = 0;
        enabledLayers += step.skinCape ? 1 : 0;
        enabledLayers += step.skinJacket ? 1 : 0;
        enabledLayers += step.skinLeftSleeve ? 1 : 0;
        enabledLayers += step.skinRightSleeve ? 1 : 0;
        enabledLayers += step.skinLeftPants ? 1 : 0;
        enabledLayers += step.skinRightPants ? 1 : 0;
        enabledLayers += step.skinHat ? 1 : 0;
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    private String animationModeSummary(EditorStep step) {
        // Has no default branch, so the compiler requires a case for every animation mode
        // constant.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are stored zero-based but shown one-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Builds a new list so the caller's zero-based values are left untouched. For example, [0,
        // 8] becomes "1, 9".
        List<Integer> displaySlots = new java.util.ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", ". An empty list gives an empty string.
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
     * Column width over texture width, clamped to [0.55, 1], so a texture is only ever shrunk. For
     * example, 120/176 gives about 0.68, 300/176 gives 1.0, and 50/176 gives 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / textureW));
    }

    /**
     * Slots are numbered row-major on an 18-pixel pitch. For example, with 9 columns, row 1 column
     * 2 is slot 11 at (startX + 36, startY + 18).
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new java.util.ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column, startX + column * 18, startY + row * 18));
            }
        }
        return placements;
    }

    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums every row measured at the steps column width minus 8. Only the selected row can be
     * taller than the 39-pixel base.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are always 27 + 12 = 39 pixels. The selected row is 32 plus its summary
     * height, at least 39. For example, a two-line summary (22) gives max(39, 54) = 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Each wrapped line counts 11 pixels. Parameters hidden for the step's current settings are
     * skipped. An action with no parameters, or one whose parameters add nothing, still gets one
     * line.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        // Assumes actionIndex is a valid catalog index. fromBinding only creates steps from
        // indices it actually found.
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // These parameters add no summary height of their own.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case ITEM_FILTER -> {
                    int itemHeight = 0;
                    // An empty filter still reserves one "Any" row. Each item row is at least 18
                    // pixels tall, and its text wraps in a width 22 pixels narrower than the
                    // summary.
                    java.util.List<String> selectedItemIds = step.itemIds.isEmpty() ? java.util.List.of("") : step.itemIds;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(
                                18,
                                wrappedTextHeight(
                                        Component.translatable(
                                                "screen.cyankeys.keybinds.summary.item",
                                                itemId.isBlank() ? "Any" : itemId
                                        ),
                                        summaryW - 22
                                )
                        );
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "..." so the row still takes one line.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        return Math.max(11, height);
    }

    /**
     * Removes an 18-pixel number box, 27 pixels of controls and 18 pixels of spacing, with a floor
     * of 40. For example, a column of 162 gives 99.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return 42;
    }

    private int contentBottomY() {
        // Leaves 42 pixels free below the content area.
        return this.height - 32 - 10;
    }

    /**
     * Wide enough for the tab label plus 36, or for the longest binding title plus 73. The result
     * is clamped between 170 and min(340, max(180, width / 3)). For example, a screen 900 wide
     * caps it at 300.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : this.mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    private int contentX() {
        return 10 + this.leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - this.contentX() - 10;
    }

    /**
     * Fits the header plus 18, or the widest trigger label plus 16. The cap is a third of the
     * content width minus 44 (that base is at least 120), and never above 170. When the cap falls
     * below 96, clamp lets the minimum win, so the width stays at 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : this.catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, this.contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Takes half of what remains after the trigger column and gaps, at least 170. For example, 500
     * remaining gives 250, below the cap of min(310, 350). With 250 remaining the half is 125,
     * which is raised to 170.
     */
    private int stepsColumnWidth() {
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return this.contentX() + 12;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    /**
     * Extends to 12 pixels inside the content's right edge, but is never narrower than 120.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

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

    private Component enabledText() {
        return Component.translatable(this.mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If even "..." alone is too
     * wide, the loop stops at 0 and returns only "...".
     */
    private String truncate(String value, int maxWidth) {
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && this.font.width(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Lines are drawn 11 pixels apart, and the returned y sits just below the last line. Text that
     * splits into no lines still advances one line, which matches wrappedTextHeight's one-line
     * minimum.
     */
    private int drawWrappedText(NeoForge26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same 11-pixel spacing and one-line minimum as drawWrappedText, so measured
        // heights agree with drawn ones.
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins, because Math.max is applied last.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses strict comparisons, so rectangles that only touch along an edge do not count as
     * overlapping.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical span. It is true when the rect lies entirely between the clip's top
     * and bottom, whatever its x position.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * Class.forName with initialize set to false checks whether the class can be found by this
     * screen's class loader without running the class's static initializers. A
     * ClassNotFoundException becomes false.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

/*
 * Holds the editing state behind a macro keybind screen and turns it into the macro action objects
 * from the shared keybind library. The screen builds one editor catalog from the default action
 * types plus the container types that NeoForge26CyanContainerTypes supplies. Each EditorStep
 * stores integer indexes into that catalog's action and container lists, and every query re-reads
 * the catalog at that index. Slot choices are kept as ordered, duplicate-free lists. The first
 * entry of each list is cached as the step's primary slot and is used when an action needs a
 * single slot reference. toMacroAction reads all of this state to build the finished action.
 */
    // Editor state for one macro step: the selected action, its slot and container choices and player options.
    private static final class EditorStep {
        /**
         * Position in catalog.actionTypes(); the action id read at this position decides which
         * macro action toMacroAction builds.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Source and target start on different container entries, index 0 and index 1, so a new
         * transfer does not point both ends at the same container type.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Kept equal to the first entry of targetSlots, so the default of 8 matches the list's
         * initial contents of [8].
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * sourceSlots starts empty while sourceSlotMode starts as ANY, so slotMode(SOURCE) reports
         * NONE until a slot is chosen.
         */
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        /**
         * A stored mode is only reported while its list is non-empty; slotMode(target) returns
         * NONE for an empty list whatever this field holds.
         */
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
         * Value 0 shows the item filter and value 1 shows the source slot picker for transfer and
         * drop (see isParameterVisible); any other value hides both.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; an id with no entry counts as expanded.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These three queries, and hasParameterKind, read the action type at actionIndex without a
         * range check, unlike isParameterVisible.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        /**
         * Reports true if any declared parameter of the current action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        /**
         * The first toggle on an unseen parameter stores false, because a missing entry reads as
         * expanded.
         */
        void toggleParameter(CyanKeyActionParameter parameter) {
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection and keeps the order of first appearance, dropping nulls, blank
         * ids and repeats. For example, [a, "", a, b] becomes [a, b]; a null list leaves the
         * selection empty.
         */
        void setItemIds(List<String> ids) {
            itemIds.clear();
            if (ids == null) {
                return;
            }
            for (String id : ids) {
                if (id != null && !id.isBlank() && !itemIds.contains(id)) {
                    itemIds.add(id);
                }
            }
        }

        /**
         * Clicking a selected id always deselects it, whatever the flag. Otherwise a plain click
         * replaces the selection and an additive click appends. For example, [a, b] toggled with c
         * and false gives [c]; toggled with a, it gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection) {
            if (itemIds.remove(itemId)) {
                return;
            }
            if (!addToSelection) {
                itemIds.clear();
            }
            itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target) {
            return target == SlotTarget.SOURCE ? sourceContainerIndex : targetContainerIndex;
        }

        /**
         * Setter overload of containerIndex; it stores the value as given, and containerTypeId
         * clamps it later when the id is read.
         */
        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                sourceContainerIndex = index;
            } else {
                targetContainerIndex = index;
            }
        }

        /**
         * A null mode falls back to ANY. When the filtered list is empty, the primary source slot
         * becomes -1; the hotbar setter uses 0 instead, so hotbarSlot is never negative.
         */
        void setSourceSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(sourceSlots, slots);
            sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            sourceSlot = primarySlot(sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(targetSlots, slots);
            targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            targetSlot = primarySlot(targetSlots, -1);
        }

        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * Toggling replaces any explicit mode. An empty result becomes NONE and a non-empty one
         * becomes ANY, so a mode set earlier through slotMode is lost on the next click.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> {
                    toggleSlot(sourceSlots, slot, addToSelection);
                    sourceSlotMode = sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    sourceSlot = primarySlot(sourceSlots, -1);
                }
                case TARGET -> {
                    toggleSlot(targetSlots, slot, addToSelection);
                    targetSlotMode = targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    targetSlot = primarySlot(targetSlots, -1);
                }
                case HOTBAR -> {
                    toggleSlot(hotbarSlots, slot, addToSelection);
                    hotbarSlotMode = hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * Returns the live list, so a caller's changes skip the mode and primary-slot updates that
         * the setters make.
         */
        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Switching to NONE empties the list. Switching away from NONE with an empty list seeds it
         * with the last primary slot, or 0 when that was -1, so a non-NONE mode always has at
         * least one slot.
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        sourceSlots.clear();
                        sourceSlot = -1;
                    } else if (sourceSlots.isEmpty()) {
                        sourceSlot = sourceSlot >= 0 ? sourceSlot : 0;
                        sourceSlots.add(sourceSlot);
                    }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        targetSlots.clear();
                        targetSlot = -1;
                    } else if (targetSlots.isEmpty()) {
                        targetSlot = targetSlot >= 0 ? targetSlot : 0;
                        targetSlots.add(targetSlot);
                    }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        hotbarSlots.clear();
                    } else if (hotbarSlots.isEmpty()) {
                        hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    }
                    // Recomputed after both branches, which resets hotbarSlot to 0 once the list
                    // has been cleared.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * The copy is required because setSourceSlots clears sourceSlots before refilling it.
         * Without it, setTargetSlots would receive the target's own values rather than the old
         * source slots.
         */
        void swapSourceAndTargetSlots() {
            List<Integer> oldSourceSlots = new ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Chooses the action by comparing the catalog id at actionIndex against fixed ids, checked
         * in order. Ids that match no branch and no animation yield an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // Moving into the player inventory records the source's container type as the
                // action's container. For example, a source type X and target player_inventory
                // give X, while any other target gives the target's own type.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // A missing source slot falls back to slot 0. A missing target slot stays -1,
                // which lets the slot lists and modes passed alongside describe the target.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId)) {
                // Drop always refers to the player inventory, whatever the source container index
                // holds.
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0));
                return Optional.of(new CyanDropAction(slotReferenceMode, itemIds, from, sourceSlots, sourceSlotMode));
            }
            if ("run_command".equals(actionId)) {
                return Optional.of(new CyanRunCommandAction(textValue));
            }
            if ("send_chat".equals(actionId)) {
                return Optional.of(new CyanSendChatAction(textValue));
            }
            if ("delay_ticks".equals(actionId)) {
                return Optional.of(new CyanDelayAction(delayTicks));
            }
            if ("player_options".equals(actionId)) {
                return Optional.of(new CyanPlayerOptionsAction(playerOptions()));
            }
            if ("swing_main_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId)) {
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // The five player_* ids map to animations; any other id returns null and falls through
            // to the remaining checks.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both ends are player inventory slots, and an empty selection on either side
                // becomes slot 0.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument restores CyanPlayerOptions.defaults() rather than leaving the current
         * skin and hand fields unchanged.
         */
        private void applyPlayerOptions(CyanPlayerOptions options) {
            CyanPlayerOptions normalized = options == null ? CyanPlayerOptions.defaults() : options;
            skinCape = normalized.cape();
            skinJacket = normalized.jacket();
            skinLeftSleeve = normalized.leftSleeve();
            skinRightSleeve = normalized.rightSleeve();
            skinLeftPants = normalized.leftPants();
            skinRightPants = normalized.rightPants();
            skinHat = normalized.hat();
            mainHand = normalized.mainHand();
        }

        /**
         * Packs the seven skin-part flags and the main hand in the constructor order that
         * applyPlayerOptions reads back.
         */
        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(skinCape, skinJacket, skinLeftSleeve, skinRightSleeve, skinLeftPants, skinRightPants, skinHat, mainHand);
        }

        /**
         * Inverse of animationForActionId; the two switches must list the same id for each
         * animation.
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

        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            // Out-of-range indexes are pinned to the list bounds. For example, index 5 with three
            // container types reads entry 2, and index -1 reads entry 0.
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        /**
         * Only the player_inventory type id maps to PLAYER; every other container type id counts
         * as CONTAINER.
         */
        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        // Only transfer and drop actions hide some of their parameters, depending on the slot reference mode.
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            // An index outside the catalog shows every parameter rather than failing.
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size()) {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            // Every other action shows all its parameters, so the switch below only governs
            // transfer and drop.
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case SLOT_REFERENCE_MODE -> true;
                case SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                case TRANSFER_DIRECTION_MODE -> isTransfer;
                // The item filter and the source slot picker are mutually exclusive. With the
                // default mode 1, a drop step shows the source slot and hides the item filter.
                case ITEM_FILTER -> slotReferenceMode == 0;
                case CONTAINER_TYPE -> isTransfer;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT -> isTransfer;
                default -> true;
            };
        }

        /**
         * Copies only non-null, non-negative slots, each at most once in first-seen order. For
         * example, [3, -1, 3, 5] becomes [3, 5].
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
            // Boxing forces List.remove(Object), so the slot number is matched as a value;
            // remove(int) would treat it as a list position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first slot chosen counts as primary, so it is the one used where a macro action
         * takes a single slot.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        /**
         * Keeps the result within 0 and size - 1; when size is 0, the upper bound is also 0.
         */
        private static int clampIndex(int index, int size) {
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }

    }
}
