/*
 * Implements the Fabric client settings screen for CyanKeys macro keybinds: a keybind list on the
 * left and an editor for the selected binding on the right. The screen draws most controls itself
 * rather than as widgets. Each frame, extractRenderState clears the button and hitbox lists,
 * redraws everything, and registers each control's rectangle and action while drawing it, so the
 * hit lists always match what is on screen. Only the text boxes are real EditBox widgets; init
 * rebuilds them whenever the selection or tab changes. Every settings change calls pushUndo before
 * setSettings, so the undo and redo stacks hold whole settings snapshots. Deletes need a timed
 * hold, tracked in fields that advance each frame.
 */
package dev.brinonix.cyankeys.platform.fabric26;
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

import net.fabricmc.loader.api.FabricLoader;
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
 * Extends the vanilla Screen directly. Buttons, rows and icons are painted by hand and matched to
 * clicks through the rectangle lists below, not through vanilla button widgets.
 */
final class CyanKeysConfigScreen extends Screen {
    /**
     * Drawn at 32x32 from a 16x16 texture, so each tile shows the block texture at double size.
     */
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    /**
     * Icons for the up, down and delete controls on each step row.
     */
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");
    private static final Identifier ICON_ON = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/on.png");
    private static final Identifier ICON_OFF = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/off.png");
    /**
     * Vanilla container textures in the default namespace, one per layout kind that has a textured
     * preview.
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
     * Ten block-breaking frames, stored in order from stage 0 to stage 9, for the overlay drawn on
     * a delete button while it is being held.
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
            Identifier.withDefaultNamespace("textures/block/destroy_stage_9.png")};
    /**
     * Height of both the top and bottom bars. The bottom bar starts at height - BAR_HEIGHT, so on
     * a 240-pixel-high screen it covers rows 208 to 239.
     */
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    private static final int TILE_SIZE = 32;
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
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
     * Length in milliseconds of the press-and-hold a delete needs, read by the hold-to-delete
     * logic.
     */
    private static final int DELETE_HOLD_MS = 1000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;
    private static final int DISABLED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int ACCENT_TEXT_COLOR = 0xFFA0E8EA;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    private static final int DARK_TEXT_COLOR = 0xFF102020;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    private final CyanKeysMod mod;
    private final Screen parent;
    /**
     * Built once per screen instance; draft.triggerIndex and step.actionIndex are positions in its
     * triggerTypes() and actionTypes() lists.
     */
    /**
     * The catalog is built once for each screen instance. Action indices, parameter lists and
     * container indices stored in steps are positions in these catalog lists.
     */
	/**
	 * Built once per screen instance; mouseScrolled reads its container type count to bound
	 * containerScroll.
	 */
    /**
     * Built once per screen; the actionIndex, triggerIndex and containerIndex values kept in
     * drafts and steps are positions in this catalog's lists.
     */
    /**
     * Built once per screen instance. Every actionIndex, triggerIndex and container index in the
     * drafts is a position in this catalog's lists, so they are only meaningful against this same
     * catalog.
     */
    /**
     * Built once per screen instance; every EditorStep query indexes into this catalog's
     * actionTypes() and containerTypes() lists.
     */
    /**
     * Built once per screen instance. It answers which parameter kinds an editor step has, and
     * init uses that to decide which text boxes to create.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Removed when a binding is deleted and cleared on undo and redo, because a cached draft would
     * otherwise show steps from settings that were replaced.
     */
    /**
     * Editor drafts keyed by string; ensureDraft is called for a binding whenever its row is
     * selected.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Groups with no entry count as expanded, so a group collapses only after its header is
     * clicked.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Click areas recorded while drawing; every control in these draw methods adds its entry here
     * or through addVisibleButton.
     */
    /**
     * Holds the clickable areas added during drawing. Each entry pairs a rectangle with the action
     * it runs.
     */
	/**
	 * Filled while drawing and scanned by mouseClicked; a lambda stored here runs only on a left
	 * click inside its rect.
	 */
    private final List<UiButton> uiButtons = new ArrayList<>();
	/**
	 * Checked before slot hitboxes and buttons, so an item cell wins any overlap.
	 */
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Holds at most 64 snapshots; pushUndo drops the oldest once the 65th is added.
     */
    /**
     * Each entry is a complete CyanKeysSettings snapshot, not a diff, so undo restores all
     * bindings at once.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Checked once when the screen is constructed. When it is false, drawTabs leaves out the Voice
     * button entirely.
     */
    private final boolean speechAvailable = FabricLoader.getInstance().isModLoaded("cyanspeech");

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * May go stale when bindings change; selectedBinding clamps it back into range before use.
     */
    private int selectedBindingIndex;
	/**
	 * Pixel offsets, moved 18 per wheel notch; only the lower bound of 0 is enforced when
	 * scrolling.
	 */
    private int keybindScroll;
    /**
     * Shared by the step list and the action palette; opening the palette resets it to 0 so the
     * palette starts at its top.
     */
    private int actionScroll;
    /**
     * Pixel offset of the parameter list. It is clamped against parameterContentHeight every time
     * the list is drawn.
     */
    private int parameterScroll;
    /**
     * Clamped only at the end of drawTriggerSection, so a frame may be drawn with an out-of-range
     * value before it is corrected.
     */
    private int behaviourScroll;
    /**
     * Content height measured at the end of the previous draw. The scroll clamp therefore uses
     * last frame's height.
     */
	/**
	 * Total height of the parameter list, used as the upper bound for parameterScroll.
	 */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Row offset shared by both container columns, so the source and target lists always scroll
     * together.
     */
	/**
	 * Counted in list rows, not pixels: mouseScrolled subtracts the raw wheel amount and caps it
	 * at the type count minus six.
	 */
    private int containerScroll;
    /**
     * Rectangle of the container list from the last draw. It is null until a CONTAINER_TYPE card
     * has been drawn expanded.
     */
    private Rect containerListBounds;
	/**
	 * NONE together with index -1 means no delete hold is in progress; mouseReleased resets both.
	 */
    /**
     * Hold-to-delete state: which list is targeted, the row index (-1 when no hold is active) and
     * when the hold began. updateDeleteHold runs at the start of every frame.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * Stays -1 with DeleteTarget.NONE; for a step hold it is the row index compared in
     * drawStepRow.
     */
    /**
     * A hold is active only when this is non-negative and deleteHoldTarget is not NONE; both are
     * reset after a delete fires.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * Time in milliseconds when the hold on the anvil label began; -1 means no hold is running,
     * and while it is not -1 the breaking overlay is drawn.
     */
	/**
	 * Millisecond timestamp set when anvilEggRect is pressed, and -1 when nothing is held.
	 */
    /**
     * Negative means no hold is in progress.
     */
    private long anvilEggHoldStart = -1;
    /**
     * Picks which of the two labels the anvil preview shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Screen rectangle of the anvil label box including its 1-pixel border, rewritten on every
     * anvil draw; null until the anvil preview has been drawn once.
     */
    private Rect anvilEggRect = null;
    /**
     * Set by the key button; while true the key button is drawn highlighted with a press-any-key
     * prompt.
     */
	/**
	 * While true, the next mouse button or key press is taken as the new binding instead of being
	 * handled normally.
	 */
    private boolean isCapturingKey = false;
    /**
     * Raised while init writes starting values into the text boxes, so their responders ignore
     * those writes. Without it, filling in the name would call renameSelectedBinding as if the
     * user had typed it.
     */
    private boolean suppressTextFieldChanges;
    /**
     * Once set, further renames skip pushUndo, so a run of keystrokes in the name field leaves a
     * single undo snapshot.
     */
    /**
     * These two flags make a run of keystrokes cost only one undo snapshot. Selecting a different
     * keybind row clears both, so the next edit takes a fresh snapshot.
     */
    private boolean nameEditUndoPushed;
    /**
     * Reset to false whenever a step is selected or added, so undo state is tracked per step.
     */
    private boolean actionTextEditUndoPushed;
	/**
	 * Set by drawItemFilterParameter so mouseScrolled can tell when the pointer is over the item
	 * grid.
	 */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox nameField;
    private EditBox actionTextField;

    /**
     * The title is taken from screen.title() as a literal, not as a translation key.
     */
    CyanKeysConfigScreen(CyanScreen screen, CyanKeysMod mod, Screen parent) {
        super(Component.literal(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init is called again after tab clicks, row selection and adding a keybind. Clearing all
        // widgets and nulling the three fields first means a box built for the previous selection
        // never survives; each is recreated only if the current selection needs it.
        clearWidgets();
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        setFocused(null);
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // Width is min(trigger + steps + 10, max(120, contentWidth - 24)). With columns of 150
            // and 200 and a content width of 300, that is min(360, 276) = 276. With a content
            // width of 100, it falls to the 120 floor.
            nameField = new EditBox(this.font, editorNameX(), editorNameY(), Math.min(triggerColumnWidth() + stepsColumnWidth() + 10, Math.max(120, contentWidth() - 24)), 18, Component.translatable("screen.cyankeys.keybinds.name"));
            nameField.setMaxLength(80);
            suppressTextFieldChanges = true;
            nameField.setValue(binding.title());
            suppressTextFieldChanges = false;
            // Renames the selected binding on every keystroke.
            nameField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                renameSelectedBinding(value);
            });
            addRenderableWidget(nameField);
        }
        EditorStep step = draft == null ? null : draft.selectedStep();
        // Created only when the draft has a trigger selected (triggerIndex at least 0) and the
        // selected step takes an item filter. It starts hidden, and because extractRenderState
        // hides it again at the start of every frame, it is visible only on frames where drawing
        // code turns it back on.
        if (draft != null && draft.triggerIndex >= 0 && step != null && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30, Math.max(80, parameterColumnWidth() - 16), 18, Component.translatable("screen.cyankeys.keybinds.item_search"));
            itemSearchField.setValue(draft.itemSearch);
            // Keeps the search text in the draft and returns the item list to the top, so a
            // shorter result list is not shown scrolled past its end.
            itemSearchField.setResponder(value -> {
                draft.itemSearch = value;
                itemScroll = 0;
            });
            itemSearchField.setVisible(false);
            addRenderableWidget(itemSearchField);
        }
        // Command text and chat text share one box, placed at the same spot as the item search
        // box.
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30, Math.max(80, parameterColumnWidth() - 16), 18, Component.translatable("screen.cyankeys.parameter.command_text"));
            actionTextField.setMaxLength(256);
            suppressTextFieldChanges = true;
            actionTextField.setValue(step.textValue);
            suppressTextFieldChanges = false;
            // Looks up the selected step when the edit happens and ignores edits that do not
            // change its text. Only the first real change in an editing session pushes an undo
            // snapshot; every change is then written back through commitDraft.
            actionTextField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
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
     * Returns to the screen that opened this one, rather than closing all GUIs.
     */
    private void close() {
        minecraft.setScreen(parent);
    }

    public void onClose() {
        close();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        Fabric26DrawContext context = new Fabric26DrawContext(extractor);
        updateDeleteHold();
        updateAnvilEggHold();
        uiButtons.clear();
        itemHitboxes.clear();
        slotHitboxes.clear();
        itemGridBounds = null;
        containerListBounds = null;
        anvilEggRect = null;
        if (itemSearchField != null) {
            itemSearchField.setVisible(false);
        }
        if (actionTextField != null) {
            actionTextField.setVisible(false);
        }

        // A translucent full-screen tint is drawn first, then the tiled top and bottom bars with
        // their outlines, then a panel fill over each bar.
        context.fill(0, 0, this.width, this.height, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, this.height - BAR_HEIGHT);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, this.height - BAR_HEIGHT, false);
        context.fill(0, 0, this.width, BAR_HEIGHT, PANEL_COLOR);
        context.fill(0, this.height - BAR_HEIGHT, this.width, this.height, PANEL_COLOR);

        // Both panels share the same top and bottom: the keybind list is at x = 10 and the editor
        // starts at contentX().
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
        context.drawCenteredTextWithShadow(this.font, title, this.width / 2, 13, TEXT_COLOR);

        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // The vanilla renderables, meaning the EditBoxes added in init, are drawn last so they sit
        // on top of the hand-drawn panels.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(Fabric26DrawContext context, int mouseX, int mouseY) {
        // Done sits at the bottom left and the enable toggle at the bottom right. The toggle
        // snapshots the current settings for undo before flipping the enabled flag.
        Rect done = new Rect(10, this.height - 27, 92, 20);
        Rect enabled = new Rect(this.width - 118, this.height - 27, 108, 20);
        drawButton(context, done, Component.translatable("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        uiButtons.add(new UiButton(enabled, () -> {
            pushUndo();
            setSettings(mod.settings().withEnabled(!mod.settings().enabled()));
        }));
    }

    private void drawTabs(Fabric26DrawContext context, int mouseX, int mouseY) {
        int x = 10;
        if (speechAvailable) {
            // Each tab is at least 92 wide, or its text width plus 22. A 40-pixel label gives 92
            // and a 100-pixel label gives 122; the next tab starts 8 pixels further on.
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
            // Switching tabs calls init again so the text boxes match the new tab.
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> {
                activeTab = selected;
                init();
            }));
            x += tabWidth + 8;
        }
        // Undo spans width-154 to width-86 and redo spans width-80 to width-12, leaving a 6-pixel
        // gap between them and a 12-pixel right margin.
        Rect undo = new Rect(this.width - 154, 8, 68, 20);
        Rect redo = new Rect(this.width - 80, 8, 68, 20);
        drawButton(context, undo, Component.translatable("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, Component.translatable("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo));
        uiButtons.add(new UiButton(redo, this::redo));
    }

    // Opens the optional speech mod's settings screen, looked up by reflection so that mod stays an optional dependency
    private void openSpeech() {
        // create is called as a static method (the receiver passed to invoke is null), with this
        // screen as the parent. A missing class or method, or a result that is not a Screen, ends
        // up in the catch and shows an action-bar notice instead of crashing.
        try {
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.fabric26.CyanSpeechFabric26Screens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, Screen.class);
            createMethod.setAccessible(true);
            minecraft.setScreen((Screen) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("§ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // With no player, for example when opened from the title screen, the message is dropped
        // without any notice.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void drawKeybindList(Fabric26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 10, y + 10, TEXT_COLOR);
        // The list runs from 28 pixels below the panel top to 32 above its bottom, which leaves
        // room for the New button. With 10 bindings, rows of 31 and a 200-pixel list, the maximum
        // scroll is 310 - 200 = 110, and a larger stored scroll is clamped back to that.
        int listTop = y + 28;
        int listBottom = bottomY - 32;
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        int maxScroll = Math.max(0, bindings.size() * rowH - (listBottom - listTop));
        keybindScroll = clamp(keybindScroll, 0, maxScroll);
        // The scissor clips rows that are only partly inside the list area.
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + i * rowH - keybindScroll;
            // Only rows that overlap the visible range are drawn, and so only they register
            // buttons; rows scrolled out of view cannot be clicked.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
            }
        }
        context.disableScissor();
        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, Component.translatable("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // After adding a keybind, init rebuilds the editor boxes.
        // Registered first, so a row partly hidden below the list cannot take its clicks.
        uiButtons.add(0, new UiButton(create, () -> {
            addNewKeybind();
            init();
        }));
    }

    private void drawKeybindRow(Fabric26DrawContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        // A binding whose key is unknown is shown as incomplete, but the selection colours take
        // priority over the incomplete colours.
        boolean selected = index == selectedBindingIndex;
        boolean incomplete = binding.key().isUnknown();
        int controlsW = ROW_CONTROL_SIZE * 2 + ROW_CONTROL_GAP;
        int rowH = rowControlStackHeight() + 4;
        // Two 12-pixel controls with a 3-pixel gap take 27 pixels. The name area gets the rest
        // minus 12, so a 150-wide row gives 111, with a minimum of 40.
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? PANEL_HOVER_COLOR : (incomplete ? INCOMPLETE_BG_COLOR : PANEL_STRONG_COLOR));
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : (incomplete ? INCOMPLETE_BORDER_COLOR : 0x55333333));
        context.drawTextWithShadow(this.font, Component.literal(truncate(binding.title(), nameW - 8)), x + 6, y + (rowH - 8) / 2 + 1, binding.enabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        // Only the name area selects the row, so clicks on the controls do not change the
        // selection. Selecting clears the undo-session flags and parameter scroll, makes sure a
        // draft exists, then runs init.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            init();
        }));
        // The controls form two columns: on/off above delete on the left, and up above down on the
        // right.
        int buttonX = x + rowW - controlsW - 5;
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // Toggling builds a new binding that copies every field and flips only enabled.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY, () -> replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));
        Rect delete = new Rect(buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ROW_CONTROL_SIZE, ROW_CONTROL_SIZE);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay appears only on the row whose delete is currently being held.
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click only starts the hold; the binding is removed once the hold completes.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));
        buttonX += ROW_CONTROL_SIZE + ROW_CONTROL_GAP;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ICON_DOWN, false, mouseX, mouseY, () -> moveBinding(index, 1));
    }

    /**
     * Says which list an active delete hold applies to; NONE means no hold is in progress.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Only one tab exists; its label width is also a lower bound for the left panel in
     * leftPanelWidth.
     */
    /**
     * Each tab holds the translation key used both for its label and for measuring its width.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains x 10 to 14 but not 15.
     */
    /**
     * Screen-space rectangle given as left, top, width and height.
     */
	/**
	 * Half-open bounds: the right and bottom edges are outside, so neighboring rects never both
	 * match one point.
	 */
    /**
     * Bounds are half-open: Rect(10, 10, 5, 5) contains x 14 but not x 15.
     */
    /**
     * Half-open bounds: a point at x + w or y + h is outside.
     */
    /**
     * contains is half-open: Rect(10, 8, 92, 20) contains x = 101 but not 102. This keeps adjacent
     * rectangles from both claiming their shared edge.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Uses half-open bounds: the left and top edges are inside, the right and bottom edges are
         * not. For example, Rect(10,10,5,5) contains x values 10 through 14.
         */
        /**
         * Half-open bounds: a point on the right or bottom edge (x + w or y + h) is outside.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Pairs a clickable area with the action run when it is clicked.
     */
    /**
     * Pairs a drawn rectangle with the action to run when it is clicked; the list is rebuilt every
     * frame.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * Hit areas for item ids and container slots, cleared at the start of each frame like
     * uiButtons.
     */
    private record ItemHitbox(Rect rect, String itemId) {
    }

    /**
     * Records which slot list and slot index a clicked area maps to.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

/*
 * Draws a three-column editor for the selected macro binding: the trigger and behaviour column,
 * the step list or the action palette, and the parameter column. Each draw pass both paints the
 * widgets and records their click areas as UiButton entries in uiButtons, paired with Runnables
 * that change the EditorDraft or the screen's scroll and hold state. Most of these Runnables then
 * call init(). Scroll offsets are plain pixel counts, clamped to their content height while
 * drawing. Step deletion starts a hold through beginDelete, and a breaking overlay shows its
 * progress.
 */
    /**
     * Says which slot of the step a preview or mode control edits; it is passed down to every
     * drawVanillaSlot call.
     */
	/**
	 * Chooses which slot set of a step is read by step.slots and changed by toggleSlot.
	 */
    /**
     * Chooses which of a step's slot lists is read or edited; HOTBAR slots are shown 1-based.
     */
    /**
     * Chooses which of a step's three slot selections a call works on; containerIndex sends every
     * value other than SOURCE, HOTBAR included, to the target container.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }
    private record ActionGroup(String id, String label, List<String> actionIds) {}

    /**
     * The trigger column is always drawn once a binding exists; the parameter column also needs a
     * selected step, and with no binding only a grey message is shown.
     */
    private void drawKeybindEditor(Fabric26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }
        EditorDraft draft = ensureDraft(binding);
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();

        drawTriggerSection(context, draft, triggerX, sectionY, triggerColumnWidth(), bottomY, mouseX, mouseY);

        if (draft.triggerIndex >= 0) { // List always appears after trigger is chosen
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }

        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * The keybind-type button is drawn as selected but registers no click. Only the key button and
     * the behaviour controls below it are clickable.
     */
    private void drawTriggerSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label precedence: capture prompt first, then the bound key code, then the unset text for
        // a missing or unknown key.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Registered with uiButtons directly, not clipped, because it sits above the scrolling
        // area.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; init(); }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        // Scrollable area for trigger types + repeat control + description
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // Content starts shifted up by the scroll offset, so with behaviourScroll 30 the first
        // trigger row is drawn 30px above behaviourTop and clipped by the scissor.
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // The clip rectangle matches the scissor area from behaviourTop to behaviourBottom and
            // is passed to addVisibleButton with the row.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                // Choosing a trigger resets parameterScroll, because the parameter column depends
                // on the chosen trigger.
                pushUndo();
                draft.triggerIndex = index;
                parameterScroll = 0;
                commitDraft(selectedDraft());
                init();
            });
            cursorY += 22;
        }
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) { context.drawTextWithShadow(font, line, x, descY, 0xFFA0A0A0); descY += 11; }
            cursorY = descY + 6;
            // The count and its -/+ buttons appear only for the trigger whose id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                // Bounded to 1..999: at 1 the minus button leaves 1, at 999 plus leaves 999. The
                // change is committed through selectedDraft(), not the captured draft.
                addVisibleButton(minusBtn, clipBounds, () -> { pushUndo(); draft.repeatCount = Math.max(1, draft.repeatCount - 1); commitDraft(selectedDraft()); });
                addVisibleButton(plusBtn, clipBounds, () -> { pushUndo(); draft.repeatCount = Math.min(999, draft.repeatCount + 1); commitDraft(selectedDraft()); });
                cursorY += 22;
            }
        }
        context.disableScissor();
        // cursorY - behaviourTop is the content height minus the scroll, so adding the scroll back
        // gives the full height. Example: top 100, scroll 30, cursorY 250 gives totalH 180; with a
        // 120px viewport the maximum scroll is 60.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * The add button sits at the right of the title, 4px above it, and toggles addingAction. While
     * adding, the palette replaces the step list in the same frame.
     */
    private void drawActionSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) actionScroll = 0;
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
        // The 8px covers the 4px padding above and below the rows inside the frame.
        int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
        // Clamped before drawing here, unlike behaviourScroll, so rows never start below the
        // padded top.
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows wholly outside the list are skipped but still advance cursorY, so the rows
            // after them keep their positions; rows partly visible are drawn and cut by the
            // scissor.
            if (rowY + rowH < listTop || rowY > listBottom) {
                cursorY += rowH;
                continue;
            }
            drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
            cursorY += rowH;
        }
        context.disableScissor();
    }

    /**
     * Lists the action groups as collapsible headers, each followed by its action buttons when
     * expanded. Clicking an action appends a step through addActionStep.
     */
    private void drawActionPalette(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport starts 22px below the frame top, under the prompt text; Math.max keeps it
        // at 0 for very short panels.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // Used only to decide which headers and rows get drawn and registered; the scissor below
        // uses bottomY - 1 as its lower edge.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);

        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Toggles from the value read at draw time, so a click flips the state shown
                    // on screen.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) continue;
            for (String actionId : group.actionIds()) {
                int index = actionIndexForId(actionId);
                // Ids that the catalog does not contain are skipped here and in
                // actionPaletteContentHeight, so the drawn layout and the computed height agree.
                if (index < 0) continue;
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
     * Must mirror the layout of drawActionPalette: 4px top padding, one header per group, and one
     * row per known action in expanded groups. With every group expanded and all 14 ids known: 4 +
     * 5×24 + 14×24 = 460.
     */
    private int actionPaletteContentHeight(int headerHeight, int rowHeight) {
        int height = 4;
        for (ActionGroup group : actionGroups()) {
            height += headerHeight;
            if (!isActionGroupExpanded(group.id())) continue;
            for (String actionId : group.actionIds()) {
                if (actionIndexForId(actionId) >= 0) height += rowHeight;
            }
        }
        return height;
    }

    /**
     * A new list on every call; the labels are literal strings, not translation keys.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of("swing_main_hand", "swing_off_hand", "select_hotbar_slot",
                        "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")),
                new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")),
                new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")),
                new ActionGroup("technical", "Technical", List.of("delay_ticks")),
                new ActionGroup("items", "Items", List.of("drop", "transfer"))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        // Missing entries default to true, the same rule the palette and its height calculation
        // both rely on.
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search returning the first matching index, or -1 when the id is absent.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) return i;
        }
        return -1;
    }

    /**
     * pushUndo runs before the list changes, so undo returns to the state without the new step.
     * The new step becomes the selected one, the palette closes, and parameter and item scroll
     * restart at 0.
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
     * Row layout: number box on the left, truncated action name, a column of up and down icons,
     * and a delete icon to their right. The selected row also shows a parameter summary.
     */
    private void drawStepRow(Fabric26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // Room left after the controls, number box and padding, but never below 48; for columnW
        // 200 that is 200 - 27 - 18 - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);

        // The visible row is 6px shorter than rowH, which leaves a gap between consecutive rows.
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Steps are shown 1-based, while index and selectedStepIndex stay 0-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // The select area covers the number and name only, so clicks on the move and delete icons
        // are not taken as a select.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        // The down icon sits 15px below the up icon: 12px of icon plus 3px of space.
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay is drawn only on the row whose index matches the active step delete
        // hold.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) drawBreakingOverlay(context, delete, deleteProgress());
        // A click only begins the hold; the step is not removed here.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Draws one wrapped line per parameter kind the step's action has, in a fixed order, with each
     * line starting where the previous one ended. Item filter and source slot lines also require
     * the parameter to be visible.
     */
    private void drawSelectedStepSummary(Fabric26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is drawn as one blank entry, so a single "Any" line with its icon
            // still appears.
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item line takes at least 18px so its mini item icon does not overlap the
                // next line.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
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
        // Command and chat text share one line, and blank text is shown as "..."; as the last
        // line, its returned y is not needed.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }

/*
 * Draws the parameter panel of a keybind editor screen, where each parameter of the selected
 * step's action type appears as a collapsible card with controls for editing the step. The drawing
 * methods lay out controls top to bottom. Each takes a starting y and returns the y where the next
 * element should begin. Alongside drawing, each control adds its rectangle and a click handler to
 * uiButtons. Every handler follows the same order: pushUndo(), then change the EditorStep, then
 * commitDraft(selectedDraft()). That way the undo snapshot holds the state from before the edit.
 * Scroll offsets and the measured content height are kept in fields, so they carry over from one
 * frame to the next.
 */
    private void drawParameterSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);
        // Scroll range is content height minus the usable list height (the list height less 12 px
        // of padding). For example, content 300 in a list 200 tall gives 300 - 188 = 112. Content
        // that fits gives 0.
        int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, list.h - 12));
        parameterScroll = clamp(parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - parameterScroll;
        // The scissor is inset 1 px on each side so that cards scrolled past the edge never draw
        // over the frame border.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        // Leaves 22 px below the action description before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Parameters hidden for the step's current settings get no card and take up no height.
            if (!step.isParameterVisible(parameter.kind(), catalog)) continue;
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }
        context.disableScissor();
        // The height is measured from the unscrolled position of the first text line, so the
        // scroll offset cancels out. The next frame uses this value to clamp parameterScroll.
        parameterContentHeight = cursorY - (list.y + 6 - parameterScroll);
    }

    /**
     * Draws a 22 px header, which toggles the card on click. If the card is expanded, it then
     * draws the controls for the parameter's kind. It returns y + 26 when collapsed, or the
     * controls' bottom + 8 when expanded.
     */
    private int drawParameterCard(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY) {
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
        context.drawTextWithShadow(font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // The toggle is registered only when the header overlaps the list vertically. Headers
        // scrolled fully out of view cannot be clicked.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                // After toggling, init() is run again.
                init();
            }));
        }
        y += 26;
        if (!expanded) return y;
        int contentX = list.x + 12;
        int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                String[] modeKeys = {"screen.cyankeys.parameter.slot_ref.item", "screen.cyankeys.parameter.slot_ref.slot", "screen.cyankeys.parameter.slot_ref.hotbar"};
                // Splits the width into three buttons with 2 px gaps. For example, contentW 184
                // gives btnW 60 at offsets 0, 62 and 124. The chosen index, 0 to 2, is stored in
                // the same order as modeKeys.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++) {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    int finalI = i;
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> { pushUndo(); step.slotReferenceMode = finalI; commitDraft(selectedDraft()); });
                }
                y += 24;
                break;
            }
            case SWAP_ITEMS:
                y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SLOT_SELECTION_MODE:
                y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case ITEM_FILTER:
                y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case CONTAINER_TYPE:
                y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SOURCE_SLOT:
                y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case TARGET_SLOT:
                y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case HOTBAR_SLOT:
                y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_OPTIONS:
                y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_ANIMATION_MODE:
                y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case DELAY_TICKS:
                y = drawDelayControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
                break;
            // Kinds without a case show only their header, even when expanded.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Shows source and target container lists side by side, 6 rows of 21 px (126 px in total).
     * Both lists share containerScroll. It adds grid controls below when either chosen container
     * is configurable.
     */
    private int drawContainerChoices(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // Scroll is counted in rows, not pixels. For example, 10 types give a maximum of 4 rows.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // The source column gets half of the width after the gap, but at least 36 px. The target
        // column gets the rest. For example, columnW 200 gives 97 and 97, with the target starting
        // at x + 103.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + columnW, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, rowClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // The thumb is proportional to the visible fraction, with a minimum of 12 px. For
            // example, with 10 types the thumb is 122*6/10 = 73. At scroll 2 of 4 it sits
            // (122-73)*2/4 = 24 px below the top of the track.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * containerScroll / maxScroll;
            // The scrollbar is drawn inside the right edge of the whole list, over the target
            // column.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Fills and borders one column, then draws up to 6 rows starting at containerScroll. The loop
     * stops early when the list runs out of types.
     */
    private void drawContainerChoiceColumn(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows are inset 1 px and are 20 px tall inside a 21 px pitch, leaving a 1 px
            // separator between them.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // The target slot is clamped after the container changes and before the commit.
                // This happens because the new container can have a different slot layout.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    /**
     * Draws the scope label, then the slot layout 12 px below it. The mode buttons are added
     * inline only when the action has no separate SLOT_SELECTION_MODE parameter, so they never
     * appear twice.
     */
    private int drawSourceSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        // Mirrors the source picker but uses the target scope and SlotTarget.TARGET.
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 2;
        // Fits nine buttons with 2 px gaps, keeping each width between 18 and 28. For example,
        // columnW 200 gives (200-16)/9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            // The labels run from 1 to 9, while slot indices run from 0 to 8. Highlighting reads
            // step.hotbarSlot.
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces the selection with a single slot, using ANY mode.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Arranges toggles in the shape of a player on a five-column grid. Arms are in columns 0 and
     * 3, the jacket spans columns 1 to 2, and the head sits above the jacket. The cape in column 4
     * spans the arm and leg rows, and the legs are in columns 1 and 2. Main-hand buttons go below.
     */
    private int drawPlayerOptionsParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // For example, columnW 200 gives partW (200-16)/5 = 36 and totalW 196, so the figure is
        // centred 2 px from x.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // The rows stack with 4 px gaps. The head is 24, the arms 44 and the legs 34, so handY is
        // y + 114 and the method returns y + 138.
        int handY = legsY + legH + gap;
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        int handAreaW = partW * 4 + gap * 3;
        // The two hand buttons share the width of the first four columns, split by one gap.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * A null label draws only the button shell, which is used for the unlabeled body parts. The
     * toggle runnable flips the matching flag on the step.
     */
    private void drawPlayerPartButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button, Component label,
            boolean active, int mouseX, int mouseY, Runnable toggle) {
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

    /**
     * Draws one labeled toggle row and returns the y below it with 4 px of spacing.
     */
    private int drawPlayerOptionToggle(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int w, int h,
            Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    private int drawMainHandChoice(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY) {
        // Each button gets half the width after a 4 px gap, but at least 52 px. This can run past
        // columnW in narrow columns.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * The button shows as selected when the step's main hand equals hand. A click sets that hand.
     */
    private void drawMainHandButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, Component label, int mouseX, int mouseY) {
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed 60 by 84 px figure at x, y. Each layer outline is coloured by its flag. A gold
     * border marks the main-hand arm, on the left arm for LEFT and on the right arm otherwise.
     */
    private void drawPlayerOptionsPreview(Fabric26DrawContext context, EditorStep step, int x, int y) {
        context.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        context.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        context.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        context.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(Fabric26DrawContext context, int x, int y, int w, int h, boolean enabled) {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    /**
     * The CONTAINER scope uses the container layout. Every other scope uses the player inventory
     * layout.
     */
    private int drawScopedSlotLayout(Fabric26DrawContext context, EditorStep step, CyanInventoryScope scope, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, SlotTarget target,
            int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The keys and modes arrays are matched by index, so their order must stay the same.
        String[] keys = {
                "screen.cyankeys.parameter.slot_selection.any",
                "screen.cyankeys.parameter.slot_selection.all",
                "screen.cyankeys.parameter.slot_selection.none"
        };
        CyanSlotSelectionMode[] modes = {
                CyanSlotSelectionMode.ANY,
                CyanSlotSelectionMode.ALL,
                CyanSlotSelectionMode.NONE
        };
        // Splits the width into three buttons with 2 px gaps and a minimum of 24 px each. The row
        // is 16 px tall, and the method returns y + 20.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> { pushUndo(); step.slotMode(target, mode); commitDraft(selectedDraft()); });
        }
        return y + 20;
    }

/*
 * Draws the editor screen's settings controls and the container preview panels where slots are
 * picked for a keybind step. Each draw method takes a top y and returns the y just below what it
 * drew, so a caller can stack controls and previews down one column. Buttons are registered during
 * drawing, and their click actions share one pattern: push an undo entry, change the EditorStep,
 * then commit the selected draft. Container previews scale a vanilla GUI texture to the column
 * width and place slots at texture-pixel offsets, with one fixed placement table per container
 * layout kind. The anvil preview also keeps hold-timer state across frames.
 */
    /**
     * A slot number and its pixel position, as produced by gridPlacements.
     */
    /**
     * One slot index and its top-left position in unscaled texture pixels.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Button width is capped at 108 but shrinks to fit a narrower column; the returned y leaves a
     * 6-pixel gap below the 20-pixel button.
     */
    private int drawSwapItemsToggle(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"),
                step.swapItems, false, mouseX, mouseY);
        // The undo entry is pushed before the flag flips, so undoing restores the value shown when
        // the button was clicked.
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        // Splits the width into two columns with a 6-pixel gap, each at least 36 wide; for columnW
        // 150 each column is 72 and the target side starts at x + 78.
        int gap = 6;
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        // The target column takes the remaining width rather than a second copy of column, so the
        // two sides fill columnW even when the halving rounds down.
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap,
                clip, mouseX, mouseY);
        // Returns the lower of the two bottoms so the next control clears the taller side.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        int buttonY = y + 14;
        // Columns and rows are each clamped to 1..12, so a click at a limit still pushes undo and
        // commits, but the count does not change.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking buttons call clampTargetSlot, since fewer columns or rows leave
            // fewer slots for the step's target to point at.
            clampTargetSlot(step);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 28, buttonY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns + 1, 1, 12);
            commitDraft(selectedDraft());
        });
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);

        int rowY = buttonY + 20;
        addVisibleSmallButton(context, new Rect(x, rowY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customRows = clamp(step.customRows - 1, 1, 12);
            clampTargetSlot(step);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(context, new Rect(x + 28, rowY, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customRows = clamp(step.customRows + 1, 1, 12);
            commitDraft(selectedDraft());
        });
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        return rowY + 22;
    }

    private int drawPlayerInventoryLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Scale comes from the column width against the 176-pixel texture width; the slot offsets
        // passed below stay in unscaled texture pixels alongside scale.
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Hotbar slots 0-8 sit on the bottom row at texture y 142.
        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        // Main inventory is slots 9-35 in three rows from y 84; row 1, column 2 gives slot 9 + 9 +
        // 2 = 20 at (44, 102).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // Slots 36-39 run down the left edge, then 40 is drawn alone at (77, 62), 41-44 form a 2x2
        // grid from (98, 18) and 45 sits at (154, 28).
        for (int armor = 0; armor < 4; armor++) {
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The player model is drawn only when a client and a player exist, inside the scaled box
        // from (26, 8) to (75, 78) with size 30 × scale.
        if (minecraft != null && minecraft.player != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Every layout kind is handled by this switch expression; the numbers after each texture
        // are its source width and height, and each placement list maps slot indices to texture
        // offsets.
        CyanTargetContainerType container = selectedContainer(step, target);
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133, List.of(
                    new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20),
                    new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            // A single-slot container reuses the plain grid drawing with a fixed 1x1 grid instead
            // of a texture.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY,
                    step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                    craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            // Beacon and merchant textures are wider than 176, and scale is computed from each
            // texture's own width, so they shrink more to fit the same column.
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219, List.of(
                    new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51),
                    new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166, List.of(
                    new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, crafterPlacements(), target);
        };
    }

    private static List<SlotPlacement> crafterPlacements() {
        // Slot 0 is the crafter's result at (116, 35); slots 1-9 fill a 3x3 grid from (26, 17) row
        // by row, so row 2, column 1 is slot 8 at (44, 53).
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
        return slots;
    }

    private static List<SlotPlacement> craftingTablePlacements() {
        // Same shape as the crafter table but with the result at (124, 35) and the grid starting
        // at x 30.
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
        return slots;
    }

    private int drawGeneric9WideLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // The chest texture is stitched from two pieces: a top of 17 + rows × 18 source pixels (71
        // for three rows) and the 96-pixel player-inventory part read from texture y 126.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0, drawW, topDrawH, 176, topHeight, 256, 256);
        // The bottom piece starts at topDrawH, so the gap between the chest rows and the inventory
        // closes for any row count.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH, 0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale); // LeftInputSlot
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale); // RightInputSlot
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale); // OutputSlot

        // Always draw easter egg text box at the scaled position 62, 20
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);

        // Box border + background
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);

        String eggText = anvilEggUnlocked ? "SampleUser" : "sampledev";
        // Centers the text vertically by integer division; with fieldH 12 and a 9-pixel line the
        // text starts 1 pixel down, and a line taller than the box starts at its top.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);

        // The rectangle covers the border drawn above, so a point on the border counts as inside
        // the box.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);

        if (anvilEggHoldStart >= 0) {
            // Progress is the held time over one second, capped at 1.0; after 500 ms the overlay
            // is drawn at 0.5.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    private int drawTexturedSlotLayout(Fabric26DrawContext context, EditorStep step, Identifier texture, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        // Any texture size works here: the drawn size is textureW and textureH times the scale
        // fitted to columnW, and the returned y is the bottom of that scaled image.
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots)
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        return y + drawH;
    }

    private int drawConfigurableGridLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        // Each cell is 18 pixels with 4 pixels of padding on every side and no scaling; a 3x2 grid
        // draws a 62x44 panel and returns y + 44.
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1f, 0);
        return y + gridH + 8;
    }

/*
 * Renders and drives a keybind and macro editor screen. While drawing, each helper paints a widget
 * and registers its clickable rectangle as a UiButton, ItemHitbox or SlotHitbox. mouseClicked
 * later scans those lists in that order, so the hit data always reflects the last frame drawn.
 * Every edit to the selected step follows the same order: pushUndo, then the change, then
 * commitDraft on the selected draft. A key-capture mode sends the next mouse button or key press
 * to the selected binding and then calls init() again. Scroll offsets are kept per region and
 * picked by where the pointer is.
 */
	/**
	 * Samples from the texture's top-left corner (u and v of 0), treating the texture as 256 by
	 * 256.
	 */
	private void drawVanillaTexture(Fabric26DrawContext context, Identifier texture, int x, int y, int drawW, int drawH, int textureW, int textureH)
	{
		context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
	}

	/**
	 * Moves the slot origin up-left by one pixel before scaling; e.g. slotX 8 at scale 1.5 gives
	 * round(7 × 1.5) = 11, and the size becomes round(27) = 27, never below 8.
	 */
	private void drawVanillaSlot(Fabric26DrawContext context, EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale)
	{
		drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale), baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18.0F * scale)), slot, target, mouseX, mouseY, clip);
	}

	/**
	 * Slot indices run row-major from firstSlot; with firstSlot 9 and 9 columns, row 1 column 2 is
	 * slot 20. Each cell offset is rounded from column × 18 × scale separately, so rounding errors
	 * do not add up across the row.
	 */
	private void drawSlotGrid(Fabric26DrawContext context, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot)
	{
		int slotSize = Math.max(8, Math.round(18.0F * scale));
		for(int row = 0; row < rows; row++)
		{
			for(int column = 0; column < columns; column++)
			{
				int slot = firstSlot + row * columns + column;
				drawSlotHighlight(context, step, x + Math.round(column * 18 * scale), y + Math.round(row * 18 * scale), slotSize, slot, target, mouseX, mouseY, clip);
			}
		}
	}

	/**
	 * The hitbox is registered whenever the cell touches the clip, even when it is neither hovered
	 * nor selected. Selection wins over hover in both fill and border color.
	 */
	private void drawSlotHighlight(Fabric26DrawContext context, EditorStep step, int x, int y, int slotSize, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip)
	{
		boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
		boolean selected = step.slots(target).contains(slot);
		if(hovered || selected)
		{
			context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : 0x88304F55);
			drawBorder(context, x, y, slotSize, slotSize, selected ? 0xFFFFFFFF : 0xAA6DD6D8);
		}
		Rect rect = new Rect(x, y, slotSize, slotSize);
		if(intersects(rect, clip))
		{
			slotHitboxes.add(new SlotHitbox(rect, target, slot));
		}
	}

	/**
	 * Lays out a search field 18 high, then a five-row grid 26 pixels below it. Returns the y
	 * where the next parameter starts. The scroll cap is the total row height minus 90; e.g. 50
	 * items in a 160-wide column give 8 columns and 7 rows, so 126 − 90 = 36.
	 */
	private int drawItemFilterParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
	{
		if(itemSearchField != null)
		{
			itemSearchField.setRectangle(columnW, 18, x, y);
			itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
		}
		int gridTop = y + 26;
		int visibleRows = 5;
		int gridBottom = gridTop + visibleRows * 18;
		int columns = Math.max(1, columnW / 18);
		List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
		int maxScroll = Math.max(0, (stacks.size() + columns - 1) / columns * 18 - (gridBottom - gridTop));
		// The stored offset is clamped here, during drawing, because mouseScrolled only bounds it
		// below.
		itemScroll = clamp(itemScroll, 0, maxScroll);
		itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
		// Scissor ensures items clipped to the visible grid area are truly hidden
		context.enableScissor(x, gridTop, x + columnW, gridBottom);
		for(int i = 0; i < stacks.size(); i++)
		{
			int row = i / columns;
			int column = i % columns;
			int slotX = x + column * 18;
			int slotY = gridTop + row * 18 - itemScroll;
			// Rows wholly outside the grid are skipped; rows partly inside are still drawn and
			// trimmed by the scissor.
			if(slotY + 18 < gridTop || slotY > gridBottom) continue;
			ItemStack stack = stacks.get(i);
			String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
			boolean selected = step.itemIds.contains(id);
			boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
			// Fills 17 by 17, so a one-pixel gap separates neighboring cells.
			context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : (hovered ? 0x88304F55 : 0xAA202020));
			drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
			context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
			Rect rect = new Rect(slotX, slotY, 18, 18);
			// Only register hitbox if fully inside the grid bounds AND the drawable clip
			if(slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip))
			{
				itemHitboxes.add(new ItemHitbox(rect, id));
			}
		}
		context.disableScissor();
		return gridBottom + 4;
	}

	/**
	 * The minus button stops at 0 ticks, while plus has no upper limit. Both buttons go through
	 * addVisibleSmallButton, which registers them only where they meet the clip.
	 */
	private int drawDelayControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
	{
		context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
		addVisibleSmallButton(context, new Rect(x, y + 16, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () ->
		{
			pushUndo();
			step.delayTicks = Math.max(0, step.delayTicks - 1);
			commitDraft(selectedDraft());
		});
		addVisibleSmallButton(context, new Rect(x + 30, y + 16, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () ->
		{
			pushUndo();
			step.delayTicks++;
			commitDraft(selectedDraft());
		});
		return y + 38;
	}

	/**
	 * Fits three buttons with 2-pixel gaps; e.g. columnW 130 gives (130 − 4) / 3 = 42 each, so 3 ×
	 * 42 + 4 = 130. Each button is at least 42 wide whatever columnW is.
	 */
	private int drawPlayerAnimationModeParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY)
	{
		CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
		Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
		int buttonW = Math.max(42, (columnW - 4) / 3);
		for(int i = 0; i < modes.length; i++)
		{
			Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
			// A fresh local per iteration gives each lambda its own mode to assign.
			CyanPlayerAnimationMode mode = modes[i];
			drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
			addVisibleButton(button, clip, () ->
			{
				pushUndo();
				step.animationMode = mode;
				commitDraft(selectedDraft());
			});
		}
		return y + 24;
	}

	/**
	 * Places the shared text field 14 pixels below the description and hides it unless it lies
	 * wholly within the clip vertically. Returns 24 pixels below the field's top.
	 */
	private int drawTextParameter(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip)
	{
		context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
		y += 14;
		if(actionTextField != null)
		{
			actionTextField.setRectangle(columnW, 18, x, y);
			actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
		}
		return y + 24;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick)
	{
		// Any mouse button, not just the left one, becomes the binding, named by its button
		// number. init() runs afterwards so the screen rebuilds with the new key.
		if(isCapturingKey)
		{
			assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
			isCapturingKey = false;
			init();
			return true;
		}

		// Only the left button reaches the hitboxes. A hit is consumed even when no step is
		// selected, so a click never falls through to a widget underneath.
		if(click.button() == 0)
		{
			for(ItemHitbox hitbox : itemHitboxes)
			{
				if(hitbox.rect.contains((int) click.x(), (int) click.y()))
				{
					EditorStep step = selectedDraft().selectedStep();
					if(step != null)
					{
						pushUndo();
						// Holding Shift while clicking passes true into the toggle.
						step.toggleItemId(hitbox.itemId, isShiftDown());
						commitDraft(selectedDraft());
					}
					return true;
				}
			}
			for(SlotHitbox hitbox : slotHitboxes)
			{
				if(hitbox.rect.contains((int) click.x(), (int) click.y()))
				{
					EditorStep step = selectedDraft().selectedStep();
					if(step != null)
					{
						pushUndo();
						step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
						commitDraft(selectedDraft());
					}
					return true;
				}
			}
			// Iterates a copy, so an action that adds to or clears uiButtons cannot break the
			// loop. Only the first matching button runs.
			for(UiButton button : List.copyOf(uiButtons))
			{
				if(button.rect.contains((int) click.x(), (int) click.y()))
				{
					button.action.run();
					return true;
				}
			}
			if(anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y()))
			{
				// Only records when the press began; mouseReleased clears it.
				anvilEggHoldStart = System.currentTimeMillis();
				return true;
			}
		}
		return super.mouseClicked(click, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent keyInput)
	{
		if(isCapturingKey)
		{
			// Escape leaves capture mode without assigning anything.
			if(keyInput.key() == 256)
			{ // Esc
				isCapturingKey = false;
				init();
				return true;
			}
			assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
			isCapturingKey = false;
			init();
			return true;
		}

		// Checks the modifier bitmask, so Ctrl+Z and Ctrl+Y still match when other modifiers are
		// held too. They are only seen when not capturing a key.
		boolean control = (keyInput.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
		if(control && keyInput.key() == GLFW.GLFW_KEY_Z)
		{
			undo();
			return true;
		}
		if(control && keyInput.key() == GLFW.GLFW_KEY_Y)
		{
			redo();
			return true;
		}

		return super.keyPressed(keyInput);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click)
	{
		// Runs for any button and clears every hold state, so releasing anywhere cancels a pending
		// delete or egg hold.
		deleteHoldTarget = DeleteTarget.NONE;
		deleteHoldIndex = -1;
		anvilEggHoldStart = -1L;
		return super.mouseReleased(click);
	}

	private boolean isShiftDown()
	{
		// Returns false before the screen has a client. Otherwise checks GLFW codes 340 and 344,
		// the left and right Shift keys.
		if(minecraft == null) return false;
		return InputConstants.isKeyDown(minecraft.getWindow(), 340) || InputConstants.isKeyDown(minecraft.getWindow(), 344);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount)
	{
		// Regions are tested in a fixed order: keybind list, item grid, container list, parameter
		// column, trigger column, and finally the action list as the fallback. The event is
		// therefore always consumed. A positive wheel amount scrolls up, lowering the offset.
		int leftW = leftPanelWidth();
		int leftBottom = contentBottomY();
		if(mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom)
		{
			keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		if(itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY))
		{
			itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		if(containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY))
		{
			int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
			containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
			return true;
		}
		if(mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY())
		{
			// The visible height is the area below parameterListTop minus 28; e.g. content 300
			// with a visible 172 gives a cap of 128.
			int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
			parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
			return true;
		}
		// Has no lower y bound, so anything in this column below sectionTopY counts, even past
		// contentBottomY.
		if(mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY())
		{
			behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
			return true;
		}
		actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
		return true;
	}

	/**
	 * Always drawn, but clickable only if it touches the clip.
	 */
	private void addVisibleSmallButton(Fabric26DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action)
	{
		drawButton(context, rect, label, false, false, mouseX, mouseY);
		addVisibleButton(rect, clip, action);
	}

	/**
	 * A 12 by 12 button; danger only changes the hover color to red.
	 */
	private void addRowControlButton(Fabric26DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action)
	{
		Rect rect = new Rect(x, y, 12, 12);
		drawButton(context, rect, label, false, danger, mouseX, mouseY);
		uiButtons.add(new UiButton(rect, action));
	}

	private void addIconRowControlButton(Fabric26DrawContext context, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action)
	{
		Rect rect = new Rect(x, y, 12, 12);
		drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
		uiButtons.add(new UiButton(rect, action));
	}

	/**
	 * A button outside the clip gets no hitbox, so scrolled-away controls cannot be clicked.
	 */
	private void addVisibleButton(Rect rect, Rect clip, Runnable action)
	{
		if(intersects(rect, clip)) uiButtons.add(new UiButton(rect, action));
	}

	/**
	 * active changes only the border to cyan. The label is centered vertically; a 16-high rect
	 * puts the text at y + 5.
	 */
	private void drawButton(Fabric26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
	}

	/**
	 * Truncates the label to leave 6 pixels of padding on each side.
	 */
	private void drawButtonLeft(Fabric26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
	}

	/**
	 * The icon is clamped between 8 and 16 pixels; a 12 by 12 rect gives a 10-pixel icon offset 1
	 * pixel from each edge.
	 */
	private void drawIconButton(Fabric26DrawContext context, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
		int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
		context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2, rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
	}

	/**
	 * The same background and border as drawButton without a label, for callers that draw their
	 * own content.
	 */
	private void drawButtonShell(Fabric26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY)
	{
		boolean hovered = rect.contains(mouseX, mouseY);
		int color = hovered ? 0x99525252 : 0xAA373737;
		if(danger && hovered) color = 0xAA633333;
		context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
		drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
	}

	private void drawUnavailableTab(Fabric26DrawContext context, int x, int y)
	{
		context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
	}

	private void drawSectionTitle(Fabric26DrawContext context, Component text, int x, int y)
	{
		context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
	}

	private void drawPanel(Fabric26DrawContext context, int x, int y, int panelWidth, int panelHeight)
	{
		context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
		drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
	}

	private void drawListFrame(Fabric26DrawContext context, int x, int y, int width, int height)
	{
		context.fill(x, y, x + width, y + height, 0xAA141414);
		drawBorder(context, x, y, width, height, 0xAA222222);
	}

	/**
	 * Draws four one-pixel strips inside the given bounds, so the border never extends past the
	 * rect.
	 */
	private void drawBorder(Fabric26DrawContext context, int x, int y, int borderWidth, int borderHeight, int color)
	{
		context.fill(x, y, x + borderWidth, y + 1, color);
		context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
		context.fill(x, y, x + 1, y + borderHeight, color);
		context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
	}

	private void drawBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress)
	{
		// Maps progress to a stage index and clamps it. With ten textures, 0.55 gives stage 5, and
		// 1.0 gives 10, clamped to 9.
		int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
		context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
	}

	/**
	 * Tiles square frames as wide as the rect is tall; the last tile is trimmed. e.g. w 50 and h
	 * 16 give tiles at offsets 0, 16, 32 and 48 with widths 16, 16, 16 and 2.
	 */
	private void drawTiledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress)
	{
		int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
		int tileH = rect.h;
		for(int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH)
		{
			int tileW = Math.min(tileH, rect.x + rect.w - tileX);
			context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F, tileW, tileH, 16, 16, 16, 16);
		}
	}

/*
 * Drives a Minecraft screen for editing macro keybindings, where every edit copies the current
 * settings, changes one binding or step, and writes the result back through setSettings, which
 * also saves it to local storage. Whole-settings snapshots go on undo and redo stacks before each
 * change, so undo restores an entire earlier configuration. Per-binding EditorDraft objects, keyed
 * by binding id, hold the steps being edited and are turned back into macro actions by
 * commitDraft. Timed hold gestures use wall-clock milliseconds and must be polled to fire. Helpers
 * map step and container choices to inventory scopes, slot counts and labels, and draw tiled
 * concrete bars and item frames.
 */
/**
 * Mutating methods call pushUndo before changing settings, and most then re-run init() so the
 * screen is rebuilt from the new settings; methods named WithoutUndo leave both steps to their
 * caller.
 */
    /**
     * Stage is floor(progress times stage count), clamped so progress 1.0 picks the last stage
     * instead of running past the array. The overlay is a centered square: a 40x20 rect gives side
     * 20, drawn at x offset 10.
     */
    private void drawScaledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int side = Math.min(rect.w, rect.h);
        int x = rect.x + (rect.w - side) / 2;
        int y = rect.y + (rect.h - side) / 2;
        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], x, y, 0.0F, 0.0F, side, side, 16, 16, 16, 16);
    }

    /**
     * Tiles start at x 0 and step by 32 until reaching the width, so the last tile may extend past
     * the right edge; the outer loop covers the single 32-pixel row starting at y.
     */
    private void renderTiledBar(Fabric26DrawContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < this.width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Dark one-pixel lines mark both edges of the 32-pixel bar, and the accent line sits just
     * inside the edge that faces the screen content: y + 30 for the top bar, y + 1 for the bottom
     * bar.
     */
    private void drawBarOutline(Fabric26DrawContext context, int y, boolean top) {
        context.fill(0, y, this.width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, this.width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, this.width, accentY + 1, 0x668AD9DF);
    }

    /**
     * Rotates about the tile center by translating there, turning by quarter turns, then
     * translating back by half a tile, so the texture drawn at 0,0 still covers x to x + 32; push
     * and pop keep the rotation from leaking into later draws.
     */
    private void drawOrientedTile(Fabric26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0F, -16.0F);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popMatrix();
    }

    // Deterministic per-tile quarter-turn so the tiled texture does not visibly repeat.
    private int orientationForTile(int x, int y) {
        // Dividing by 32 gives every pixel position inside one tile the same hash, so a tile keeps
        // its rotation from frame to frame; the final & 3 keeps two bits, a quarter-turn count
        // from 0 to 3.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1f1f1f1f ^ tileY * 0x5f356495 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Only records the start; nothing is removed until updateDeleteHold later sees a full second
     * has passed.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Has to be polled repeatedly. It acts once progress reaches 1.0, after 1000 ms, and pushes an
     * undo snapshot before deleting so the removal can be undone. The hold is then cleared so the
     * delete does not repeat.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0 || deleteProgress() < 1.0) {
            return;
        }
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
            return 0.0;
        }
        // Elapsed time over one second, capped at 1: 250 ms held gives 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    /**
     * After a full second the unlock flag toggles and the start resets to -1, so toggling it back
     * needs a fresh hold.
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

    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    /**
     * Works on a copy of the binding list, which is then passed to withBindings. An out-of-range
     * index changes nothing and saves nothing.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind". An unchanged title returns before any undo
     * snapshot is pushed. The title is written to both the binding and its macro, while the macro
     * keeps its own id.
     */
    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), normalizedTitle, binding.key(), binding.triggerKind(), binding.repeatCount(), macro, binding.enabled()));
    }

    /**
     * Returns before pushUndo when either index is out of range, so an invalid move leaves no
     * snapshot. Moving index 2 with direction -1 removes it and reinserts it at 1, and the
     * selection follows it.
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

    /**
     * Pushes no undo and does not re-run init(); updateDeleteHold does both. The selection is
     * clamped to the shorter list: with 3 bindings, deleting index 2 while it is selected leaves
     * min(2, 1) = 1, and an empty list leaves 0.
     */
    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
    }

    /**
     * After reordering, commitDraft rebuilds the whole macro from the draft's steps, so the saved
     * action order matches the draft.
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

    /**
     * The bounds check comes before pushUndo, so an invalid index adds no snapshot.
     */
    private void removeStep(EditorDraft draft, int index) {
        if (index < 0 || index >= draft.steps.size()) {
            return;
        }
        pushUndo();
        deleteStep(index);
        init();
    }

    /**
     * When the last step is removed, size - 1 is -1, so selectedStepIndex becomes -1.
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
     * Has a side effect: it writes the clamped index back to selectedBindingIndex. Returns null
     * only when there are no bindings.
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
     * Created from the binding on first access and reused afterwards, so draft edits persist until
     * the draft is removed or the cache is cleared.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * The numeric suffix starts at size + 1 and counts up until no binding uses that id: with
     * custom_1 and custom_3 present, it tries custom_3, then settles on custom_4. The new binding
     * has no key, a "click" trigger, a repeat count of 1, and is enabled.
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
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        pushUndo();
        nameEditUndoPushed = false;
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Pushes undo but does not re-run init().
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), binding.title(), newKey, binding.triggerKind(), binding.repeatCount(), binding.macro(), binding.enabled()));
    }

    /**
     * Maps key codes to key.keyboard names. Named keys are listed explicitly, 65 to 90 become
     * letters, so 67 gives "key.keyboard.c", and 48 to 57 become digits. Any other code is
     * appended as its raw number.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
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
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            default -> {
                if (glfwKey >= 65 && glfwKey <= 90) {
                    yield "key.keyboard." + (char) ('a' + (glfwKey - 65));
                }
                if (glfwKey >= 48 && glfwKey <= 57) {
                    yield "key.keyboard." + (char) ('0' + (glfwKey - 48));
                }
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    /**
     * Steps whose toMacroAction returns empty are left out of the macro. A trigger index outside
     * the catalog keeps the binding's current trigger kind. The macro id is reset to the binding
     * id.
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
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), triggerKind, draft.repeatCount, macro, binding.enabled()));
    }

    /**
     * Snapshots the settings before the caller changes them. Clearing redo discards any undone
     * states once a new edit is made.
     */
    private void pushUndo() {
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    /**
     * The current settings go onto redo before the older snapshot is restored, so redo can return
     * to them. The selection is clamped because the restored list may be shorter.
     */
    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    /**
     * Mirrors undo, moving the current settings onto the undo stack before restoring the newer
     * snapshot.
     */
    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        undoStack.add(mod.settings());
        CyanKeysSettings next = redoStack.remove(redoStack.size() - 1);
        setSettings(next);
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    /**
     * Every edit path ends here, so each change updates the in-memory settings and is written to
     * storage at once.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysFabric26LocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * A null or blank query lists every item. Otherwise the query is a lowercase substring of the
     * registry id, so "diamond" matches "minecraft:diamond_sword". Items whose default stack is
     * empty are skipped.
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
            if (normalized.isEmpty() || id.toLowerCase(Locale.ROOT).contains(normalized)) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Returns empty for a blank id, an id that does not parse, an id not in the item registry, or
     * an item whose default stack is empty.
     */
    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        Identifier id = Identifier.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.getValue(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    /**
     * An 18x18 framed box, with the item drawn one pixel in so it sits inside the border.
     */
    private void drawMiniItem(Fabric26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    /**
     * The stored index is clamped into the catalog, so an out-of-range value shows the first or
     * last container type.
     */
    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers are labeled by their custom size, such as "9x3"; the rest use their
     * translation key.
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
     * Only transfer steps choose a source scope; every other step reads from the player inventory
     * and targets a container.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    /**
     * A container type with id "player_inventory" counts as the player scope.
     */
    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        return "player_inventory".equals(selectedContainer(step, target).id()) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    /**
     * A configurable container uses the step's custom size: 9 columns by 3 rows gives 27 slots.
     */
    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    /**
     * The player scope has 46 slots, 0 to 45, the same range that sourceLocationName divides into
     * regions.
     */
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops slots that no longer fit after a scope or container change. The first remaining slot,
     * or -1 if none remain, becomes the step's single slot.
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
     * Player slot regions: 0 to 8 are hotbar, 9 to 35 main inventory, 36 to 39 armor, 40 offhand,
     * and 41 to 45 crafting. Anything else is "player".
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

    /**
     * A container scope uses its button label. A player scope names the region only when exactly
     * one slot is chosen, so slot 40 alone gives "offhand", and two slots give "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

/*
 * Builds the client screen for editing macro keybinds. It places a binding list on the left and a
 * content area split into trigger, steps and parameter columns, sized from the current font,
 * screen width and saved bindings. Each saved binding becomes an EditorDraft whose EditorSteps
 * hold indices into the shared catalog. The summary helpers turn a step's parameters into text,
 * and the height helpers measure that same text, so row heights match what is drawn. The layout
 * getters call one another (contentX uses leftPanelWidth, column X values chain left to right), so
 * every call reflects the current width and bindings.
 */
    /**
     * Produces "<source label> -> <target label>" from the two selected containers of the step.
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * Example: hotbar slots [0, 2] in ALL mode give "All 1, 3"; inventory slot [4] in ANY mode
     * gives just "4", while [4, 5] gives "Any of 4, 5". A NONE mode or an empty list always reads
     * "Any".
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
            // The early return already handles NONE; this case only keeps the switch expression
            // exhaustive.
            case NONE -> "Any";
        };
    }

    /**
     * Counts the seven skin-layer flags. Example: only cape and hat on with a left main hand gives
     * "2/7 skin layers, left main hand".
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
        // Any main-hand value other than LEFT is shown as "right".
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    private String animationModeSummary(EditorStep step) {
        // There is no default branch, so a new animation mode will not compile until it gets a
        // label here.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Adds 1 to each slot in a new list, leaving the caller's list unchanged; slot 0 becomes
        // "1".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Separates entries with ", "; an empty list yields an empty string.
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
     * Scales the texture to the column, never above 1 and never below 0.55. Example: a 120 px
     * column and a 176 px texture give 0.68; an 80 px column would give 0.45, raised to 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, columnW / (float) textureW));
    }

    /**
     * Numbers slots row-major with an 18 px pitch. Example: with 9 columns, row 1, column 2 is
     * slot 11 at (startX + 36, startY + 18).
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

    private int rowControlStackHeight() {
        return 3 * 9;
    }

    /**
     * Measures rows with the steps column width less 8. This must stay equal to the width used
     * when drawing rows, or the scroll total will not match the drawn list.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are a fixed 39 px (27 + 12). The selected row is at least that, otherwise 32
     * plus its summary height; for example, a 44 px summary gives 76.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * The step's actionIndex must be a valid index into the catalog's action types. Only
     * parameters that the step reports as visible are measured.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // Mode and toggle parameters add no summary text, so they contribute no height.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty item list is measured as one "Any" entry, so the filter always
                    // takes at least one row.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        // Each item row is at least 18 px tall, and its text wraps at 22 px less
                        // than the summary width.
                        itemHeight += Math.max(18, wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.item",
                                itemId.isBlank() ? "Any" : itemId), summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Falls back to one 11 px line when every visible parameter contributes zero.
        return Math.max(11, height);
    }

    /**
     * Subtracts 63 px for the number box, controls and padding, with a 40 px floor. Example: a 222
     * px column gives 159.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return 42;
    }

    /**
     * Keeps 42 px free at the bottom of the screen.
     */
    private int contentBottomY() {
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab label plus 36 and each binding title plus 73 (45 + 28). It is
     * clamped to at least 170 and at most min(340, max(180, width / 3)); for example, a 900 px
     * screen caps it at 300, and a 480 px screen caps it at 180.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable(Tab.KEYBINDS.translationKey)) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    /**
     * Adds a 10 px left margin and a 12 px gap after the panel.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sized to the widest trigger label, and kept between 96 and a third of the space left after
     * 44 px of padding, never above 170. If a third is under 96, clamp returns 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Takes half of what remains after the trigger column. The cap leaves roughly 150 px for
     * parameters and never drops below 170. Example: remaining 436 gives 218, within the cap of
     * min(310, 286) = 286.
     */
    private int stepsColumnWidth() {
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + 12;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    /**
     * Uses the rest of the content area minus 12 px of right padding, but never less than 120,
     * even if this runs past the edge.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    /**
     * With a 42 px content top this is 104, so the parameter list begins at 122.
     */
    private int sectionTopY() {
        return contentTopY() + 20 + 42;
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

    /**
     * Reads the settings on each call, so the label follows the current enabled state.
     */
    private Component enabledText() {
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If even "..." alone does not
     * fit, end reaches 0 and "..." is returned anyway.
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

    private int drawWrappedText(Fabric26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        // The width is clamped to at least 1 so split always gets a positive width.
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same 11 px line height and one-line minimum as drawWrappedText, so measured
        // heights equal drawn ones.
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins: clamp(50, 96, 40) returns 96.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Edges are half-open, so rectangles that only touch do not intersect. Example: a rect with x
     * 0 and width 10 against a clip starting at x 10 gives false.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Ignores X entirely. It is true only when the rect lies fully inside the clip's vertical
     * span, with the edges inclusive.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * A mutable editing copy of one binding. An index of -1 means no trigger or no selected step.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Converts each macro action into a step by finding the matching action id in the catalog.
         * Actions of an unhandled type, or whose id is not in the catalog, leave step null and are
         * left out of the draft.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // A move-stack action maps to "transfer" when the catalog has it, otherwise to
                    // "transfer_item_slot".
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // PLAYER scope maps to container index 0 and any other scope to 1. Each
                        // side gets its single slot in ANY mode.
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
                        // The stored container type id is looked up first. A blank or unknown id
                        // falls back to 0 for a player scope or 1 otherwise.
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
                    // OFF maps to the off-hand id; any other hand maps to the main-hand id.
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
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // An unknown trigger kind falls back to the first trigger only when there are steps; a
            // draft with no steps keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            // The first step starts selected so the parameter column has something to show.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null for -1 or any index outside the step list.
         */
        EditorStep selectedStep() {
            if (this.selectedStepIndex >= 0 && this.selectedStepIndex < this.steps.size()) {
                return this.steps.get(this.selectedStepIndex);
            }
            return null;
        }

        /**
         * A linear search that returns the first matching id, or -1.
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
         * The fallback is clamped to the last container index. Example: with one container type, a
         * fallback of 1 becomes 0.
         */
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
            if (id != null && !id.isBlank()) {
                for (int i = 0; i < catalog.containerTypes().size(); i++) {
                    if (catalog.containerTypes().get(i).id().equals(id)) {
                        return i;
                    }
                }
            }
            return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
        }
    }

/*
 * A Minecraft client screen that holds a keybind editor catalog, built from the Fabric container
 * types, and the editable state of single keybind steps. Each nested EditorStep keeps positions
 * into the catalog's action and container lists, plus slot selections, item ids, text and player
 * options that the UI changes. toMacroAction reads that state and builds the matching core macro
 * action, chosen by the action type's id. The steps take the catalog as an argument instead of
 * holding it, so their stored indices only make sense against the catalog that the screen passes
 * in.
 */
    /*
     * Editor state of one keybind step: the selected action, container and
     * slot choices, item ids and player options, convertible into a macro action.
     */
    private static final class EditorStep
    {
        /**
         * Position in catalog.actionTypes(); the query methods and toMacroAction index with it
         * directly, so it must be in range when they are called.
         */
        private int actionIndex;
        /**
         * Positions in catalog.containerTypes(); the target starts at 1 so a new step gets the
         * second container type as its destination, and both are clamped only when an id is read.
         */
        private int sourceContainerIndex;
        private int targetContainerIndex = 1;
        /**
         * Cached primary slots, each equal to the first entry of its list or a fallback (-1 for
         * source and target, 0 for hotbar), and recomputed whenever the setters or toggles change
         * a list.
         */
        private int sourceSlot;
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * Ordered, duplicate-free selections whose first entry is the primary slot; the defaults
         * match targetSlot 8 and hotbarSlot 0.
         */
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        /**
         * The stored mode is kept even when its list empties, but the slotMode getter then reports
         * NONE.
         */
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode sourceSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode targetSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode hotbarSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        /**
         * Skin-part flags and main hand that round-trip through CyanPlayerOptions in playerOptions
         * and applyPlayerOptions.
         */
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
        /**
         * Passed unchanged to CyanDelayAction for delay steps.
         */
        private int delayTicks = 1;
        /**
         * Defaults to 1, so a new transfer or drop step shows the source slot parameter and hides
         * the item filter.
         */
        private int slotReferenceMode = 1;
        /**
         * Item ids without duplicates, in selection order, passed to transfer and drop actions.
         */
        private final List<String> itemIds = new ArrayList<>();
        /**
         * Text used as the command for run_command and the message for send_chat.
         */
        private String textValue = "";
        /**
         * Keyed by parameter id; an id with no entry counts as expanded.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * Only the action index is set; every other field keeps its default.
         */
        static EditorStep forAction(int actionIndex)
        {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * Each of these three checks reads one flag from the catalog action type at actionIndex.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesDelayTicks();
        }

        /**
         * True when any parameter declared by the current action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind)
        {
            return catalog.actionTypes().get(this.actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter)
        {
            // Defaults to true, so a parameter that was never toggled shows expanded.
            return this.expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter)
        {
            // The first toggle of a parameter stores false, because the lookup defaulted to true.
            this.expandedParameters.put(parameter.id(), !this.isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection and keeps the first occurrence of each non-blank id; for example
         * ["a", " ", "a", "b"] leaves [a, b], and null leaves the list empty.
         */
        void setItemIds(List<String> ids)
        {
            this.itemIds.clear();
            if (ids == null)
                return;
            for (String id : ids)
            {
                if (id != null && !id.isBlank() && !this.itemIds.contains(id))
                    this.itemIds.add(id);
            }
        }

        /**
         * A selected id is always removed, whatever addToSelection is; otherwise the id is
         * appended, or replaces the whole selection when addToSelection is false. For example, [a,
         * b] with c and false gives [c], and with a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection)
        {
            if (this.itemIds.remove(itemId))
                return;
            if (!addToSelection)
                this.itemIds.clear();
            this.itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target)
        {
            return target == SlotTarget.SOURCE ? this.sourceContainerIndex : this.targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index)
        {
            if (target == SlotTarget.SOURCE)
                this.sourceContainerIndex = index;
            else
                this.targetContainerIndex = index;
        }

        /**
         * Null mode becomes ANY, and the primary slot becomes -1 when the filtered list is empty;
         * the mode is not forced to NONE here.
         */
        void setSourceSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.sourceSlots, slots);
            this.sourceSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.sourceSlot = primarySlot(this.sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.targetSlots, slots);
            this.targetSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.targetSlot = primarySlot(this.targetSlots, -1);
        }

        /**
         * Same as the source and target setters, except that an empty hotbar list falls back to
         * slot 0.
         */
        void setHotbarSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.hotbarSlots, slots);
            this.hotbarSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
        }

        /**
         * After a toggle the mode is reset to NONE for an empty list or ANY otherwise, replacing
         * any other mode chosen before. For example, hotbar [0] toggled at 0 becomes empty with
         * mode NONE and hotbarSlot 0.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection)
        {
            switch (target)
            {
                case SOURCE ->
                {
                    toggleSlot(this.sourceSlots, slot, addToSelection);
                    this.sourceSlotMode = this.sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.sourceSlot = primarySlot(this.sourceSlots, -1);
                }
                case TARGET ->
                {
                    toggleSlot(this.targetSlots, slot, addToSelection);
                    this.targetSlotMode = this.targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.targetSlot = primarySlot(this.targetSlots, -1);
                }
                case HOTBAR ->
                {
                    toggleSlot(this.hotbarSlots, slot, addToSelection);
                    this.hotbarSlotMode = this.hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        /**
         * Returns the live list, so changing it directly skips the mode and primary slot updates
         * that the setters make.
         */
        List<Integer> slots(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> this.sourceSlots;
                case TARGET -> this.targetSlots;
                case HOTBAR -> this.hotbarSlots;
            };
        }

        /**
         * An empty list always reports NONE, whatever mode was stored.
         */
        dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode slotMode(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> this.sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.sourceSlotMode;
                case TARGET -> this.targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.targetSlotMode;
                case HOTBAR -> this.hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.hotbarSlotMode;
            };
        }

        /**
         * NONE clears the selection; any other mode on an empty list seeds it with the cached
         * slot, or 0 when that is negative. For example, a target with targetSlot -1 set to ANY
         * gets targetSlot 0 and the list [0].
         */
        void slotMode(SlotTarget target, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            switch (target)
            {
                case SOURCE ->
                {
                    this.sourceSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                    {
                        this.sourceSlots.clear();
                        this.sourceSlot = -1;
                    }
                    else if (this.sourceSlots.isEmpty())
                    {
                        // Source and target update the cached slot before adding it, so it stays
                        // equal to the list's first entry.
                        this.sourceSlot = this.sourceSlot >= 0 ? this.sourceSlot : 0;
                        this.sourceSlots.add(this.sourceSlot);
                    }
                }
                case TARGET ->
                {
                    this.targetSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                    {
                        this.targetSlots.clear();
                        this.targetSlot = -1;
                    }
                    else if (this.targetSlots.isEmpty())
                    {
                        this.targetSlot = this.targetSlot >= 0 ? this.targetSlot : 0;
                        this.targetSlots.add(this.targetSlot);
                    }
                }
                case HOTBAR ->
                {
                    this.hotbarSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                        this.hotbarSlots.clear();
                    else if (this.hotbarSlots.isEmpty())
                        this.hotbarSlots.add(this.hotbarSlot >= 0 ? this.hotbarSlot : 0);
                    // Recomputed after either branch, so clearing the hotbar leaves hotbarSlot at
                    // 0, not -1.
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        /**
         * The source list is copied first because setSourceSlots clears it before the target side
         * is written; the setters then refilter both lists and recompute both primary slots.
         */
        void swapSourceAndTargetSlots()
        {
            List<Integer> oldSourceSlots = new ArrayList<>(this.sourceSlots);
            dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode oldSourceMode = this.sourceSlotMode;
            this.setSourceSlots(this.targetSlots, this.targetSlotMode);
            this.setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Matches on the current action type's id; any id that none of the branches handles gives
         * an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog)
        {
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if ("transfer".equals(actionId))
            {
                String fromContainerTypeId = this.containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = this.containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source's container type id is
                // used as the transfer's container type.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                dev.brinonix.cyancore.keybind.macro.CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                dev.brinonix.cyancore.keybind.macro.CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // The source reference falls back to slot 0 when nothing is selected, the target
                // to -1; each scope follows from whether that side's container is
                // player_inventory.
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference from = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(fromScope, primarySlot(this.sourceSlots, 0));
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference to = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(toScope, primarySlot(this.targetSlots, -1));
                return Optional.of(new CyanTransferAction(this.slotReferenceMode, this.itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId,
                        this.sourceSlots, this.sourceSlotMode, this.targetSlots, this.targetSlotMode, this.swapItems));
            }
            if ("drop".equals(actionId))
            {
                // Drop always uses the player scope, whatever container indices are set.
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference from = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(
                        dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0));
                return Optional.of(new CyanDropAction(this.slotReferenceMode, this.itemIds, from, this.sourceSlots, this.sourceSlotMode));
            }
            if ("run_command".equals(actionId))
                return Optional.of(new CyanRunCommandAction(this.textValue));
            if ("send_chat".equals(actionId))
                return Optional.of(new CyanSendChatAction(this.textValue));
            if ("delay_ticks".equals(actionId))
                return Optional.of(new CyanDelayAction(this.delayTicks));
            if ("player_options".equals(actionId))
                return Optional.of(new CyanPlayerOptionsAction(this.playerOptions()));
            if ("swing_main_hand".equals(actionId))
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            if ("swing_off_hand".equals(actionId))
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            // Uses the cached hotbar slot: the first selected hotbar slot, or 0.
            if ("select_hotbar_slot".equals(actionId))
                return Optional.of(new CyanSelectHotbarSlotAction(this.hotbarSlot));
            // The animation ids are checked only after the fixed ids above; null means the id is
            // not an animation action.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null)
                return Optional.of(new CyanPlayerAnimationAction(animation, this.animationMode));
            if ("transfer_item_slot".equals(actionId))
            {
                // Both ends are player-scope references, and each falls back to slot 0 when its
                // list is empty.
                return Optional.of(new CyanMoveStackAction(
                        new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0)),
                        new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.targetSlots, 0))));
            }
            return Optional.empty();
        }

        private void applyPlayerOptions(CyanPlayerOptions options)
        {
            // Null falls back to CyanPlayerOptions.defaults(); the fields are copied one by one,
            // so the step keeps no reference to the options object.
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

        /**
         * Inverse of applyPlayerOptions: builds a new options value from the current flags and
         * main hand.
         */
        private CyanPlayerOptions playerOptions()
        {
            return new CyanPlayerOptions(
                    this.skinCape,
                    this.skinJacket,
                    this.skinLeftSleeve,
                    this.skinRightSleeve,
                    this.skinLeftPants,
                    this.skinRightPants,
                    this.skinHat,
                    this.mainHand);
        }

        /**
         * Inverse of animationForActionId; the switch covers every animation constant, so it
         * always returns an id.
         */
        private static String actionIdForAnimation(CyanPlayerAnimation animation)
        {
            return switch (animation)
            {
                case SNEAK -> "player_sneak";
                case SPRINT -> "player_sprint";
                case CRAWL -> "player_crawl";
                case SWIM -> "player_swim";
                case FALL_FLY -> "player_fall_fly";
            };
        }

        /**
         * Any other id, including the non-animation action ids, gives null, which toMacroAction
         * treats as not an animation.
         */
        private static CyanPlayerAnimation animationForActionId(String actionId)
        {
            return switch (actionId)
            {
                case "player_sneak" -> CyanPlayerAnimation.SNEAK;
                case "player_sprint" -> CyanPlayerAnimation.SPRINT;
                case "player_crawl" -> CyanPlayerAnimation.CRAWL;
                case "player_swim" -> CyanPlayerAnimation.SWIM;
                case "player_fall_fly" -> CyanPlayerAnimation.FALL_FLY;
                default -> null;
            };
        }

        /**
         * The clamp keeps the index within [0, size - 1], so index 5 with 3 types reads entry 2;
         * the catalog must have at least one container type for get to succeed.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            int index = clampIndex(this.containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        /**
         * Only the container type id player_inventory maps to the PLAYER scope; every other type
         * is CONTAINER.
         */
        private dev.brinonix.cyancore.keybind.macro.CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            return "player_inventory".equals(this.containerTypeId(catalog, target))
                    ? dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER
                    : dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.CONTAINER;
        }

        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog)
        {
            // An action index out of range shows every parameter instead of failing on the list
            // lookup.
            if (this.actionIndex < 0 || this.actionIndex >= catalog.actionTypes().size())
                return true;
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            // Only transfer and drop hide parameters depending on the current choices
            if (!"transfer".equals(actionId) && !"drop".equals(actionId))
                return true;
            boolean isTransfer = "transfer".equals(actionId);
            // slotReferenceMode 0 picks items by filter, 1 picks them by slot
            return switch (kind)
            {
                case SLOT_REFERENCE_MODE -> true;
                // For drop these kinds are hidden, so a drop step with mode 0 shows only the
                // reference mode and the item filter from this group.
                case SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE, CONTAINER_TYPE, TARGET_SLOT -> isTransfer;
                case ITEM_FILTER -> this.slotReferenceMode == 0;
                case SOURCE_SLOT -> this.slotReferenceMode == 1;
                default -> true;
            };
        }

        /**
         * Replaces the target's contents with the non-null, non-negative, first-seen slots; for
         * example [3, -1, 3, 5] gives [3, 5], and null gives an empty list.
         */
        private static void setSlots(List<Integer> target, List<Integer> slots)
        {
            target.clear();
            if (slots == null)
                return;
            for (Integer slot : slots)
            {
                if (slot != null && slot >= 0 && !target.contains(slot))
                    target.add(slot);
            }
        }

        /**
         * Same remove, replace or append rule as toggleItemId, applied to slot numbers.
         */
        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection)
        {
            // The cast to Integer calls remove(Object); without it, remove(int) would treat the
            // slot as a list position, so slot 3 would remove the fourth entry.
            if (slots.remove((Integer) slot))
                return;
            if (!addToSelection)
                slots.clear();
            slots.add(slot);
        }

        /**
         * The first entry is the primary slot, because the setters and toggles keep insertion
         * order.
         */
        private static int primarySlot(List<Integer> slots, int fallback)
        {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size)
        {
            // A negative index gives 0, an index past the end gives size - 1, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }

}
