/*
 * Draws the keybind-macro settings screen: a list of bindings on the left and an editor for the
 * selected binding on the right. Panels and buttons are painted by hand rather than as widgets.
 * Each render pass first advances the hold timers, then clears and refills the button and hitbox
 * lists, so the clickable regions always match the last frame drawn. Only the text boxes are real
 * widgets. init() rebuilds them from the current selection and must run again whenever the
 * selection, tab or binding list changes. Settings changes push a snapshot onto the undo stack
 * first and are then applied through setSettings or commitDraft.
 */
package dev.brinonix.cyankeys.platform.neoforge21;
import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyankeys.CyanKeysMod;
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

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import org.lwjgl.glfw.GLFW;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Each tab carries its translation key; KEYBINDS uses the same key that leftPanelWidth
     * measures.
     */
    /**
     * Top-row tabs, each labelled by a translation key. drawTabs makes one button per constant, so
     * adding a constant adds a tab.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Which kind of item a hold-to-delete removes; NONE marks that no hold is running.
     */
    private enum DeleteTarget {
        NONE, KEYBIND, STEP
    }

    /**
     * Screen-space rectangle, tested as half-open: Rect(10,10,20,19) contains (29,28) but not
     * (30,10).
     */
    /**
     * The hit test is half-open. Rect(10, 10, 20, 18) contains x from 10 to 29 and y from 10 to
     * 27, so buttons that touch edges never both claim a pixel.
     */
    /**
     * contains is half-open: Rect(10, 10, 18, 18) contains x from 10 to 27, but not 28.
     */
    /**
     * contains treats the right and bottom edges as exclusive, so a 10-wide rect at x 0 holds px 0
     * to 9.
     */
    /**
     * Screen-space rectangle used for both drawing and hit-testing.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * The range is half-open, so the left and top edges are inside and the right and bottom
         * edges are not. For example, Rect(10, 20, 5, 5) contains (14, 24) but not (15, 24), so
         * two rectangles placed edge to edge never both claim one pixel.
         */
        boolean contains(int px, int py) {
            // Half-open on the right and bottom: Rect(10, 10, 5, 5) contains x from 10 to 14, but
            // not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }

    }

    /**
     * Pairs a hit rectangle with the action run when that rectangle is clicked.
     */
    /**
     * A clickable region paired with what to run when it is hit. Rebuilt from scratch every frame.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    /**
     * Texture drawn, rotated per tile, as the 32x32 background tile by drawOrientedTile.
     */
    private static final ResourceLocation CYAN_CONCRETE_POWDER = ResourceLocation.withDefaultNamespace(
            "textures/block/cyan_concrete_powder.png");
    private static final ResourceLocation ICON_UP = ResourceLocation.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/up.png");
    private static final ResourceLocation ICON_DOWN = ResourceLocation.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/down.png");
    private static final ResourceLocation ICON_DELETE = ResourceLocation.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/cross.png");
    private static final ResourceLocation ICON_ON = ResourceLocation.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/on.png");
    private static final ResourceLocation ICON_OFF = ResourceLocation.fromNamespaceAndPath("cyankeys",
            "textures/gui/icons/off.png");
    /**
     * Each texture is drawn from the top-left of a 256x256 texture space, using the width and
     * height the caller passes; see drawVanillaTexture.
     */
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/inventory.png");
    private static final ResourceLocation GENERIC_54_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/generic_54.png");
    private static final ResourceLocation HOPPER_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/hopper.png");
    private static final ResourceLocation DISPENSER_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/dispenser.png");
    private static final ResourceLocation FURNACE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/furnace.png");
    private static final ResourceLocation CRAFTING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/crafting_table.png");
    private static final ResourceLocation LOOM_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/loom.png");
    private static final ResourceLocation CARTOGRAPHY_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/cartography_table.png");
    private static final ResourceLocation SMITHING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/smithing.png");
    private static final ResourceLocation STONECUTTER_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/stonecutter.png");
    private static final ResourceLocation GRINDSTONE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/grindstone.png");
    private static final ResourceLocation ENCHANTING_TABLE_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/enchanting_table.png");
    private static final ResourceLocation ANVIL_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/anvil.png");
    private static final ResourceLocation BEACON_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/beacon.png");
    private static final ResourceLocation BREWING_STAND_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/brewing_stand.png");
    private static final ResourceLocation MERCHANT_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/merchant.png");
    private static final ResourceLocation CRAFTER_TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/crafter.png");
    /**
     * Breaking-stage overlays drawn over a delete icon while it is held, indexed by how far the
     * hold has progressed.
     */
    private static final ResourceLocation[] BREAKING_STAGES = {
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_0.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_1.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_2.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_3.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_4.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_5.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_6.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_7.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_8.png"),
            ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_9.png")
    };
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    /**
     * Background bars are tiled with 16-pixel textures drawn at double size, so each tile covers
     * 32 pixels.
     */
    private static final int TILE_SIZE = TEXTURE_SIZE * 2;
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
    /**
     * Colours are packed ARGB, so the high byte is alpha. 0x66 and 0x88 give translucent panels,
     * and 0xFF makes text fully opaque.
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
    private static final int ROW_CONTROL_SIZE = 12;
    private static final int ROW_CONTROL_GAP = 3;
    private static final int COLUMN_GAP = 10;
    /**
     * How long, in milliseconds, a delete button must be held before the delete happens.
     */
    private static final int DELETE_HOLD_MS = 1_000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;
    private static final int DISABLED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int ACCENT_TEXT_COLOR = 0xFFA0E8EA;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    private static final int DARK_TEXT_COLOR = 0xFF102020;
    private final CyanKeysMod mod;
    private final Screen parent;
    /**
     * Drafts keep positions in this catalog's trigger and action lists (triggerIndex,
     * actionIndex), so these indices only mean something against this list order.
     */
    /**
     * Built once per screen instance. actionTypes() is indexed by step.actionIndex, and
     * containerTypes() by the step's source and target container indexes.
     */
    /**
     * Built once per screen instance; its containerTypes() size sets the scroll limit of the
     * container list.
     */
    /**
     * Catalog of action, trigger and container types, built from the defaults plus this platform's
     * container types; step and trigger indices in drafts index into its lists.
     */
    /**
     * Built once per screen instance. The order of its actionTypes list defines the indices stored
     * in a step's actionIndex, which selectedStepSummaryHeight later reads back.
     */
    /**
     * The catalog is built once for each screen from the defaults plus the NeoForge container
     * types. The actionIndex and container indices stored in each EditorStep are only meaningful
     * against this one instance.
     */
    /**
     * Catalog of editor actions and parameter kinds, built from the container types this platform
     * provides. init() queries it to decide which parameter fields a step needs.
     */
    private final CyanKeybindEditorCatalog catalog =
            CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());
    /**
     * Working copies of bindings, keyed by binding id and created lazily by ensureDraft; cleared
     * on undo and redo because they would no longer match the restored settings.
     */
    /**
     * Per-binding editing state, keyed by a string and created on demand by ensureDraft when a row
     * is selected.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Expanded or collapsed state of each palette group, keyed by ActionGroup id; a group with no
     * entry counts as expanded.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Click targets registered during drawing, in draw order; each pairs a rectangle with the
     * action run when it is hit.
     */
    /**
     * Filled while drawing, so the clickable areas always match what was last painted.
     */
    /**
     * These lists are filled during drawing and read by mouseClicked, so a click can only reach a
     * control that was registered while being drawn.
     */
    /**
     * Clickable regions registered during the current frame. render() clears them before
     * redrawing, so a stale region from an earlier layout can never be hit.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Snapshots of whole settings taken before each change, newest last, capped at 64 by pushUndo;
     * redoStack holds snapshots popped by undo and is emptied by any new change.
     */
    /**
     * Snapshots of whole settings objects. pushUndo records one before a change is applied.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Decided once, when the screen is built, by checking whether the speech screen class can be
     * loaded. It controls whether the Voice tab is drawn.
     */
    private final boolean speechAvailable = isClassPresent("dev.brinonix.cyanspeech.platform.neoforge21.CyanSpeechNeoForgeScreens");
    private Tab activeTab = Tab.KEYBINDS;
    /**
     * May go stale after bindings shrink; selectedBinding clamps it and writes the clamped value
     * back before use.
     */
    private int selectedBindingIndex;
    private int keybindScroll;
    /**
     * Pixel scroll offsets. actionScroll is shared by the step list and the action palette and is
     * reset to 0 when the palette opens.
     */
    private int actionScroll;
    /**
     * Pixel offset into the parameter list, clamped to the valid range on every draw.
     */
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Written at the end of drawParameterSection and read at the start of the next call. A card
     * that expands or collapses therefore changes the scroll limit one frame later.
     */
    /**
     * Read by mouseScrolled to cap parameterScroll at this height minus the visible parameter
     * area.
     */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Counts rows, not pixels: it is the index of the first visible container type, and both
     * columns share it.
     */
    private int containerScroll;
    /**
     * Bounds of the last drawn container list, covering both the from and to columns.
     */
    /**
     * When set and under the cursor, the wheel moves containerScroll by whole entries rather than
     * pixels.
     */
    private Rect containerListBounds;
    /**
     * Which list the held delete button belongs to and the row it is on; NONE and -1 mean no
     * delete is being held.
     */
    /**
     * Hold state for press-and-hold deletion; mouseReleased always puts it back to NONE and -1.
     */
    /**
     * NONE means no hold-to-delete is running; with deleteHoldIndex and deleteHoldStartedMs it
     * records what is being held and since when.
     */
    /**
     * Which kind of delete button is being held and at which index. NONE with index -1 means no
     * hold is in progress.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 means no hold is in progress; any value of zero or more is a System.currentTimeMillis
     * timestamp that the anvil layout turns into overlay progress.
     */
    /**
     * -1 means no hold in progress; a left press inside anvilEggRect stores the current time in
     * milliseconds.
     */
    /**
     * Start time in milliseconds of the current hold, or -1 when none is running; a one-second
     * hold flips anvilEggUnlocked.
     */
    /**
     * -1 means no anvil hold is running. Otherwise it holds the time the hold began.
     */
    private long anvilEggHoldStart = -1L;
    /**
     * Chooses which of the two literal strings the anvil name box shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Stays null until the anvil layout has been drawn once, then is rebuilt every frame at the
     * current position and scale.
     */
    private Rect anvilEggRect = null;
    /**
     * Set by clicking the key button; while true, the key button shows the press-any prompt
     * instead of the bound key.
     */
    /**
     * While true, the next mouse click or key press is assigned to the selected binding instead of
     * acting on the UI.
     */
    private boolean isCapturingKey = false;
    /**
     * Set while code calls setValue on a text field, so the responders ignore that programmatic
     * change and do not rename the binding or push an undo.
     */
    private boolean suppressTextFieldChanges;
    /**
     * Set once a rename has pushed an undo entry, so later renames add no further entries while it
     * stays set and share that one.
     */
    /**
     * These flags make a run of typing push only one undo snapshot. They are cleared when another
     * binding row is selected.
     */
    private boolean nameEditUndoPushed;
    /**
     * Records whether an undo snapshot was already taken for the current text edit; cleared
     * whenever another step is selected or a step is added, so the next edit starts a fresh
     * snapshot.
     */
    private boolean actionTextEditUndoPushed;
    /**
     * Set by drawItemFilterParameter so mouseScrolled can tell when the wheel is over the item
     * grid.
     */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox nameField;
    private EditBox actionTextField;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    CyanKeysNeoForgeConfigScreen(CyanScreen screen, CyanKeysMod mod, Screen parent) {
        // The title comes from the shared screen description. mod supplies the live settings, and
        // parent is the screen restored on close.
        super(Component.literal(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Removes the old widgets and forgets the old fields so that no stale text box stays bound
        // to a binding or step that is no longer selected.
        clearWidgets();
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        setFocused(null);
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // The name box spans the trigger and steps columns, but it is capped at the content
            // width minus 24, and that cap is never less than 120.
            nameField = new EditBox(this.font, editorNameX(), editorNameY(), Math.min(triggerColumnWidth() + stepsColumnWidth() + COLUMN_GAP, Math.max(120, contentWidth() - 24)), 18, Component.translatable("screen.cyankeys.keybinds.name"));
            nameField.setMaxLength(80);
            // Fill in the current title without the responder treating it as a user rename.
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
        EditorStep step = draft == null ? null : draft.selectedStep();
        // The item search box is created only when a trigger is selected (triggerIndex >= 0) and
        // that step takes an item filter.
        if (draft != null && draft.triggerIndex >= 0 && step != null && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30, Math.max(80, parameterColumnWidth() - 16), 18, Component.translatable("screen.cyankeys.keybinds.item_search"));
            itemSearchField.setValue(draft.itemSearch);
            itemSearchField.setResponder(value -> {
                // Typing writes the search text into the draft and jumps the item grid back to the
                // top, because the filtered list may now be shorter.
                draft.itemSearch = value;
                itemScroll = 0;
            });
            // Created hidden. render() hides it again at the start of every frame, so it shows
            // only when that frame's drawing makes it visible.
            itemSearchField.setVisible(false);
            addRenderableWidget(itemSearchField);
        }
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18, Component.translatable("screen.cyankeys.parameter.command_text"));
            actionTextField.setMaxLength(256);
            suppressTextFieldChanges = true;
            actionTextField.setValue(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // The step is looked up again when the callback runs instead of being captured, so
                // edits always go to whichever step is selected at that moment.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                // An unchanged value is ignored, so neither an undo snapshot nor a commit is
                // produced.
                if (selected == null || selected.textValue.equals(value)) {
                    return;
                }
                if (!actionTextEditUndoPushed) {
                    pushUndo();
                    actionTextEditUndoPushed = true;
                }
                selected.textValue = value;
                commitDraft(selectedDraft());
            });
            actionTextField.setVisible(false);
            addRenderableWidget(actionTextField);
        }
    }

    /**
     * Returns to the screen that opened this one. onClose, which runs on Escape, goes through the
     * same path.
     */
    private void close() {
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        NeoForge21DrawContext context = new NeoForge21DrawContext(graphics);
        // Hold timers are advanced before the button list is cleared, so any delete or unlock that
        // completes acts on the previous frame's state.
        updateDeleteHold();
        updateAnvilEggHold();
        uiButtons.clear();
        itemHitboxes.clear();
        slotHitboxes.clear();
        itemGridBounds = null;
        containerListBounds = null;
        anvilEggRect = null;
        // Text fields start each frame hidden, so a field belonging to a panel that is not drawn
        // this frame cannot be seen or clicked.
        if (itemSearchField != null) {
            itemSearchField.setVisible(false);
        }
        if (actionTextField != null) {
            actionTextField.setVisible(false);
        }
        context.fill(0, 0, this.width, this.height, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, this.height - BAR_HEIGHT);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, this.height - BAR_HEIGHT, false);
        // A darker panel is laid over the tiled top and bottom bars so the title and buttons stay
        // readable.
        context.fill(0, 0, this.width, BAR_HEIGHT, PANEL_COLOR);
        context.fill(0, this.height - BAR_HEIGHT, this.width, this.height, PANEL_COLOR);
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
        context.drawCenteredTextWithShadow(this.font, this.title, this.width / 2, 13, TEXT_COLOR);
        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // Called last so the widgets (the text boxes) are drawn over the hand-painted panels.
        super.render(graphics, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(NeoForge21DrawContext context, int mouseX, int mouseY) {
        Rect done = new Rect(10, this.height - 27, 92, 20);
        Rect enabled = new Rect(this.width - 118, this.height - 27, 108, 20);
        drawButton(context, done, Component.translatable("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        // The current settings are snapshotted before enabled is flipped, so the toggle can be
        // undone.
        uiButtons.add(new UiButton(enabled, () -> {
            pushUndo();
            setSettings(mod.settings().withEnabled(!mod.settings().enabled()));
        }));
    }

    private void drawTabs(NeoForge21DrawContext context, int mouseX, int mouseY) {
        int x = 10;
        if (speechAvailable) {
            // Each tab is at least 92 pixels wide, or its label width plus 22 if that is larger.
            // An 8-pixel gap follows each tab.
            int voiceWidth = Math.max(92, this.font.width("Voice") + 22);
            Rect voice = new Rect(x, 8, voiceWidth, 20);
            drawButton(context, voice, Component.literal("Voice"), false, false, mouseX, mouseY);
            uiButtons.add(new UiButton(voice, this::openSpeech));
            x += voiceWidth + 8;
        }
        for (Tab tab : Tab.values()) {
            int tabWidth = Math.max(92, this.font.width(Component.translatable(tab.translationKey)) + 22);
            drawButton(context, new Rect(x, 8, tabWidth, 20), Component.translatable(tab.translationKey), tab == activeTab, false, mouseX, mouseY);
            Tab selected = tab;
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> {
                activeTab = selected;
                // Switching tabs rebuilds the widgets, because the text fields depend on what the
                // active tab shows.
                init();
            }));
            x += tabWidth + 8;
        }
        // Undo and redo sit at the right edge, each 68 pixels wide, with a 6-pixel gap between
        // them.
        Rect undo = new Rect(this.width - 154, 8, 68, 20);
        Rect redo = new Rect(this.width - 80, 8, 68, 20);
        drawButton(context, undo, Component.translatable("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, Component.translatable("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo));
        uiButtons.add(new UiButton(redo, this::redo));
    }

    private void openSpeech() {
        // The speech screen is found by reflection, so this class compiles and runs without that
        // library. create is called as a static method, with this screen as the one to return to.
        try {
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.neoforge21.CyanSpeechNeoForgeScreens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, Screen.class);
            createMethod.setAccessible(true);
            minecraft.setScreen((Screen) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("§ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // Skipped when no player is present, for example before a world is joined.
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        minecraft.player.displayClientMessage(Component.literal(message), true);
    }

    private void drawKeybindList(NeoForge21DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 10, y + 10, TEXT_COLOR);
        int listTop = y + 28;
        int listBottom = bottomY - 32;
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // The scroll limit is total row height minus visible height, and never less than zero. For
        // example, 10 rows 30 pixels tall in a 200-pixel list give a maximum of 300 - 200 = 100.
        int maxScroll = Math.max(0, bindings.size() * rowH - (listBottom - listTop));
        // Clamping here also fixes a stale scroll offset after bindings are deleted.
        keybindScroll = clamp(keybindScroll, 0, maxScroll);
        // The scissor clips partly visible rows to the list area. Rows that are fully outside are
        // skipped below and register no buttons, so hidden rows cannot be clicked.
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + i * rowH - keybindScroll;
            if (rowY + rowH < listTop || rowY > listBottom) {
                continue;
            }
            drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
        }
        context.disableScissor();
        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, Component.translatable("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // A new binding changes the list, so init() runs to rebuild the fields for the resulting
        // selection.
        // Registered first, so a row partly hidden below the list cannot take its clicks.
        uiButtons.add(0, new UiButton(create, () -> {
            addNewKeybind();
            init();
        }));
    }

    private void drawKeybindRow(NeoForge21DrawContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding with no key assigned is shown in red, unless it is selected, where the
        // selected colours win.
        boolean incomplete = binding.key().isUnknown();
        // The controls form two columns, each 12 pixels wide, 27 pixels in total. Each column
        // stacks two icons: on/off over delete, and up over down.
        int controlsW = ROW_CONTROL_SIZE * 2 + ROW_CONTROL_GAP;
        int rowH = rowControlStackHeight() + 4;
        // The name click area stops 12 pixels before the controls begin (at least 40 pixels are
        // kept), so clicking an icon never selects the row by accident.
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? PANEL_HOVER_COLOR : incomplete ? INCOMPLETE_BG_COLOR : PANEL_STRONG_COLOR);
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : incomplete ? INCOMPLETE_BORDER_COLOR : 0x55333333);
        context.drawTextWithShadow(this.font, Component.literal(truncate(binding.title(), nameW - 8)), x + 6, y + (rowH - 8) / 2 + 1,
                binding.enabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        // Selecting a row resets the once-per-edit undo flags and the parameter scroll, makes sure
        // a draft exists, and rebuilds the fields for the new binding.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            init();
        }));
        int buttonX = x + rowW - controlsW - 5;
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // Toggling builds a copy of the binding with every field kept and enabled inverted, then
        // writes it back at the same index.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY,
                () -> replaceBinding(index, new CyanMacroBinding(
                        binding.id(),
                        binding.title(),
                        binding.key(),
                        binding.triggerKind(),
                        binding.repeatCount(),
                        binding.macro(),
                        !binding.enabled())));
        Rect delete = new Rect(buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ROW_CONTROL_SIZE, ROW_CONTROL_SIZE);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // Clicking starts a timed hold instead of deleting at once. The breaking overlay above
        // shows its progress.
        uiButtons.add(new UiButton(delete,
                () -> beginDelete(DeleteTarget.KEYBIND, index)));
        // Moves to the second control column. The 3-pixel step matches ROW_CONTROL_GAP.
        buttonX += ROW_CONTROL_SIZE + 3;
        // Up and down move the binding one position in the list.
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY,
                () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ICON_DOWN, false, mouseX, mouseY,
                () -> moveBinding(index, 1));
    }

/*
 * Draws the editor for the selected macro keybinding from an editable draft, in three columns: the
 * trigger key and behaviour type, the ordered action steps (or a grouped palette for adding one),
 * and the parameters of the selected step. Drawing and clicking are coupled: each draw pass adds
 * rectangles with Runnable actions to uiButtons. Those actions change the draft, the selection or
 * the scroll state, then call init() or hand the draft to commitDraft. Each scroll offset is
 * clamped while drawing, against the content height measured in that same pass. Step deletion
 * starts a hold, tracked by deleteHoldTarget and deleteHoldIndex, and a breaking overlay shows its
 * progress.
 */
    /**
     * Chooses which of a step's slot settings a shared picker reads and writes; SOURCE and TARGET
     * also pick the from and to columns of the container list.
     */
    /**
     * Passed unchanged through every layout to selectedContainer and drawSlotHighlight, so a
     * single set of layout code serves each side being edited.
     */
    /**
     * Selects which slot list, selection mode and container of a step an operation reads.
     */
    /**
     * Distinguishes the three slot lists a step carries: source, target and hotbar.
     */
    /**
     * Picks which slot list, mode and primary slot a call works on. For the container-index
     * accessors, any value other than SOURCE (including HOTBAR) means the target container.
     */
    /**
     * Chooses which slot parameter of a step the summary helpers describe.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * With no selected binding, only a placeholder message is drawn. The columns appear in order:
     * steps only once a trigger index is chosen, and parameters only when a step is also selected.
     */
    private void drawKeybindEditor(NeoForge21DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, MUTED_TEXT_COLOR);
            return;
        }
        EditorDraft draft = ensureDraft(binding);
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();
        drawTriggerSection(context, draft, triggerX, sectionY, triggerColumnWidth(), bottomY, mouseX, mouseY);
        if (draft.triggerIndex >= 0) {
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * Draws the key capture button, then a scissored, scrollable list of behaviour types. Below
     * the list come the selected type's wrapped description and, for the repeat type, count
     * controls. It ends by re-clamping behaviourScroll.
     */
    private void drawTriggerSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Only one input kind exists, so this button is always drawn as selected and registers no
        // click.
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else {
            if (binding == null || binding.key().isUnknown()) {
                keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
            } else {
                keyLabel = binding.key().code();
            }
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Starts key capture and calls init(); the label switches to the prompt on the next draw.
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init();
        }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // Rows are laid out from behaviourTop shifted up by behaviourScroll. The scissor hides
        // anything outside the column area, and the same area goes to addVisibleButton as clip
        // bounds.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                pushUndo();
                draft.triggerIndex = index;
                parameterScroll = 0;
                commitDraft(selectedDraft());
                init();
            });
            cursorY += 22;
        }
        // The bounds check keeps a stale or negative triggerIndex from indexing past the catalog
        // list.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description wraps to the column width and advances 11 pixels per line, followed
            // by a 6-pixel gap.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, MUTED_TEXT_COLOR);
                descY += 11;
            }
            cursorY = descY + 6;
            // Count controls are added only for the trigger type whose catalog id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, -1);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // The count stays within 1..999: minus at 1 stays 1, and plus at 999 stays
                    // 999. The change is committed through selectedDraft().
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
        // Adding behaviourScroll back gives the content height without scroll. Example: top 100,
        // scroll 20, final cursorY 250 gives totalH 170; with a 120-pixel viewport, the scroll is
        // clamped to at most 50, and the result applies from the next frame.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * Draws the step list title and an add/cancel toggle. While adding, the palette replaces the
     * list; otherwise the steps are drawn in a framed, scissored, scrolled list.
     */
    private void drawActionSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // The toggle is right-aligned in the title row, 70 pixels wide and drawn 4 pixels above
        // the title baseline.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
            init();
        }));

        int listTop = y + 18;
        int listBottom = bottomY - 8;
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
            return;
        }

        drawListFrame(context, x, listTop, columnW, listBottom - listTop);
        context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
        int contentHeight = totalStepListHeight(draft);
        // The viewport loses 8 pixels for the 4-pixel padding above and below the rows.
        // actionScroll is clamped here, before any row is placed.
        int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows wholly outside the list are neither drawn nor made clickable. cursorY still
            // advances by their height, so later rows keep correct positions.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
                continue;
            }
            cursorY += rowH;
        }
        context.disableScissor();
    }

    /**
     * Draws collapsible group headers and, inside each expanded group, one row per known action.
     * It clamps actionScroll against actionPaletteContentHeight, and only rectangles that
     * intersect the clip area are drawn and made clickable.
     */
    private void drawActionPalette(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, -1);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport runs from listTop to one pixel above bottomY and never goes negative.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // A header off screen is skipped, but its height still moves cursorY on.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // The toggle uses the expanded value read at draw time, so each click flips
                    // the stored state once.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Ids missing from the catalog are skipped without using a row, matching the count
                // in actionPaletteContentHeight.
                int index = actionIndexForId(actionId);
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Must follow the same layout as drawActionPalette: 4 pixels of top padding, one header per
     * group, and one row per catalog-known id in expanded groups. Example: all five groups
     * expanded with all 14 ids known gives 4 + 5×24 + 14×24 = 460.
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
     * A fixed grouping, built anew on each call. Labels are shown as literal text, and ids are
     * resolved to catalog indices by actionIndexForId.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of(
                        "swing_main_hand", "swing_off_hand", "select_hotbar_slot",
                        "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")),
                new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")),
                new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")),
                new ActionGroup("technical", "Technical", List.of("delay_ticks")),
                new ActionGroup("items", "Items", List.of("drop", "transfer"))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search of the catalog that returns the first matching index, or -1 when the id is
     * absent.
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
     * Takes the undo snapshot before changing anything. It then appends and selects the new step,
     * closes the palette, resets the parameter and item scrolls, clears the text-edit undo flag,
     * commits the draft and calls init().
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

    /**
     * Draws one step card: the 1-based number, the truncated action name, up/down/delete icons
     * and, for the selected step, its parameter summary. It registers separate click areas for
     * selecting, moving and deleting.
     */
    private void drawStepRow(NeoForge21DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        // The row height includes a 6-pixel gap below the card, so the card is drawn rowH - 6
        // pixels tall.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // The name width has a floor of 48 pixels; example: a 200-pixel column gives 200 - 27 - 18
        // - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? PANEL_HOVER_COLOR : ROW_COLOR);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? BORDER_COLOR : 0xAA111111);

        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, -1);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, -1);
        // The selection click area covers only the number and the name, so clicks on the icon
        // controls on the right do not also select the row.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down are stacked 15 pixels apart in the controls column; delete sits 15 pixels to
        // their right, level with up.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay is drawn only on the row whose delete is currently being held.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a delete hold through beginDelete rather than removing the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Each line is drawn with drawWrappedText, and the y it returns is where the next line starts.
     * Actions without parameters show a single notice instead.
     */
    private void drawSelectedStepSummary(NeoForge21DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, MUTED_TEXT_COLOR);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // With no items chosen, one entry with an empty id is shown, labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, ACCENT_TEXT_COLOR);
                // Each item line takes at least 18 pixels, so the mini item icon fits even when
                // the text is one line.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, -1);
        }
        // The item filter and source slot lines also require the parameter to be visible; the
        // other lines only require the action to have that kind.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // Blank chat or command text shows as "..."; this is the last line, so its returned y
            // is not used.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, -1);
        }
    }

    /**
     * The id keys actionGroupExpanded, the label is shown as literal text, and actionIds are
     * catalog action ids in display order.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

/*
 * Draws the parameter panel of a keybind editor screen for the selected step of a draft: a
 * scrollable, clipped list of collapsible parameter cards, each laid out below the previous one by
 * passing the next free y coordinate down and back. Each control is painted and registered in the
 * same pass as a UiButton, pairing a Rect hit area with a Runnable. A button is registered only
 * when it overlaps its clip area. Value-changing actions call pushUndo, then change the step, then
 * commitDraft(selectedDraft()). Scroll offsets stay in fields between frames, and the parameter
 * content height measured on one draw sets the scroll limit for the next.
 */
    private void drawParameterSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY)
    {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The frame starts 18 px below the title and ends 8 px above bottomY, so its height is
        // bottomY - y - 26.
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);

        // Subtracts the inner visible height (6 px of padding at top and bottom) from the content
        // height. With content 300 and list.h 200, the visible height is 188 and maxScroll is 112.
        // It is never negative, so short content cannot scroll.
        int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h - 12));
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        // Content starts 6 px inside the frame and moves up by the scroll offset.
        int cursorY = list.y + 6 - this.parameterScroll;

        // The scissor sits 1 px inside the frame, so scrolled cards cannot paint over its border
        // or outside it.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        cursorY += 22;

        for (CyanKeyActionParameter parameter : actionType.parameters())
        {
            // Hidden parameters take no height, so the cards below them move up.
            if (!step.isParameterVisible(parameter.kind(), this.catalog))
            {
                continue;
            }
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }

        context.disableScissor();
        // Both the start and the end include the scroll shift, so the measured height does not
        // depend on the current scroll.
        this.parameterContentHeight = cursorY - (list.y + 6 - this.parameterScroll);
    }

    private int drawParameterCard(NeoForge21DrawContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY)
    {
        // The header is inset 6 px on each side. A collapsed card uses 26 px: 22 for the header
        // and a 4 px gap.
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
        context.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // Registers the header only if it overlaps the list vertically, so headers scrolled out of
        // view cannot be clicked through the scissor.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h)
        {
            // Expanding or collapsing is not pushed to undo or committed. It changes the step and
            // then calls init().
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded)
        {
            return y;
        }

        int contentX = list.x + 12;
        int contentW = list.w - 24;
        // Kinds without a case get only their header, plus the trailing 8 px.
        switch (parameter.kind())
        {
            case SLOT_REFERENCE_MODE ->
            {
                String[] modeKeys = {
                    "screen.cyankeys.parameter.slot_ref.item",
                    "screen.cyankeys.parameter.slot_ref.slot",
                    "screen.cyankeys.parameter.slot_ref.hotbar",};
                // Three buttons share the width minus two 2 px gaps. With contentW 200, btnW is 65
                // and the buttons start at offsets 0, 67 and 134.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++)
                {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    int finalI = i;
                    // The array order fixes the stored values: item is 0, slot is 1 and hotbar is
                    // 2 in step.slotReferenceMode.
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        pushUndo();
                        step.slotReferenceMode = finalI;
                        commitDraft(selectedDraft());
                    });
                }
                y += 24;
            }
            case SWAP_ITEMS ->
            {
                y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case SLOT_SELECTION_MODE ->
            {
                y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case ITEM_FILTER ->
            {
                y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case CONTAINER_TYPE ->
            {
                y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case SOURCE_SLOT ->
            {
                y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case TARGET_SLOT ->
            {
                y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case HOTBAR_SLOT ->
            {
                y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case PLAYER_OPTIONS ->
            {
                y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case PLAYER_ANIMATION_MODE ->
            {
                y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case DELAY_TICKS ->
            {
                y = drawDelayControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
            }
            case COMMAND_TEXT, CHAT_TEXT ->
            {
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
            }
            default ->
            {
            }
        }
        // An expanded card ends with an 8 px gap below its content.
        return y + 8;
    }

    private int drawContainerChoices(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        // Six rows of 21 px make a list 126 px tall, whatever the catalog size.
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // The limit is in rows. With 10 container types, containerScroll ranges from 0 to 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);

        int gap = 6;
        // Each column gets half the width minus the gap, but at least 36. With columnW 200, column
        // is 97, the to column starts at x + 103 and is 97 wide.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + columnW, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        this.containerListBounds = listClip;

        drawContainerChoiceColumn(context, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, rowClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0)
        {
            int trackH = listH - 4;
            // The thumb is proportional to the visible share of rows. With 10 types, trackH 122
            // gives thumbH 73, and at scroll 2 of 4 the thumb starts 2 + 49*2/4 = 26 px below
            // listY.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            // The 3 px track is drawn inside the right edge of the to column.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;

        // Grid controls appear when either the source or the target container is configurable.
        if (selectedContainer(step, SlotTarget.SOURCE).configurable()
                || selectedContainer(step, SlotTarget.TARGET).configurable())
        {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    private void drawContainerChoiceColumn(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY)
    {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        // Stops early when fewer than six types remain after the scroll offset.
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); i++)
        {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // Runs between the container change and the commit, so any slot adjustment it
                // makes goes into the same committed change.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        // When the action has its own SLOT_SELECTION_MODE parameter, that card provides the mode
        // buttons, and the picker skips its own copy to avoid duplicate controls.
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
        {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(this.font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE))
        {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        int gap = 2;
        // Nine buttons with eight 2 px gaps, each clamped to 18..28 px. With columnW 200, the
        // width is (200 - 16) / 9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++)
        {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces the selection with that one slot in ANY mode. The label shows
                // slot + 1, but the stored index starts at 0.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawPlayerOptionsParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        int gap = 4;
        // Five columns with four gaps, each clamped to 20..46 px. With columnW 200, partW is 36,
        // totalW is 196 and baseX is x + 2, which centres the figure.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        // The head and jacket span columns 1 and 2. The sleeves take columns 0 and 3, and the cape
        // column 4 spans the arm and leg rows.
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // The hand buttons sit under the legs. The method returns 24 px below their top: 18 px of
        // button and a 6 px gap.
        int handY = legsY + legH + gap;

        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        // The two main-hand buttons share the width of the first four columns.
        int handAreaW = partW * 4 + gap * 3;
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);

        return handY + 24;
    }

    private void drawPlayerPartButton(NeoForge21DrawContext context, EditorStep step, Rect clip, Rect button, Component label, boolean active, int mouseX, int mouseY, Runnable toggle)
    {
        // Without a label only the shell is drawn, so the button's shape and its active state
        // carry the meaning.
        if (label == null)
        {
            drawButtonShell(context, button, active, false, mouseX, mouseY);
        }
        else
        {
            drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        }
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    private int drawPlayerOptionToggle(NeoForge21DrawContext context, EditorStep step, Rect clip, int x, int y, int w, int h, Component label, boolean active, int mouseX, int mouseY, Runnable toggle)
    {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        // Returns the next row's y, 4 px below this toggle.
        return y + h + 4;
    }

    private int drawMainHandChoice(NeoForge21DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY)
    {
        // Each button is at least 52 px wide, even when the column is narrower.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(NeoForge21DrawContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, Component label, int mouseX, int mouseY)
    {
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    private void drawPlayerOptionsPreview(NeoForge21DrawContext context, EditorStep step, int x, int y)
    {
        // Draws a fixed 60-by-84-px figure. Each outline uses the cyan border colour when its
        // layer is enabled and grey when it is off.
        int skin = 0xFF56717D;
        int fill = 0xFF4F6875;
        context.fill(x + 22, y + 18, x + 38, y + 42, skin);
        context.fill(x + 6, y + 20, x + 20, y + 54, skin);
        context.fill(x + 40, y + 20, x + 54, y + 54, skin);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, fill);
        context.fill(x + 38, y + 44, x + 52, y + 82, fill);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // Draws a gold box around the arm on the main-hand side.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(NeoForge21DrawContext context, int x, int y, int w, int h, boolean enabled)
    {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(NeoForge21DrawContext context, EditorStep step, CyanInventoryScope scope, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target)
    {
        // Only CONTAINER scope shows the container grid; every other scope falls back to the
        // player inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(NeoForge21DrawContext context, EditorStep step, SlotTarget target, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        String[] keys = {
            "screen.cyankeys.parameter.slot_selection.any",
            "screen.cyankeys.parameter.slot_selection.all",
            "screen.cyankeys.parameter.slot_selection.none",};
        // Index i of modes must match index i of keys, so each label names the mode its button
        // sets.
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        // Each button is at least 24 px wide. Narrow columns can therefore make the row wider than
        // columnW.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++)
        {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }

    private int drawSwapItemsToggle(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
    {
        // The button is capped at 108 px wide. Its label and highlight both follow step.swapItems.
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

/*
 * Draws the slot-picking part of a keybind editor screen, in which each editor step chooses slots
 * from a picture of a container GUI. drawContainerLayout picks a layout from the container's
 * layout kind. Each layout draws the container's texture scaled to the column width, then passes
 * texture-space slot offsets to drawVanillaSlot, which hands a scaled square to drawSlotHighlight.
 * Every draw method returns the bottom y of what it drew, so callers can stack the next control
 * under it. The anvil layout also records a hit rectangle and hold-timer state in instance fields
 * that persist between frames.
 */
    /**
     * Output of gridPlacements: a slot index with its top-left pixel position.
     */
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
            double progress = Math.min(1.0, (System.currentTimeMillis() - this.anvilEggHoldStart) / 1000.0);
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

/*
 * A keybind editor screen that draws its own widgets and handles input by hit-testing rectangles
 * it recorded while drawing. Drawing helpers paint a control and, when it lies inside the given
 * clip rectangle, add a UiButton, ItemHitbox or SlotHitbox to the lists; mouseClicked later
 * searches those lists and runs the first match. Each edit to the selected step follows the same
 * order: pushUndo, change the EditorStep, then commitDraft(selectedDraft()). Scroll offsets live
 * in fields and are limited against content height when drawn or scrolled, and key-capture mode
 * turns the next mouse or key press into a binding.
 */
    private void drawSlotGrid(
            NeoForge21DrawContext context,
            EditorStep step,
            int x,
            int y,
            int columns,
            int rows,
            SlotTarget target,
            int mouseX,
            int mouseY,
            Rect clip,
            float scale,
            int firstSlot
    ) {
        // Slot size is 18 scaled, never below 8: scale 0.5 gives 9, while scale 0.3 rounds to 5
        // and is raised to 8.
        int slotSize = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Slot indices run row by row from firstSlot: with 9 columns and firstSlot 9, row
                // 1 column 2 is slot 20.
                int slot = firstSlot + row * columns + column;
                drawSlotHighlight(
                        context,
                        step,
                        x + Math.round(column * 18 * scale),
                        y + Math.round(row * 18 * scale),
                        slotSize,
                        slot,
                        target,
                        mouseX,
                        mouseY,
                        clip
                );
            }
        }
    }

    private void drawSlotHighlight(NeoForge21DrawContext context, EditorStep step, int x, int y, int slotSize, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
        // A slot counts as selected when the step's slot set for this target holds its index.
        boolean selected = step.slots(target).contains(slot);

        if (hovered || selected) {
            // Selected wins over hovered, for both the fill and the border colour.
            context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : 0x88304F55);
            drawBorder(context, x, y, slotSize, slotSize, selected ? 0xFFFFFFFF : 0xAA6DD6D8);
        }
        Rect rect = new Rect(x, y, slotSize, slotSize);
        // Slots outside the clip area are still drawn but get no hitbox, so they cannot be
        // clicked.
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    private int drawItemFilterParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The search field is moved every frame and hidden unless its row passes the
        // containsVertically check against the clip.
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }

        // The list starts 26 px below y, leaving the 18 px search field and an 8 px gap.
        int listY = y + 26;
        int rows = 5;
        int listHeight = rows * 18;
        // At least one column, so a column narrower than 18 px still shows items.
        int cols = Math.max(1, columnW / 18);

        List<ItemStack> items = filteredItems(selectedDraft().itemSearch);
        // Rows are rounded up: 100 items in 9 columns make 12 rows, 216 px, so maxScroll is 216 -
        // 90 = 126.
        int maxScroll = Math.max(0, (items.size() + cols - 1) / cols * 18 - listHeight);
        // Clamping here corrects itemScroll after the filter shrinks the list, since mouseScrolled
        // only limits it at 0.
        itemScroll = clamp(itemScroll, 0, maxScroll);

        itemGridBounds = new Rect(x, listY, columnW, listHeight);

        // The scissor cuts rows that are only partly inside the list; it must be paired with
        // disableScissor before returning.
        context.enableScissor(x, listY, x + columnW, listY + listHeight);

        for (int i = 0; i < items.size(); i++) {
            int r = i / cols;
            int c = i % cols;
            int slotX = x + c * 18;
            int slotY = listY + r * 18 - itemScroll;
            // Rows wholly above or below the list are skipped without drawing.
            if (slotY + 18 < listY || slotY > listY + listHeight) {
                continue;
            }
            ItemStack stack = items.get(i);
            // The registry key string is the id stored on the step and passed to toggleItemId on
            // click.
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            // The cell is filled 17 px square, leaving a 1 px gap between neighbours.
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : hovered ? 0x88304F55 : 0xAA202020);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect hitRect = new Rect(slotX, slotY, 18, 18);
            // Only fully visible slots are clickable.
            if (slotY >= listY && slotY + 18 <= listY + listHeight && intersects(hitRect, clip)) {
                itemHitboxes.add(new ItemHitbox(hitRect, id));
            }
        }

        context.disableScissor();
        // Returns the y for the next control: list bottom plus a 4 px gap.
        return listY + listHeight + 4;
    }

    private int drawDelayControls(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The label shows the current delay; the two buttons below it change it by one tick.
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addVisibleSmallButton(context, new Rect(x, y + 16, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            // Decrement stops at 0; the increment has no upper bound.
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 30, y + 16, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        // 16 px for the label and 16 px for the buttons, plus a 6 px gap.
        return y + 38;
    }

    private int drawPlayerAnimationModeParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {
                Component.literal("Toggle"),
                Component.literal("Enable"),
                Component.literal("Disable")
        };
        // Three buttons share the column with 2 px gaps, each at least 42 px: a 160 px column
        // gives 52 px buttons at a 54 px stride.
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect rect = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            CyanPlayerAnimationMode mode = modes[i];
            // The button for the step's current mode is drawn as active.
            drawButtonLeft(context, rect, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            // mode is a per-iteration local so each lambda sets its own mode.
            addVisibleButton(rect, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then places actionTextField 14 px lower; the returned y
     * is 38 px below the input y.
     */
    private int drawTextParameter(NeoForge21DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(double mouseXValue, double mouseYValue, int mouseButton) {
        // In capture mode any mouse button becomes the binding, named from its index (button 1
        // gives "key.mouse.1"), and init() runs after capture ends.
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + mouseButton));
            isCapturingKey = false;
            init();
            return true;
        }
        // Only the left button is hit-tested; other buttons go straight to super.
        if (mouseButton == 0) {
            // Items are checked first, then slots, then buttons; the first hit consumes the click
            // even when no step is selected.
            for (ItemHitbox hitbox : itemHitboxes) {
                // Casting to int truncates the mouse coordinates before the test.
                if (hitbox.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Iterate over a copy, since a button action may rebuild the button list.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    button.action.run();
                    return true;
                }
            }
            // A press inside anvilEggRect records when the hold began; mouseReleased clears it.
            if (anvilEggRect != null && anvilEggRect.contains((int)mouseXValue, (int)mouseYValue)) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(mouseXValue, mouseYValue, mouseButton);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (isCapturingKey) {
            // Escape cancels capture without assigning anything.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                isCapturingKey = false;
                init();
                return true;
            }
            // Any other key becomes the binding, named by keyboardCodeName.
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(key)));
            isCapturingKey = false;
            init();
            return true;
        }
        // Undo and redo shortcuts are only checked outside capture mode, so while capturing Ctrl+Z
        // is bound like any other key.
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (control && key == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (control && key == GLFW.GLFW_KEY_Y) {
            redo();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean mouseReleased(double mouseXValue, double mouseYValue, int mouseButton) {
        // Any button release clears every hold, whatever button was pressed.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(mouseXValue, mouseYValue, mouseButton);
    }

    /**
     * Reads both shift keys straight from the window instead of from event modifiers, and returns
     * false when there is no minecraft instance.
     */
    private boolean isShiftDown() {
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Regions are tested in order and the first match takes the scroll; one notch
        // (verticalAmount 1) moves 18 px, and a positive amount scrolls toward 0.
        int leftW = leftPanelWidth();
        int leftBottom = contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            // Keybind scrolling is only limited at 0 here.
            keybindScroll = Math.max(0, keybindScroll - (int)Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int)mouseX, (int)mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int)Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int)mouseX, (int)mouseY)) {
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            // Assumes six visible entries: 10 container types allow containerScroll from 0 to 4.
            containerScroll = clamp(containerScroll - (int)Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible height is the area below parameterListTop less 28 px: 300 px of content
            // in a 200 px area leaves 172 visible, so maxScroll is 128.
            int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int)Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        // Anything else scrolls the behaviour column when over it, or the action list otherwise;
        // the method always returns true, so super never sees the wheel.
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int)Math.round(verticalAmount * 18.0));
        } else {
            actionScroll = Math.max(0, actionScroll - (int)Math.round(verticalAmount * 18.0));
        }
        return true;
    }

    /**
     * Always drawn, but clickable only when the rectangle meets the clip area.
     */
    private void addVisibleSmallButton(NeoForge21DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Row controls are fixed 12 px squares, registered without a clip check.
     */
    private void addRowControlButton(NeoForge21DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge21DrawContext context, int x, int y, ResourceLocation icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    private void drawButton(
            NeoForge21DrawContext context,
            Rect rect,
            Component label,
            boolean active,
            boolean danger,
            int mouseX,
            int mouseY
    ) {
        // The danger colour only replaces the normal one while hovered.
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        // The label is centred horizontally; for a 16 px high button the text top is 5 px below
        // rect.y.
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }


    private void drawButtonLeft(NeoForge21DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        // The label is cut to the width minus 12 px and drawn 6 px in from the left edge.
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }


    private void drawIconButton(
            NeoForge21DrawContext context,
            Rect rect,
            ResourceLocation icon,
            boolean active,
            boolean danger,
            int mouseX,
            int mouseY
    ) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);

        // The icon is the smaller side minus 2, kept between 8 and 16: a 12 px button gets a 10 px
        // icon, 1 px from each edge.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        int iconX = rect.x + (rect.w - iconSize) / 2;
        int iconY = rect.y + (rect.h - iconSize) / 2;
        context.drawTexture(icon, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    /**
     * Same background and border as drawButton, with no label, so the caller draws its own
     * content.
     */
    private void drawButtonShell(NeoForge21DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    private void drawUnavailableTab(NeoForge21DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(NeoForge21DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(NeoForge21DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
        drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
    }

    private void drawListFrame(NeoForge21DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        drawBorder(context, x, y, panelWidth, panelHeight, 0xAA222222);
    }

    /**
     * Four 1 px strips drawn inside the rectangle; the corners are painted twice.
     */
    private void drawBorder(NeoForge21DrawContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    private void drawBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        // Progress is scaled by the stage count, floored and clamped, so 1.0 or more picks the
        // last stage and negative values pick the first.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    private void drawTiledBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        // Square tiles as wide as the height, the last one cut short: width 40 and height 16 give
        // tiles of 16, 16 and 8.
        for (int x = rect.x; x < rect.x + rect.w; x += tileH) {
            int tileW = Math.min(tileH, (rect.x + rect.w) - x);
            context.drawTexture(BREAKING_STAGES[stage], x, rect.y, 0.0F, 0.0F, tileW, tileH, 16, 16, 16, 16);
        }
    }

    private void drawScaledBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // A single square of the shorter side, centred in the rectangle.
        int side = Math.min(rect.w, rect.h);
        int x = rect.x + (rect.w - side) / 2;
        int y = rect.y + (rect.h - side) / 2;
        context.drawTexture(BREAKING_STAGES[stage], x, y, 0.0F, 0.0F, side, side, 16, 16, 16, 16);
    }

    private void renderTiledBar(NeoForge21DrawContext context, int y) {
        // The outer loop runs once for the 32 px bar; tiles step 32 px across the width, and the
        // last may extend past it.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(NeoForge21DrawContext context, int y, boolean top) {
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        // The accent line sits just inside the bottom edge of the top bar, or just inside the top
        // edge of the bottom bar.
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

/*
 * Implements the in-game editor for macro keybindings: picking a binding, editing its steps,
 * trigger and key, choosing item and slot targets, and drawing a randomly rotated tiled
 * background. Each binding's steps are edited in an EditorDraft kept per binding id. commitDraft
 * turns a draft into macro actions and replaces the binding in a copied settings list. setSettings
 * then both installs those settings on the mod and saves them, so every edit is persisted at once.
 * Before each user-visible change the whole settings object is pushed onto the undo stack. Most
 * mutators finish by calling init() so the screen reflects the new state.
 */
    /**
     * Draws one 32x32 tile at (x, y) rotated by a multiple of 90 degrees about its centre:
     * translate to the centre, rotate, translate back, then draw at the local origin. The push/pop
     * pair keeps the rotation from leaking into later drawing.
     */
    private void drawOrientedTile(NeoForge21DrawContext context, int x, int y) {
        PoseStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushPose();
        matrices.translate(x + 16.0F, y + 16.0F, 0.0F);
        matrices.mulPose(Axis.ZP.rotation((float) (orientation * Math.PI / 2.0)));
        matrices.translate(-16.0F, -16.0F, 0.0F);
        context.drawTexture(CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popPose();
    }

    /**
     * Derives a stable orientation from the tile's grid cell, so a tile keeps its rotation across
     * frames and repaints. Pixels are first reduced to cells, e.g. (70, 40) falls in cell (2, 1),
     * and the whole cell shares one result. The integer mixing then scatters neighbouring cells,
     * and the low two bits give 0 to 3 quarter turns.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = (tileX * 0x1F1F1F1F) ^ (tileY * 0x5F356495) ^ 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    private void beginDelete(DeleteTarget target, int index) {
        this.deleteHoldTarget = target;
        this.deleteHoldIndex = index;
        this.deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Polled while a delete hold runs; nothing happens until deleteProgress reaches 1.0, i.e. one
     * full second of holding.
     */
    private void updateDeleteHold() {
        if (this.deleteHoldTarget == DeleteTarget.NONE || this.deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0) {
            return;
        }
        // Snapshot before deleting so the deletion can be undone.
        pushUndo();
        if (this.deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(this.deleteHoldIndex);
        } else if (this.deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(this.deleteHoldIndex);
        }
        // Clearing the hold stops the same delete from firing again on the next poll.
        this.deleteHoldTarget = DeleteTarget.NONE;
        this.deleteHoldIndex = -1;
        init();
    }

    /**
     * Fraction of the one-second hold elapsed, capped at 1.0; e.g. 500 ms after beginDelete it
     * returns 0.5. It returns 0.0 when no hold is active.
     */
    private double deleteProgress() {
        if (this.deleteHoldTarget == DeleteTarget.NONE || this.deleteHoldIndex < 0) {
            return 0.0;
        }
        return Math.min(1.0, (System.currentTimeMillis() - this.deleteHoldStartedMs) / 1_000.0);
    }

    /**
     * Each one-second hold toggles the flag once and resets the start to -1, so keeping the hold
     * going longer does not toggle it again.
     */
    private void updateAnvilEggHold() {
        if (this.anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - this.anvilEggHoldStart) / 1_000.0;
        if (progress >= 1.0) {
            this.anvilEggUnlocked = !this.anvilEggUnlocked;
            this.anvilEggHoldStart = -1L;
        }
    }

    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    /**
     * Works on a copy of the bindings because settings are replaced, not edited in place; an
     * out-of-range index is silently ignored. Callers that want undo must push it themselves.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(this.mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind". A rename to the current title changes
     * nothing and pushes no undo entry. The macro is rebuilt with the new title while keeping its
     * own id and actions.
     */
    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!this.nameEditUndoPushed) {
            pushUndo();
            this.nameEditUndoPushed = true;
        }
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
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
     * direction is added to index, so -1 moves a binding up and +1 down; e.g. index 2 with -1
     * removes it and reinserts it at 1. The move is dropped if either position is out of range,
     * and the selection follows the moved binding.
     */
    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        int target = index + direction;
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(this.mod.settings().withBindings(bindings));
        this.selectedBindingIndex = target;
        init();
    }

    /**
     * Drops the binding's draft too, so a later binding reusing the id cannot pick up stale steps.
     * Selection is clamped into the shorter list, e.g. deleting the last of three with index 2
     * selected leaves index 1; an emptied list gives 0.
     */
    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        this.drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(this.mod.settings().withBindings(bindings));
        // No undo push here; updateDeleteHold pushes one before calling this.
        this.selectedBindingIndex = Math.max(0, Math.min(this.selectedBindingIndex, bindings.size() - 1));
    }

    /**
     * Same index-plus-direction rule as moveBinding, applied to the draft's steps; the moved step
     * stays selected and the draft is committed at once.
     */
    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        if (index < 0 || target < 0 || index >= draft.steps.size() || target >= draft.steps.size()) {
            return;
        }
        pushUndo();
        EditorStep step = draft.steps.remove(index);
        draft.steps.add(target, step);
        draft.selectedStepIndex = target;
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
     * Always works on the currently selected binding's draft. After removal the step selection is
     * clamped to the new last index, which is -1 once no steps remain.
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
     * Returns null when there are no bindings; otherwise clamps the stored index first, so callers
     * can use selectedBindingIndex afterwards without checking it.
     */
    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = this.mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        this.selectedBindingIndex = clamp(this.selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(this.selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // Builds a draft from the binding only on first access; later calls return the same draft,
        // so unsaved edits survive until the entry is removed.
        return this.drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, this.catalog));
    }

    /**
     * Ids start at list size plus one and count up until unused, e.g. with two bindings it tries
     * custom_3, then custom_4 if taken, and the title uses the same number. The new binding has an
     * unknown key, "click" trigger, repeat count 1, no actions and is enabled.
     */
    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        int index = bindings.size() + 1;
        String id = "custom_" + index;
        while (containsBindingId(bindings, id)) {
            index++;
            id = "custom_" + index;
        }
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        pushUndo();
        this.nameEditUndoPushed = false;
        bindings.add(binding);
        setSettings(this.mod.settings().withBindings(bindings));
        this.selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Replaces only the key; id, title, trigger, repeat count, macro and enabled flag carry over
     * from the current binding.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        pushUndo();
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                newKey,
                binding.triggerKind(),
                binding.repeatCount(),
                binding.macro(),
                binding.enabled()
        ));
    }


    /**
     * Maps a GLFW key code to a Minecraft key name. Listed codes get fixed names. Letter codes
     * become lowercase, e.g. 65 gives "key.keyboard.a", and digits keep their character. Any other
     * code is appended as a number.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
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
            default -> glfwKey >= 'A' && glfwKey <= 'Z' ? "key.keyboard." + (char) ('a' + (glfwKey - 'A'))
                    : glfwKey >= '0' && glfwKey <= '9' ? "key.keyboard." + (char) ('0' + (glfwKey - '0'))
                    : "key.keyboard." + glfwKey;
        };
    }

    /**
     * Steps whose conversion yields an empty Optional are dropped from the macro rather than
     * failing the commit. The macro takes the binding's id and title. A trigger index outside the
     * catalog keeps the binding's existing trigger kind. The repeat count comes from the draft,
     * while key, title and enabled flag stay as they were.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(this.catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < this.catalog.triggerTypes().size()
                ? this.catalog.triggerTypes().get(draft.triggerIndex).id()
                : binding.triggerKind();
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                binding.key(),
                triggerKind,
                draft.repeatCount,
                macro,
                binding.enabled()
        ));
    }

    /**
     * Stores the current settings object itself, not a copy; this works because every change
     * installs a new settings object through withBindings. Past 64 entries the oldest is dropped,
     * and redo history is discarded because it no longer follows from the new state.
     */
    private void pushUndo() {
        this.undoStack.add(this.mod.settings());
        if (this.undoStack.size() > 64) {
            this.undoStack.remove(0);
        }
        this.redoStack.clear();
    }

    /**
     * Moves the current settings to the redo stack, restores the newest snapshot and clamps the
     * selection into the restored list; redo below mirrors this in the other direction.
     */
    private void undo() {
        if (this.undoStack.isEmpty()) {
            return;
        }
        this.redoStack.add(this.mod.settings());
        CyanKeysSettings previous = this.undoStack.remove(this.undoStack.size() - 1);
        setSettings(previous);
        this.nameEditUndoPushed = false;
        this.actionTextEditUndoPushed = false;
        this.drafts.clear();
        this.selectedBindingIndex = Math.min(this.selectedBindingIndex, Math.max(0, this.mod.settings().bindings().size() - 1));
        init();
    }

    private void redo() {
        if (this.redoStack.isEmpty()) {
            return;
        }
        this.undoStack.add(this.mod.settings());
        CyanKeysSettings next = this.redoStack.remove(this.redoStack.size() - 1);
        setSettings(next);
        this.nameEditUndoPushed = false;
        this.actionTextEditUndoPushed = false;
        this.drafts.clear();
        this.selectedBindingIndex = Math.min(this.selectedBindingIndex, Math.max(0, this.mod.settings().bindings().size() - 1));
        init();
    }

    private void setSettings(CyanKeysSettings settings) {
        this.mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Matches the query as a case-insensitive substring of the full registry id, such as
     * "minecraft:stone", so "stone" also finds namespaced ids. A null or blank query returns every
     * item whose default stack is not empty.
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

    /**
     * Returns empty for a blank id, an id that does not parse, or one absent from the registry.
     * The registry is checked before get so an unknown id does not resolve to some other entry.
     */
    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.get(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    /**
     * Draws an 18x18 slot frame and, if present, the item inset by one pixel inside it.
     */
    private void drawMiniItem(NeoForge21DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The step's container index is clamped into the catalog's range, so a stale index still
        // resolves to a real container type.
        return this.catalog.containerTypes().get(clamp(step.containerIndex(target), 0, this.catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers show their custom size as columns x rows, e.g. "9x3"; fixed ones use
     * their translated name.
     */
    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        if (type.configurable()) {
            return Component.literal(step.customColumns + "x" + step.customRows);
        }
        return Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? containerButtonLabel(selectedContainer(step, target), step)
                : Component.translatable("screen.cyankeys.container.player_inventory");
    }

    /**
     * Non-transfer steps always read from the player inventory and act on a container. Transfer
     * steps derive each side from its chosen container, where id "player_inventory" means the
     * player scope.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        return "player_inventory".equals(selectedContainer(step, target).id())
                ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < this.catalog.actionTypes().size()
                && "transfer".equals(this.catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    /**
     * Player scope always has 46 slots, the 0 to 45 range that sourceLocationName divides into
     * regions.
     */
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops selected slots that no longer fit after a container or size change, e.g. slot 7 when a
     * custom container shrinks to 3x2 = 6 slots. The single source and target slots then become
     * the first remaining entry, or -1 when none is left.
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

    /**
     * For player scope with exactly one selected slot the summary names its region, such as
     * "offhand" for slot 40; otherwise it says "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or no slots reads "Any". ALL prefixes "All ". ANY with several slots prefixes "Any
     * of ", while a single ANY slot shows just the joined text. Hotbar slots use their own join
     * helper.
     */
    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode == CyanSlotSelectionMode.NONE || slots.isEmpty()) {
            return "Any";
        }
        String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
        return switch (mode) {
            case ALL -> "All " + joined;
            case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
            case NONE -> "Any";
        };
    }

/*
 * Computes the pixel layout and text summaries for a keybind macro editor screen, and turns a
 * stored macro binding into an editable draft. The column geometry is a chain: the left panel
 * width sets the content x, the content width sets the trigger column, that sets the steps column,
 * and that sets the parameter column. Every value is recomputed from the current screen size and
 * font on each call. Step row heights come from the selected step's wrapped summary, measured on
 * the same 11-pixel line pitch that drawWrappedText advances by. EditorDraft.fromBinding maps each
 * macro action to an index in the catalog's action list.
 */
/**
 * NeoForge 1.21 config screen for CyanKeys: layout and summary helpers for the keybind editor.
 */
    /**
     * Counts the seven skin-layer flags; with only cape and hat on, this gives "2/7 skin layers,
     * right main hand". Any mainHand other than LEFT is reported as right.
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
        // The switch expression has no default, so it must name every animation mode constant. It
        // yields fixed English labels, not translated ones.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    /**
     * Shifts zero-based slots to one-based for display, so [0, 8] becomes "1, 9". The copy leaves
     * the caller's list untouched, and a null element would fail on unboxing.
     */
    private static String joinHotbarSlots(List<Integer> slots) {
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Puts a separator before every element except the first, so an empty list gives an empty
     * string and [3] gives "3".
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
     * Clamps the column-to-texture ratio into [0.55, 1]. For example, columnW 88 and textureW 176
     * give 0.5, which is raised to 0.55, while a column wider than the texture never scales above
     * 1.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float)columnW / textureW));
    }

    /**
     * Produces placements in row-major order with an 18-pixel pitch and slot index
     * row*columns+column. With 9 columns, slot 10 is row 1, column 1, placed at (startX+18,
     * startY+18).
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column, startX + column * 18, startY + row * 18));
            }
        }
        return placements;
    }

    /**
     * Fixed height of a row's control stack; unselected rows add 12 to it, so each of them is 39
     * pixels tall.
     */
    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums the row heights at the steps column width minus 8. Only the selected row varies with
     * width; every other row counts as 39, so three steps with none selected total 117.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are always 39. The selected row is 32 plus its summary height, never under
     * 39. Because the summary height is at least 11, a selected row is at least 43; a two-line
     * summary (22) gives 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * step.actionIndex must be a valid index into the catalog's action types, or the lookup
     * throws. An action with no parameters reserves one 11-pixel line. Otherwise the method sums
     * the heights of visible parameters only, and the result is floored at 11.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }

        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
                continue;
            }

            height += switch (parameter.kind()) {
                // These mode and toggle parameters add no summary height of their own.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty item list is measured as a single "Any" entry. Each entry is at
                    // least 18 pixels tall and wraps in 22 pixels less width than the other
                    // summaries, so two one-line items give 36.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(Component.translatable(
                            "screen.cyankeys.keybinds.summary.item",
                            itemId.isBlank() ? "Any" : itemId
                        ), summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.container",
                    transferSummary(step)
                ), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.source",
                    slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                    slotSelectionSummary(step, SlotTarget.SOURCE)
                ), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.target",
                    slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                    slotSelectionSummary(step, SlotTarget.TARGET)
                ), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.hotbar",
                    slotSelectionSummary(step, SlotTarget.HOTBAR)
                ), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "..." so the summary still takes its line.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }

        return Math.max(11, height);
    }

    /**
     * Reserves 18 pixels for the step number, 27 for the controls and another 18, so columnW 200
     * leaves 137. The 40-pixel floor keeps the wrap width positive in narrow columns.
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
        // The content area ends 42 pixels above the bottom of the screen.
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab label plus 36 and each binding title plus 73 (45 for controls
     * and 28 for padding). The upper bound is min(340, max(180, width/3)): width 900 caps it at
     * 300 and width 300 caps it at 180. That bound is never below the 170 minimum.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : this.mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    /**
     * 10-pixel outer margin, then the left panel, then a 12-pixel gap.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sizes the column to the widest of the header and each trigger label. When the available
     * width is small, available/3 can fall below 96; clamp then returns 96. For example,
     * contentWidth 200 gives available 156, a cap of 52 and a result of 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : this.catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    private int stepsColumnWidth() {
        // Takes half of what remains after padding and the trigger column, bounded to [170, 310].
        // The upper bound also leaves 150 pixels for the parameter column when it can. With
        // remaining 500 the result is 250; with remaining 300 it is raised to 170.
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + 12;
    }

    private int stepsColumnX() {
        // The trigger, steps and parameter columns run left to right with 10-pixel gaps.
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    private int parameterColumnWidth() {
        // Fills the rest of the content area up to a 12-pixel right inset. It is never under 120
        // pixels, even if that runs past the content edge.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // With the fixed 42-pixel content top, sections start at 104 and the parameter list at
        // 122.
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
     * Text that fits is returned unchanged. Otherwise one character is dropped at a time until the
     * rest plus "..." fits; this can reach an empty prefix and return "..." alone even when that
     * is wider than maxWidth. It makes one width measurement per dropped character.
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

    private int drawWrappedText(NeoForge21DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    /**
     * Uses the same split and 11-pixel pitch as drawWrappedText, so measured and drawn heights
     * agree; three wrapped lines give 33, and empty text still gives 11.
     */
    private int wrappedTextHeight(Component text, int maxWidth) {
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * If max is below min, min wins, which triggerColumnWidth relies on.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Overlap test on half-open edges: rectangles that only touch share no area and do not
     * intersect, and a zero-width or zero-height rectangle never intersects.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
            && rect.x + rect.w > clip.x
            && rect.y < clip.y + clip.h
            && rect.y + rect.h > clip.y;
    }

    /**
     * True only when the rectangle lies fully within the clip's vertical span; horizontal position
     * is ignored.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * Passing false loads the class without initializing it, so the check runs no static
     * initializers. It only looks through this class's loader.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Mutable editing state for one binding. An index of -1 means no trigger or no step is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Walks the macro's actions in order and makes one step per recognized action. Actions of
         * an unmatched type, or whose action id is not in the catalog, are dropped, so step
         * positions can differ from action positions. The trigger falls back to index 0 only when
         * at least one step survived, and the first step is selected whenever there is one.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // Moves prefer the "transfer" action and fall back to "transfer_item_slot".
                    // They become reference mode 1 with single-slot lists. The container index is
                    // positional here: 0 for player scope, 1 otherwise, with no id lookup.
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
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
                        // Unlike moves, transfers look up the container by id and use the
                        // scope-based 0 or 1 only as a fallback.
                        step.sourceContainerIndex = indexOfContainer(
                            catalog,
                            transfer.fromContainerTypeId(),
                            transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1
                        );
                        step.targetContainerIndex = indexOfContainer(
                            catalog,
                            transfer.toContainerTypeId(),
                            transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1
                        );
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
                    // Only an OFF hand maps to the off-hand action; every other hand maps to the
                    // main-hand one.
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
                    // The action id comes from the animation itself, so each animation has its own
                    // catalog entry and a shared mode field.
                    int actionIndex = indexOfAction(catalog, EditorStep.actionIdForAnimation(animation.animation()));
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.animationMode = animation.mode();
                    }
                }

                if (step != null) {
                    draft.steps.add(step);
                }
            }
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            // A binding whose trigger id is unknown still gets trigger 0 if it has steps. With no
            // steps it keeps -1.
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null when nothing is selected or the index is past the end of the list, so
         * callers must check for null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search that returns the first matching id, or -1 when the id is absent.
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
         * A blank or unknown id falls back to the given index clamped into the list. For example,
         * a fallback of 1 with one container type gives 0. An empty container list also gives 0,
         * even though nothing exists at that index.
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

/*
 * Holds the keybind editor's per-action state and turns it into a macro action. The screen builds
 * one catalog of action and container types, and every EditorStep method takes that catalog and
 * looks up entries by the indices the step stores. Selections change through setters and toggles
 * that keep each slot list, its primary slot and its selection mode in step. When the step is
 * finished, toMacroAction reads the chosen action's id and builds the matching action from the
 * current fields.
 */
    // Editor state for one chosen action: its containers, slot selections, item filters,
    // player options and parameter visibility, and its conversion into a macro action.
    private static final class EditorStep {
        /**
         * Index into catalog.actionTypes(). Only isParameterVisible checks its bounds; the other
         * lookups call get directly and throw for an out-of-range index.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Source starts at container 0 and target at container 1, so a fresh step points at two
         * different catalog entries. If the catalog has fewer entries, clampIndex moves the index
         * to the last one.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * The targetSlot and hotbarSlot defaults match the first entries of the lists below.
         * sourceSlots starts empty, so slotMode(SOURCE) reports NONE for a fresh step even though
         * sourceSlotMode is ANY.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        private final java.util.List<Integer> sourceSlots = new java.util.ArrayList<>();
        private final java.util.List<Integer> targetSlots = new java.util.ArrayList<>(java.util.List.of(8));
        private final java.util.List<Integer> hotbarSlots = new java.util.ArrayList<>(java.util.List.of(0));
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode sourceSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode targetSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode hotbarSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        private boolean skinCape = true;
        private boolean skinJacket = true;
        private boolean skinLeftSleeve = true;
        private boolean skinRightSleeve = true;
        private boolean skinLeftPants = true;
        private boolean skinRightPants = true;
        private boolean skinHat = true;
        private dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand mainHand = dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand.RIGHT;
        private dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode animationMode = dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode.TOGGLE;
        private int customColumns = 9;
        private int customRows = 3;
        private int delayTicks = 1;
        /**
         * isParameterVisible reads 0 as item-filter mode and 1 as source-slot mode. The value is
         * passed unchanged to the transfer and drop actions.
         */
        private int slotReferenceMode = 1;
        private final java.util.List<String> itemIds = new java.util.ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id. A missing key counts as expanded.
         */
        private final java.util.Map<String, Boolean> expandedParameters = new java.util.HashMap<>();

        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            // True when any parameter of the selected action has this kind.
            return catalog.actionTypes().get(actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // The first toggle of an id that has never been stored saves false, because the
            // default read is true.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the whole filter, skipping null, blank and repeated ids while keeping
         * first-seen order. For example, ["a", " ", "a", "b"] becomes ["a", "b"], and a null list
         * leaves the filter empty.
         */
        void setItemIds(java.util.List<String> ids) {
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
         * An id already in the filter is removed whatever addToSelection says. A new id either
         * replaces the filter (single select) or is appended to it. For example, [a, b] with
         * toggleItemId(c, false) gives [c]; with toggleItemId(a, true) it gives [b].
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

        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                sourceContainerIndex = index;
            } else {
                targetContainerIndex = index;
            }
        }

        /**
         * Each setter normalises the list through setSlots, turns a null mode into ANY, and sets
         * the primary slot to the first entry. With no entries the primary is -1 for source and
         * target but 0 for the hotbar, so the hotbar primary is never negative.
         */
        void setSourceSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(sourceSlots, slots); sourceSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; sourceSlot = primarySlot(sourceSlots, -1); }
        void setTargetSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(targetSlots, slots); targetSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; targetSlot = primarySlot(targetSlots, -1); }
        void setHotbarSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(hotbarSlots, slots); hotbarSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; hotbarSlot = primarySlot(hotbarSlots, 0); }

        /**
         * After a toggle the mode comes only from whether the list is empty, so any mode set
         * earlier is replaced by ANY or NONE. For example, targetSlots [8] toggled at 8 becomes
         * empty, with mode NONE and targetSlot -1.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> { toggleSlot(sourceSlots, slot, addToSelection); sourceSlotMode = sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; sourceSlot = primarySlot(sourceSlots, -1); }
                case TARGET -> { toggleSlot(targetSlots, slot, addToSelection); targetSlotMode = targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; targetSlot = primarySlot(targetSlots, -1); }
                case HOTBAR -> { toggleSlot(hotbarSlots, slot, addToSelection); hotbarSlotMode = hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; hotbarSlot = primarySlot(hotbarSlots, 0); }
            }
        }

        java.util.List<Integer> slots(SlotTarget target) { return switch (target) { case SOURCE -> sourceSlots; case TARGET -> targetSlots; case HOTBAR -> hotbarSlots; }; }

        /**
         * An empty list always reports NONE, whatever mode is stored, so callers never see a
         * selecting mode with nothing selected.
         */
        dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Setting NONE clears the list. Any other mode on an empty list adds the remembered
         * primary slot, or 0 if that is negative. For example, sourceSlot -1 set to ANY gives
         * sourceSlots [0] and sourceSlot 0.
         */
        void slotMode(SlotTarget target, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) { sourceSlots.clear(); sourceSlot = -1; }
                    else if (sourceSlots.isEmpty()) { sourceSlot = sourceSlot >= 0 ? sourceSlot : 0; sourceSlots.add(sourceSlot); }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) { targetSlots.clear(); targetSlot = -1; }
                    else if (targetSlots.isEmpty()) { targetSlot = targetSlot >= 0 ? targetSlot : 0; targetSlots.add(targetSlot); }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) hotbarSlots.clear();
                    else if (hotbarSlots.isEmpty()) hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    // Recomputed after both branches with fallback 0, so clearing the hotbar
                    // leaves hotbarSlot at 0 rather than -1.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        void swapSourceAndTargetSlots() {
            // The copy is needed because setSourceSlots clears sourceSlots before refilling it
            // from targetSlots. Without it, the original source selection would be gone before
            // setTargetSlots runs.
            java.util.List<Integer> oldSourceSlots = new java.util.ArrayList<>(sourceSlots);
            dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Chooses the action by comparing the catalog id with fixed strings in order. An id that
         * matches none of them gives an empty Optional. The catalog lookup throws if actionIndex
         * is out of range.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // When the target is the player inventory, the other container's id is the
                // source's. For example, a move from a container into the player inventory reports
                // the source container's id.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // The source reference falls back to slot 0 when nothing is selected. The target
                // reference falls back to -1, so an empty target selection keeps its missing-slot
                // value.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                // The stored sourceSlotMode and targetSlotMode fields are passed as they are, not
                // the empty-list adjustment made by slotMode().
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId)) {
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
                // hotbarSlot is kept as the first hotbar selection, or 0 when there is none.
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // Tried only after all the fixed ids above. An id that is not an animation id gives
            // null and falls through to the checks below.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both ends use player scope here, and an empty target selection falls back to
                // slot 0, unlike the -1 used for transfer.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument loads CyanPlayerOptions.defaults(), so the skin flags and main hand are
         * always set from a non-null source.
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

        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(skinCape, skinJacket, skinLeftSleeve, skinRightSleeve, skinLeftPants, skinRightPants, skinHat, mainHand);
        }

        /**
         * Inverse of animationForActionId, so the two switches must list the same id strings.
         * Because the switch covers every enum constant with no default, adding an animation
         * constant breaks compilation here until a case is added.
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
            // The clamped index keeps a stale or out-of-range container index from throwing when
            // the catalog is not empty. An empty catalog still throws in get.
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            // Only the exact id "player_inventory" maps to PLAYER scope; every other container
            // type is CONTAINER.
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        /**
         * Filtering applies only to transfer and drop; an unknown index or any other action shows
         * every parameter. For example, drop with slotReferenceMode 0 shows ITEM_FILTER and hides
         * SOURCE_SLOT, TARGET_SLOT, SWAP_ITEMS and CONTAINER_TYPE.
         */
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size()) {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case CONTAINER_TYPE, TRANSFER_DIRECTION_MODE -> isTransfer;
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT, SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                default -> true;
            };
        }

        /**
         * Copies into the target list in order, skipping null, negative and repeated slots. For
         * example, [3, -1, 3, 5] becomes [3, 5]. Clearing first means a null input leaves the list
         * empty.
         */
        private static void setSlots(java.util.List<Integer> target, java.util.List<Integer> slots) {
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

        private static void toggleSlot(java.util.List<Integer> slots, int slot, boolean addToSelection) {
            // Integer.valueOf makes this remove(Object), which removes the slot value. Passing the
            // int directly would call remove(int) and remove by position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The primary slot is the earliest entry still present, so removing it promotes the next
         * slot in insertion order.
         */
        private static int primarySlot(java.util.List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size) {
            // Keeps the index within 0 to size - 1, treating an empty size as 0. For example,
            // index 5 with size 3 gives 2, index -1 gives 0, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }

}
