/*
 * Builds the in-game settings screen for keybind macros, which is drawn entirely by hand each
 * frame rather than from standard button widgets. Every frame, extractRenderState clears the
 * button, item and slot hitbox lists and the drawing methods refill them with a rectangle and an
 * action for each control they paint, so the recorded hitboxes always match what was last drawn.
 * Only the text boxes are real widgets: init rebuilds them from the selected binding and its
 * editor draft, and it runs again after any change of tab, row or binding count. Edits that change
 * settings call pushUndo first, so the undo and redo stacks hold settings snapshots taken before
 * each change.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.platform.fabric26.Fabric26DrawContext;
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

final class CyanKeysConfigScreen extends Screen {
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    /**
     * Icons for the step row controls: up and down move a step one place, and the cross starts a
     * hold-to-delete.
     */
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");
    private static final Identifier ICON_ON = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/on.png");
    private static final Identifier ICON_OFF = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/off.png");
    /**
     * Container background textures in the default namespace; each layout passes its texture along
     * with that texture's own pixel size, usually 176x166.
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
     * Ten destroy-stage textures, indices 0 to 9, used by the overlay that is drawn on a row's
     * delete icon while a press-and-hold delete is running on that row.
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
     * Height of the top and bottom bars; the title at y 13 and the 20-pixel tab buttons at y 8
     * both fit inside it.
     */
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    private static final int TILE_SIZE = 32;
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
    /**
     * Colours are ARGB ints; the negative literals are values whose alpha byte has its top bit
     * set.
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
     * Milliseconds a delete press must be held, counted with deleteHoldStartedMs and the current
     * delete target.
     */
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
     * Built once per screen; draft.triggerIndex and step.actionIndex are positions in this
     * catalog's triggerTypes and actionTypes lists.
     */
    /**
     * Built once per screen instance; action types are looked up by step.actionIndex and container
     * types by absolute list index.
     */
    /**
     * Built once per screen instance from the catalog defaults. Its containerTypes list also sets
     * the scroll limit of the container list in mouseScrolled.
     */
    /**
     * Built once per screen instance, so every action, trigger and container index stored in
     * drafts and steps is an index into this catalog's lists.
     */
    /**
     * Built once per screen. Every actionIndex, triggerIndex and container index kept in
     * EditorDraft and EditorStep is a position in this catalog's lists, so those indices only make
     * sense against this same instance.
     */
    /**
     * Built once at construction; a step's `actionIndex` and container indices are only meaningful
     * against this catalog's lists.
     */
    /**
     * Built once per screen instance; init asks it through hasParameterKind which parameter kinds
     * a step has, and that decides which text boxes exist.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Keyed by binding id, not list position, so a draft still matches its binding after the
     * binding is moved; undo and redo clear it because the drafts would mirror settings that no
     * longer apply.
     */
    /**
     * Editor drafts keyed by string; ensureDraft fills this when a row is selected, and the drafts
     * outlive each init call because only widgets are rebuilt there.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Group ids with no entry count as expanded; toggling a header stores the opposite of its
     * current state.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Filled while drawing with each clickable rectangle and its handler, in draw order.
     */
    /**
     * Hit areas collected while drawing; each pairs a rectangle with the Runnable to run when it
     * is clicked.
     */
    /**
     * The three hitbox lists are filled while drawing and read by mouseClicked. So a click only
     * reaches what was registered during the last draw.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Whole settings snapshots; pushUndo is called before a mutation so an undo restores the state
     * that existed before it.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Checked once at construction; when true, drawTabs puts a Voice button before the tabs and
     * shifts the tabs right.
     */
    private final boolean speechAvailable = FabricLoader.getInstance().isModLoaded("cyanspeech");

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * Can drift out of range after list changes; selectedBinding clamps it and writes the clamped
     * value back.
     */
    /**
     * Index into mod.settings().bindings(), 0 by default; a row click sets it and init then reads
     * it through selectedBinding.
     */
    private int selectedBindingIndex;
    /**
     * Unless noted otherwise, the scroll fields are pixel offsets that one wheel notch moves by
     * 18.
     */
    private int keybindScroll;
    /**
     * Pixel offsets subtracted from each column's content top; each draw method clamps them to [0,
     * content height minus viewport].
     */
    private int actionScroll;
    /**
     * Pixel offset of the parameter list; it may be set to any value elsewhere because
     * drawParameterSection clamps it to [0, maxScroll] before use.
     */
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Content height measured at the end of the previous draw; the first frame sees 0, so
     * scrolling stays disabled until one frame has been measured.
     */
    /**
     * This is the height of the parameter content. mouseScrolled uses it as the upper bound for
     * parameterScroll.
     */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Counted in rows, not pixels, and shared by the From and To columns so both scroll together.
     */
    /**
     * Unlike the other offsets, this one counts list entries. mouseScrolled moves it one per
     * notch, not by 18 pixels.
     */
    private int containerScroll;
    /**
     * Overwritten with the container list rectangle on every draw of the container choices.
     */
    private Rect containerListBounds;
    /**
     * Together these pick the single delete icon that shows the breaking overlay; NONE with index
     * -1 means no hold is in progress.
     */
    /**
     * NONE paired with index -1 means no delete is being held. mouseReleased restores both values.
     */
    /**
     * NONE together with index -1 means no delete hold is running; a delete click sets both fields
     * through beginDelete.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * Millisecond timestamp from System.currentTimeMillis marking when the hold began; -1 means no
     * hold, and any value of 0 or more makes drawAnvilLayout paint the breaking overlay.
     */
    /**
     * -1 means no hold. A left click inside anvilEggRect stores the current time in milliseconds,
     * and any mouse release resets it.
     */
    /**
     * -1 means no hold is in progress; updateAnvilEggHold flips anvilEggUnlocked once a hold
     * reaches one second.
     */
    /**
     * A value of -1 means no hold has started; a real start time replaces it.
     */
    private long anvilEggHoldStart = -1L;
    /**
     * Chooses which of two literal strings the anvil name field shows.
     */
    private boolean anvilEggUnlocked = false;
    /**
     * Null until the anvil layout is first drawn, then replaced on every anvil draw so it always
     * matches the latest on-screen position.
     */
    private Rect anvilEggRect = null;
    /**
     * While true the key button shows the press-any-key prompt instead of the bound key.
     */
    /**
     * While true, the next mouse click or non-Escape key press becomes the selected binding's key
     * instead of being handled normally.
     */
    private boolean isCapturingKey = false;
    /**
     * Raised around programmatic setValue calls so that the responders ignore those writes and
     * only user typing changes the binding.
     */
    private boolean suppressTextFieldChanges;
    /**
     * Makes a run of rename keystrokes share one undo snapshot instead of pushing one per
     * character.
     */
    /**
     * These two flags give one undo entry per editing session; selecting a different row clears
     * both, so the next edit pushes a fresh snapshot.
     */
    private boolean nameEditUndoPushed;
    /**
     * Reset to false whenever a different step is selected or a new step is added.
     */
    private boolean actionTextEditUndoPushed;
    /**
     * Stays null until the item filter has been drawn. mouseScrolled uses it to send wheel input
     * to the item grid.
     */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox nameField;
    private EditBox actionTextField;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    /**
     * The title is taken from the CyanScreen as a literal, untranslated string.
     */
    CyanKeysConfigScreen(CyanScreen screen, CyanKeysMod mod, Screen parent) {
        super(Component.literal(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Old widgets are removed and the fields are nulled so that text boxes for a binding or
        // step that is no longer selected do not survive a rebuild.
        clearWidgets();
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        setFocused(null);
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // Width is the smaller of the two editor columns plus their gap and the content width
            // less 24, with a floor of 120; for example, columns of 150 and 200 give 360, and a
            // content width of 300 gives max(120, 276) = 276, so the box is 276 wide.
            nameField = new EditBox(
                    font,
                    editorNameX(),
                    editorNameY(),
                    Math.min(triggerColumnWidth() + stepsColumnWidth() + COLUMN_GAP, Math.max(120, contentWidth() - 24)),
                    18,
                    Component.translatable("screen.cyankeys.keybinds.name")
            );
            // Names are capped at 80 characters.
            nameField.setMaxLength(80);
            // The flag is set while the current title is written, so the write cannot be treated
            // as a rename.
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
        // The item search box exists only when the draft has a trigger index of 0 or more and the
        // selected step takes an item filter.
        EditorStep step = draft == null ? null : draft.selectedStep();
        if (draft != null && draft.triggerIndex >= 0 && step != null && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new EditBox(
                    font,
                    parameterColumnX() + 8,
                    parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16),
                    18,
                    Component.translatable("screen.cyankeys.keybinds.item_search")
            );
            itemSearchField.setValue(draft.itemSearch);
            // Typing replaces the draft's search text and resets itemScroll to 0, so the filtered
            // grid always starts at its top.
            itemSearchField.setResponder(value -> {
                draft.itemSearch = value;
                itemScroll = 0;
            });
            // The box starts hidden, and extractRenderState hides it again at the start of every
            // frame, so it is shown only while the current frame's drawing turns it on.
            itemSearchField.setVisible(false);
            addRenderableWidget(itemSearchField);
        }
        // Command and chat text steps share one box at the same place as the item search box.
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new EditBox(
                    font,
                    parameterColumnX() + 8,
                    parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16),
                    18,
                    Component.translatable("screen.cyankeys.parameter.command_text")
            );
            // Command and chat text is capped at 256 characters.
            actionTextField.setMaxLength(256);
            suppressTextFieldChanges = true;
            actionTextField.setValue(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // The current selection is looked up on each keystroke, and an unchanged value
                // neither pushes an undo entry nor commits the draft.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                if (selected != null && !selected.textValue.equals(value)) {
                    // One undo entry per editing session of the text field
                    if (!actionTextEditUndoPushed) {
                        pushUndo();
                        actionTextEditUndoPushed = true;
                    }
                    // The new text is written into the step and then committed, so the binding is
                    // updated on every keystroke, not only when editing ends.
                    selected.textValue = value;
                    commitDraft(selectedDraft());
                }
            });
            actionTextField.setVisible(false);
            addRenderableWidget(actionTextField);
        }
    }

    private void close() {
        // The Done button and onClose both return to the screen that opened this one.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        Fabric26DrawContext context = new Fabric26DrawContext(extractor);
        // Hold timers are updated before anything is drawn, so the breaking overlay and any
        // completed delete reflect this frame's time.
        updateDeleteHold();
        updateAnvilEggHold();
        // The hitbox lists and bounds are cleared because the drawing below records them again;
        // entries from an earlier frame would point at stale rectangles.
        uiButtons.clear();
        itemHitboxes.clear();
        slotHitboxes.clear();
        itemGridBounds = null;
        containerListBounds = null;
        anvilEggRect = null;
        // Both text boxes are hidden here, so a box stays visible only if this frame's editor
        // drawing shows it again.
        if (itemSearchField != null) {
            itemSearchField.setVisible(false);
        }
        if (actionTextField != null) {
            actionTextField.setVisible(false);
        }
        // Tints the whole screen before the bars and panels are drawn over it.
        context.fill(0, 0, width, height, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, height - BAR_HEIGHT);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, height - BAR_HEIGHT, false);
        // The bars are dimmed after their outlines are drawn, so the outline pixels are darkened
        // too.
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
        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // The superclass call comes last, so the real widgets such as the text boxes are drawn on
        // top of the hand-drawn panels.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(Fabric26DrawContext context, int mouseX, int mouseY) {
        // Done sits at the bottom left; the enable toggle is 108 wide and ends 10 pixels from the
        // right edge, so a 427-wide screen puts it at x 309 to 417.
        Rect done = new Rect(10, height - 27, 92, 20);
        Rect enabled = new Rect(width - 118, height - 27, 108, 20);
        drawButton(context, done, Component.translatable("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        uiButtons.add(new UiButton(enabled, () -> {
            // The undo snapshot is taken before the global enabled flag is flipped.
            pushUndo();
            setSettings(mod.settings().withEnabled(!mod.settings().enabled()));
        }));
    }

    private void drawTabs(Fabric26DrawContext context, int mouseX, int mouseY) {
        int x = 10;
        if (speechAvailable) {
            // Each tab is at least 92 wide, or its text width plus 22 of padding; a text width of
            // 80 gives a 102-wide button.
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
                // init is called after switching tabs so that the text boxes match the newly
                // active tab.
                init();
            }));
            x += tabWidth + 8;
        }
        // Redo ends 12 pixels from the right edge and undo ends at width minus 86, which leaves a
        // 6-pixel gap between them.
        Rect undo = new Rect(width - 154, 8, 68, 20);
        Rect redo = new Rect(width - 80, 8, 68, 20);
        drawButton(context, undo, Component.translatable("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, Component.translatable("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo));
        uiButtons.add(new UiButton(redo, this::redo));
    }

    // Opens the optional speech mod's settings screen, looked up reflectively
    private void openSpeech() {
        // The factory is looked up with getDeclaredMethod and made accessible so that a non-public
        // create method can still be called; this screen is passed as the parent, so leaving the
        // speech screen returns here.
        try {
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.fabric262.CyanSpeechFabric26Screens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, Screen.class);
            createMethod.setAccessible(true);
            minecraft.gui.setScreen((Screen) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("\u00A7ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // Without a player, for example when the screen was opened from a menu, the message is
        // dropped silently.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void drawKeybindList(Fabric26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 10, y + 10, TEXT_COLOR);
        int listTop = y + 28;
        int listBottom = bottomY - 32;
        // Every row has the same height, the row control stack plus 4, so a row's position is just
        // its index times rowH.
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // The scroll limit is the total row height minus the visible height; for example, 10 rows
        // of 31 give 310, and with 200 visible the limit is 110, while a list that fits gives 0.
        int maxScroll = Math.max(0, bindings.size() * rowH - (listBottom - listTop));
        keybindScroll = clamp(keybindScroll, 0, maxScroll);
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + i * rowH - keybindScroll;
            // Rows fully outside the list area are skipped; the scissor clips the rows that are
            // only partly visible.
            if (rowY + rowH < listTop || rowY > listBottom) {
                continue;
            }
            drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
        }
        context.disableScissor();
        // The New button sits below the scissored list area, so it is never clipped; init runs
        // after the binding is added so the editor can rebuild its text boxes.
        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, Component.translatable("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // Registered first, so a row partly hidden below the list cannot take its clicks.
        uiButtons.add(0, new UiButton(create, () -> {
            addNewKeybind();
            init();
        }));
    }

    private void drawKeybindRow(Fabric26DrawContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding whose key is unknown counts as incomplete and is tinted, but selection takes
        // priority over that tint for both fill and border.
        boolean incomplete = binding.key().isUnknown();
        int controlsW = ROW_CONTROL_SIZE + ROW_CONTROL_GAP + ROW_CONTROL_SIZE;
        int rowH = rowControlStackHeight() + 4;
        // The name area leaves room for the two control columns plus 12, with a floor of 40; a
        // 150-wide row has controls 27 wide, so the name area is 150 - 27 - 12 = 111.
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? PANEL_HOVER_COLOR : (incomplete ? INCOMPLETE_BG_COLOR : PANEL_STRONG_COLOR));
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : (incomplete ? INCOMPLETE_BORDER_COLOR : 0x55333333));
        context.drawTextWithShadow(font, Component.literal(truncate(binding.title(), nameW - 8)), x + 6, y + ((rowH - 8) / 2) + 1, binding.enabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            // Selecting a row resets the per-session undo flags and the parameter scroll, makes
            // sure a draft exists, and then runs init so the text boxes show the new binding.
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            init();
        }));

        // Two columns of row controls: enable toggle and delete, then move up and down
        int buttonX = x + rowW - controlsW - 5;
        // The control stack is centred vertically in the row, but never closer than 2 pixels to
        // the row's top.
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // The toggle rebuilds the binding with every field copied from this frame's binding and
        // only enabled inverted, then replaces it at the same index.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY, () -> replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));
        // Delete sits under the toggle in the first column; a click only starts a hold through
        // beginDelete rather than removing the row at once.
        Rect delete = new Rect(buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ROW_CONTROL_SIZE, ROW_CONTROL_SIZE);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));
        // The second column holds move up above move down, with offsets of -1 and 1 passed to
        // moveBinding.
        buttonX += ROW_CONTROL_SIZE + ROW_CONTROL_GAP;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + ROW_CONTROL_SIZE + ROW_CONTROL_GAP, ICON_DOWN, false, mouseX, mouseY, () -> moveBinding(index, 1));
    }

    /**
     * A hit area and the handler run when it is clicked.
     */
    /**
     * Pairs a clickable area with the action to run when it is clicked.
     */
    /**
     * A clickable area recorded while drawing, paired with the action it runs.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    /**
     * A rectangle tied to a slot number on a SlotTarget.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * The translation key supplies both the tab's label and the text width used to size its
     * button.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains px 10 through 14 but not 15, so rectangles that
     * touch do not share edge pixels.
     */
    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains px 14 but not 15.
     */
    /**
     * The bounds are half-open: Rect(10, 10, 18, 18) contains x and y from 10 through 27, but not
     * 28.
     */
    /**
     * contains treats the right and bottom edges as exclusive; Rect(10, 8, 92, 20) accepts x from
     * 10 to 101 and y from 8 to 27.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * The right and bottom edges are excluded, so Rect(10,10,20,20) contains x 29 but not x
         * 30.
         */
        /**
         * Half-open bounds, so a point at x + w or y + h is outside.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

/*
 * Draws the macro keybind editor in three columns: trigger and behaviour, then the step list or
 * action palette, then parameters. Each column is only shown once the choices to its left exist.
 * Every draw pass paints the widgets and registers their hit rectangles with click handlers in
 * uiButtons, so what can be clicked always matches what was last drawn. The handlers change the
 * binding's EditorDraft, commit it or push undo where needed, and call init(). Scroll offsets are
 * clamped inside the draw methods, once each column's content height is known.
 */
/**
 * Keeps editor state between frames: a scroll offset for each column, the hold-to-delete target,
 * the key-capture flag and the hit regions registered during drawing.
 */
    /**
     * Selects which side of a step a shared picker reads and writes.
     */
    /**
     * Tells the slot-drawing calls which selection they belong to; the transfer controls pass
     * SOURCE for the From side and TARGET for the To side.
     */
    /**
     * Chooses which slot list and selection mode of an EditorStep to read. HOTBAR also switches
     * the summary to 1-based numbers.
     */
    /**
     * Chooses which of the three slot lists a call works on; `containerIndex` treats every value
     * other than SOURCE, `HOTBAR` included, as the target container.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * id is the key into actionGroupExpanded; actionIds are catalog action ids, and any id not
     * found in the catalog is skipped when the palette is drawn and measured.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }


    /**
     * Returns after the placeholder text before ensureDraft is reached, so no draft is needed
     * without a selected binding. The steps column needs a chosen trigger (triggerIndex >= 0), and
     * the parameter column also needs a selected step.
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
        if (draft.triggerIndex >= 0) {
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * Lays the column out top to bottom with fixed advances: 16 px after a title, 22 after the
     * input type button and 30 after the key button. The behaviour list below is scissored and
     * scrolled by behaviourScroll.
     */
    private void drawTriggerSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Only the Keybind input type is shown
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // Always drawn as selected, and it registers no click region.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        // Keybind Assignment Button
        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label precedence is the capture prompt, then the bound key's code, then the unset text.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // The handler records no key itself; it only turns on capture mode and rebuilds.
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init(); // Refresh UI state
        }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;

        // Enable scissor for behaviour panel
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // The cursor starts behaviourScroll pixels above the panel top, so rows scrolled out are
        // still laid out but cut off by the scissor.
        int cursorY = behaviourTop - behaviourScroll;

        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            var type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            // A trigger row is highlighted when its position equals draft.triggerIndex.
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // Only register button if it's within visible area (with scissor clipping)
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            // Choosing a behaviour resets parameterScroll, because the parameter content for the
            // new trigger starts from the top, and commits the draft so the choice is saved.
            addVisibleButton(rect, clipBounds, () -> {
                pushUndo();
                draft.triggerIndex = index;
                this.parameterScroll = 0;
                commitDraft(selectedDraft());
                init();
            });
            cursorY += 22;
        }

        // Behaviour Description and Parameters
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description is wrapped to the column width and drawn at 11 px per line, and the
            // cursor then moves 6 px below it.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;

            // Dynamic Parameter UI for Trigger (like Repeat X times)
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // repeatCount stays within 1 to 999: minus at 1 leaves 1, and plus at 999
                    // leaves 999. Each press commits at once.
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

        // Clamp behaviour scroll
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * The add button toggles between the step list and the action palette. Both share
     * actionScroll, which is why entering the palette resets it to 0.
     */
    private void drawActionSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
            init();
        }));

        // The list runs from 18 px below the title to 8 px above bottomY.
        int listTop = y + 18;
        int listBottom = bottomY - 8;
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
        } else {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
            int contentHeight = totalStepListHeight(draft);
            // The 8 px subtracted is the list's 4 px padding at top and bottom. Example: 300 px of
            // rows in a 200 px list gives maxScroll 300 - 192 = 108.
            int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
            actionScroll = clamp(actionScroll, 0, maxScroll);
            int cursorY = listTop + 4 - actionScroll;

            // Rows outside the list viewport are skipped but still advance the cursor
            for (int i = 0; i < draft.steps.size(); i++) {
                int rowH = stepRowHeight(draft, i, columnW - 8);
                int rowY = cursorY;
                // A row is skipped only when it lies wholly outside the list; rows that are partly
                // visible are drawn and cut off by the scissor.
                if (rowY + rowH < listTop || rowY > listBottom) {
                    cursorY += rowH;
                    continue;
                }

                // The row is inset 4 px and given width columnW - 8, the same width passed to
                // stepRowHeight above, so the drawn height matches the height used for layout.
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
            }
            context.disableScissor();
        }
    }

    /**
     * Draws collapsible group headers, each followed by its action rows when expanded. The scroll
     * is clamped with actionPaletteContentHeight, which must follow the same layout as this
     * method.
     */
    private void drawActionPalette(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // Floored at 0 so a very short column gives no negative viewport.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        // Example: with every group expanded and all 14 ids present, the content is 4 + 5*24 +
        // 14*24 = 460 px; a 200 px viewport then allows a scroll of up to 260.
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // The same area as the scissor below, used here to decide which rows get drawn and become
        // clickable.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // Headers outside the clip are neither drawn nor registered, but the cursor still
            // advances so later rows keep their positions.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Uses the expanded value captured when drawing, so one click flips the state
                    // exactly once.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                int index = actionIndexForId(actionId);
                // Ids missing from the catalog are skipped without advancing the cursor, just as
                // actionPaletteContentHeight skips them.
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    // Clicking an action appends it as a new step.
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Repeats drawActionPalette's cursor arithmetic, including the 4 px top pad and the skipped
     * unknown ids, so the scroll clamp fits the drawn content; a layout change in one needs the
     * same change in the other.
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
     * Builds a new list on every call. Group and list order set the palette order, and group
     * labels are literal text, not translation keys.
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
                new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")),
                new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")),
                new ActionGroup("technical", "Technical", List.of("delay_ticks")),
                new ActionGroup("items", "Items", List.of("drop", "transfer")));
    }

    /**
     * Groups default to expanded, so the palette opens fully listed.
     */
    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search through the catalog's action types; returns -1 when no type has the id.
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
     * Undo is pushed before the step list changes, so undoing restores the list without this step.
     * The new step becomes selected and the palette closes. The parameter and item scrolls reset,
     * and the draft is committed before rebuilding.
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
     * The row's box is rowH - 6 tall, leaving a 6 px gap before the next row, which starts at y +
     * rowH.
     */
    private void drawStepRow(Fabric26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // The name area is never narrower than 48 px, even in very narrow columns.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);

        // Background and border
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);

        // Step number box
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

        // Action name
        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // This select region covers the number and the name. With columnW 200, nameW is 139 and
        // the region ends at x + 163, while the controls start at x + 169, so the two do not
        // overlap at that width.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Controls: Move Up/Down & Delete
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        // Up and down icons are stacked 15 px apart: a 12 px icon plus a 3 px gap.
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        // The delete icon sits 15 px to the right of the move column.
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The overlay is drawn only on the row whose index matches the held STEP target.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a hold instead of deleting the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        // The summary is drawn only for the selected step, starting 24 px below the row top in
        // line with the name.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Adds one block for each parameter kind the action type has. Each drawWrappedText call
     * returns the next free y, which becomes the top of the following block.
     */
    private void drawSelectedStepSummary(Fabric26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        var actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }

        // The item filter and source slot lines also need the parameter to be visible; the other
        // kinds only need to be present.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list still shows one entry, with an empty id that is labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item entry is at least 18 px tall so the mini item icon, drawn 2 px above
                // the text, has room.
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
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // Blank text shows as "..."; this is the last line, so its returned y is not kept.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }

/*
 * Draws the parameter panel of a keybind editor screen: a clipped, scrollable list of collapsible
 * cards, one for each visible parameter of the selected step's action type. Each expanded card
 * hands its body to a drawer chosen by parameter kind. Drawing and hit-testing happen in the same
 * pass, because each drawer paints its controls and also registers a UiButton (rect plus click
 * action) in uiButtons. Edit actions call pushUndo, then change the EditorStep, then call
 * commitDraft(selectedDraft()), in that order. Scroll offsets persist between frames and are
 * clamped each time they are drawn.
 */
    private void drawParameterSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW,
            int bottomY, int mouseX, int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The frame starts 18 px below the title and ends 8 px above bottomY, since its height is
        // bottomY - y - 26.
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);
        // The viewport is the frame minus 6 px padding top and bottom; with 300 px of content and
        // list.h 200, maxScroll is 300 - 188 = 112.
        int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, list.h - 12));
        parameterScroll = clamp(parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - parameterScroll;
        // The scissor is inset 1 px so scrolled content never paints over the frame border.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY,
                MUTED_TEXT_COLOR);
        // The description line takes 22 px before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters are skipped entirely, so they add no height to
            // parameterContentHeight.
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            // Each card returns the y below itself, which stacks the cards.
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }
        context.disableScissor();
        // Measured height of this frame's content, used to bound scrolling on the next frame
        parameterContentHeight = cursorY - (list.y + 6 - parameterScroll);
    }

    /**
     * Returns the y after the card: a collapsed card uses 26 px (22 px header plus 4 px gap), and
     * an expanded card adds its body plus 8 px.
     */
    private int drawParameterCard(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter,
            Rect list, int y, int mouseX, int mouseY) {
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h,
                header.contains(mouseX, mouseY) ? PANEL_HOVER_COLOR : ROW_COLOR);
        drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
        // The "v " or "> " prefix marks the expanded or collapsed state.
        context.drawTextWithShadow(font,
                Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())),
                header.x + 6, header.y + 7, -1);
        // Only clickable while the header overlaps the visible list area
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            // Expanding or collapsing a card calls init() but neither pushUndo nor commitDraft, so
            // it does not change the draft.
            uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }
        // The body is inset 12 px from each side of the list.
        int contentX = list.x + 12;
        int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                String[] modeKeys = {
                        "screen.cyankeys.parameter.slot_ref.item",
                        "screen.cyankeys.parameter.slot_ref.slot",
                        "screen.cyankeys.parameter.slot_ref.hotbar"
                };
                // Three buttons with two 2 px gaps: contentW 200 gives (196)/3 = 65 each, for 199
                // px in total.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++) {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    // Copies the loop index into an effectively final local so the lambda can
                    // capture it; indices 0..2 follow the order of modeKeys.
                    int mode = i;
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i,
                            false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        pushUndo();
                        step.slotReferenceMode = mode;
                        commitDraft(selectedDraft());
                    });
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
            // Both text kinds share one drawer, which receives the parameter itself.
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
                break;
            // Any other kind gets no body, but an expanded card still adds 8 px below.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Draws From and To columns of container types that share one row scroll, with six 21 px rows
     * visible. A scrollbar is added when there are more than six types. Grid controls follow when
     * either selected container reports configurable().
     */
    private int drawContainerChoices(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // Measured in rows: 10 types give maxScroll 4, and six or fewer give 0 and no scrollbar.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // The To column gets whatever remains, so no pixel is lost: columnW 201 gives From 97 and
        // To 201 - 97 - 6 = 98. The 36 px minimum can push To past columnW when space is tight.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + columnW, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, rowClip, SlotTarget.TARGET,
                mouseX, mouseY);
        if (maxScroll > 0) {
            // Scrollbar track and thumb along the right edge of the list
            int trackH = listH - 4;
            // The thumb is proportional to the visible share, with a minimum of 12 px: listH 126
            // gives trackH 122, and 10 types give 122 * 6 / 10 = 73.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            // With containerScroll 2 of maxScroll 4, the thumb sits at listY + 2 + (122 - 73) * 2
            // / 4 = listY + 26.
            int thumbY = listY + 2 + (trackH - thumbH) * containerScroll / maxScroll;
            // The track occupies the rightmost 3 px of the whole list, over the To column's right
            // edge.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable()
                || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Draws only the six rows starting at containerScroll; the loop stops early when fewer types
     * remain.
     */
    private void drawContainerChoiceColumn(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, LIST_COLOR);
        drawBorder(context, x, y, columnW, listH, BORDER_COLOR);
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows sit 1 px inside the border and are itemH - 1 tall, which leaves a 1 px
            // separator between them.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // Compares the absolute catalog index, not the row, so the highlight follows the item
            // while scrolling.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            // Buttons are clipped to the visible part of the container list, and clampTargetSlot
            // runs after the index changes and before the commit.
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, -1);
        // The slot layout starts 12 px below the scope label and returns its bottom edge.
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY,
                SlotTarget.SOURCE);
        // The selection mode gets its own card when the action has that parameter
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX,
                mouseY);
    }

    private int drawTargetSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        // Mirrors drawSourceSlotPicker for the TARGET side, including the inline selection-mode
        // row when no dedicated card exists.
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY,
                SlotTarget.TARGET);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX,
                mouseY);
    }

    private int drawHotbarParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        int gap = 2;
        // Nine buttons with 2 px gaps, each between 18 and 28 px wide: columnW 200 gives (200 -
        // 16) / 9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            // Labels show 1 to 9 for slot indices 0 to 8.
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false,
                    mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces any multi-slot selection with this single slot and mode ANY.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Five-column grid: columns 0 and 3 are the sleeves, columns 1 and 2 hold the hat, jacket and
     * pants, and column 4 is the cape. The hand row spans columns 0 to 3.
     */
    private int drawPlayerOptionsParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // Each column is 20 to 46 px wide; columnW 200 gives 36, totalW 196, and baseX offset 2,
        // which centers the grid.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        int handY = legsY + legH + gap;
        // Skin layer toggles laid out like a player figure, with the cape to the right
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat,
                mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve,
                mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null,
                step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null,
                step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        // The cape is as tall as the arm and leg rows together, including the gap between them.
        drawPlayerPartButton(context, step, clip,
                new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"),
                step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null,
                step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null,
                step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        int handAreaW = partW * 4 + gap * 3;
        // The two hand buttons split the first four columns: with partW 36, handAreaW is 156 and
        // each button is 76 px wide.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT,
                Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18),
                CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * Without a label only the button shell is drawn; the toggle flips one field between pushUndo
     * and commitDraft.
     */
    private void drawPlayerPartButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button,
            Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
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
     * Returns the y below the button plus 4 px, so repeated calls stack the toggles.
     */
    private int drawPlayerOptionToggle(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int w,
            int h, Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    private int drawMainHandChoice(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW,
            int mouseX, int mouseY) {
        // Each button is at least 52 px wide, and the two are separated by 4 px.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT,
                Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT,
                Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button,
            CyanPlayerMainHand hand, Component label, int mouseX, int mouseY) {
        // The button is highlighted when it matches step.mainHand; clicking it sets that hand.
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed-size figure at (x, y); the hat outline starts 2 px above y, so callers need
     * room above it.
     */
    private void drawPlayerOptionsPreview(Fabric26DrawContext context, EditorStep step, int x, int y) {
        // Body parts
        context.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        context.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        context.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        context.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        // Skin layer outlines
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // Highlight the main-hand arm
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, -11930);
    }

    private void drawLayerOutline(Fabric26DrawContext context, int x, int y, int w, int h, boolean enabled) {
        // Chooses between two outline colors depending on whether the layer is enabled.
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(Fabric26DrawContext context, EditorStep step, CyanInventoryScope scope, int x,
            int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // CONTAINER scope draws the container layout, and every other scope draws the player
        // inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, SlotTarget target, int x,
            int y, int columnW, Rect clip, int mouseX, int mouseY) {
        String[] keys = {
                "screen.cyankeys.parameter.slot_selection.any",
                "screen.cyankeys.parameter.slot_selection.all",
                "screen.cyankeys.parameter.slot_selection.none"
        };
        // Must stay parallel to keys, since both arrays are read with the same index.
        CyanSlotSelectionMode[] modes = {
                CyanSlotSelectionMode.ANY,
                CyanSlotSelectionMode.ALL,
                CyanSlotSelectionMode.NONE
        };
        // Buttons are 16 px tall and at least 24 px wide; the method returns y + 20, leaving a 4
        // px gap below the row.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX,
                    mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                // Writes only the side named by target, so source and target modes are
                // independent.
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }

/*
 * Draws the per-step parameter controls and container slot previews for the key editor. Each draw
 * method paints at a given top-left x,y within a column width and returns the y just below what it
 * drew, so callers can stack controls one under another. Buttons are registered together with a
 * clip rect. Their click handlers always run in the same order: pushUndo, change the EditorStep,
 * then commitDraft(selectedDraft()). drawContainerLayout picks the preview from the selected
 * container's layout kind, and the three anvil fields hold state that drawAnvilLayout reads and
 * writes on every draw.
 */
    /**
     * The toggle is 20 high and at most 108 wide, shrinking to columnW in narrow columns;
     * swapItems both picks the label and is passed as the button's active flag. The returned y +
     * 26 leaves 6 pixels below the button.
     */
    private int drawSwapItemsToggle(Fabric26DrawContext context, EditorStep step, int x, int y,
                                    int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems
            ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"),
            step.swapItems, false, mouseX, mouseY);
        // pushUndo runs before the flip so the undo entry keeps the old value; commitDraft runs
        // after so the saved draft gets the new one.
        addVisibleButton(toggle, clip, () -> {
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    /**
     * Splits the column into a From half and a To half with a 6-pixel gap, each half at least 36
     * wide. For example, columnW 200 gives column (200-6)/2 = 97, the To side starts at x + 103
     * and is 200 - 97 - 6 = 97 wide.
     */
    private int drawTransferSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, int x, int y,
                                                      int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        // Both labels are one text line tall; the buttons start 13 pixels below them.
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // The taller of the two sides decides the bottom, so whatever comes next clears both.
        return Math.max(sourceBottom, targetBottom);
    }

    /**
     * Edits the step's custom grid size, keeping columns and rows each within 1..12, and returns
     * rowY + 22, which is y + 56.
     */
    private int drawCustomGridControls(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
                                       Rect clip, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid",
            step.customColumns, step.customRows), x, y, 0xFFFFFFFF);
        int buttonY = y + 14;
        // Each row has a minus button at x, a plus button at x + 28 and a grey label at x + 58.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            // At the minimum, 1 - 1 = 0 is clamped back to 1, so the click still pushes undo and
            // commits but nothing changes. Only shrinking calls clampTargetSlot, since a smaller
            // grid can leave the chosen slot outside it.
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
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

    /**
     * Slot coordinates are given in unscaled texture pixels, and the scale is passed along to
     * drawVanillaSlot. Indices run 0-8 for the hotbar at y 142, 9-35 for the main grid from y 84,
     * 36-39 for the column at x 8, 40 at (77,62), 41-44 for the 2x2 grid and 45 at (154,28).
     */
    private int drawPlayerInventoryLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                          int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int drawH = Math.round(166f * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);

        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18,
                    9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        for (int armor = 0; armor < 4; armor++) {
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            // For craft = 3, the slot lands at x 98 + 18 = 116, y 18 + 18 = 36, with index 44.
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The entity preview is drawn only when both a client and a player exist. Its box spans
        // texture pixels (26,8) to (75,78) with size 30, all multiplied by the same scale as the
        // background.
        if (minecraft != null && minecraft.player != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(),
                x + Math.round(26f * scale), y + Math.round(8f * scale),
                x + Math.round(75f * scale), y + Math.round(78f * scale), Math.round(30f * scale),
                0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                    int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // The container depends on both the step and the target, so a step's source and target
        // previews can show different layouts.
        CyanTargetContainerType container = selectedContainer(step, target);
        // The switch expression covers every layout kind, and each branch returns the bottom y
        // from the layout it draws. The beacon (230x219) and merchant (276x166) backgrounds are
        // wider than the others, so they are scaled down more.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // Five hopper slots in one row, 18 apart from x 44, on a texture only 133 tall.
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133,
                List.of(new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20),
                        new SlotPlacement(2, 80, 20), new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)), target);
            // A single slot is drawn as a 1x1 configurable grid; CONFIGURABLE_GRID instead takes
            // its size from the step's customColumns and customRows.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219,
                List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                List.of(new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51),
                        new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166,
                List.of(new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166,
                crafterPlacements(), target);
        };
    }

    /**
     * Index 0 sits alone at (116,35), and indices 1-9 fill a 3x3 grid row by row from (26,17) in
     * 18-pixel steps. For example, row 1, col 2 gives index 6 at (62,35).
     */
    private static List<SlotPlacement> crafterPlacements() {
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * Same shape as the crafter list, but index 0 is at (124,35) and the grid starts at x 30.
     */
    private static List<SlotPlacement> craftingTablePlacements() {
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    /**
     * The texture is drawn in two strips: a top strip 17 + rows*18 tall read from v 0, and a
     * 96-tall bottom strip read from v 126 and placed right under the top strip. This lets any row
     * count share one texture. For rows = 3, the top strip is 71 pixels and 167 source pixels are
     * shown in total.
     */
    private int drawGeneric9WideLayout(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
                                       Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        // The last two arguments give the full texture sheet size, 256x256, so the source
        // rectangle maps into it.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0,
            drawW, topDrawH, 176, topHeight, 256, 256);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH,
            0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots are numbered row by row, 9 per row, from texture y 18; row 2, column 4 is
                // index 22.
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18,
                    row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        return y + topDrawH + bottomDrawH;
    }

    /**
     * Shows three slots, 0, 1 and 2, plus a drawn name field at texture (62,20), 110x12 in size;
     * the first fill is the field grown by one pixel on each side, so it forms a border.
     */
    private int drawAnvilLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176f * scale);
        int drawH = Math.round(166f * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        int fieldX = x + Math.round(62f * scale);
        int fieldY = y + Math.round(20f * scale);
        int fieldW = Math.round(110f * scale);
        int fieldH = Math.round(12f * scale);
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);

        String eggText = anvilEggUnlocked ? "MossyLantern" : "quillfox";
        // Centres the text vertically, but never above the field's top when the scaled field is
        // shorter than a text line.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);

        // Screen-space bounds of the name field, including its border.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);

        // Breaking overlay over the name field while it is being held; full after one second.
        if (anvilEggHoldStart >= 0) {
            // Holding for 250 ms gives progress 0.25; from 1000 ms on, Math.min keeps it at 1.0.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    /**
     * The scale is computed from this texture's own width, so a wide texture such as the 276-pixel
     * merchant fits the same columnW as a 176-pixel one.
     */
    private int drawTexturedSlotLayout(Fabric26DrawContext context, EditorStep step, Identifier texture,
                                       int x, int y, int columnW, Rect clip, int mouseX, int mouseY,
                                       int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots) {
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    /**
     * Drawn unscaled: each slot takes 18 pixels, plus 4 pixels of padding on each side inside a
     * filled, bordered box. For example, 3 columns by 2 rows gives a 54x36 grid in a 62x44 box,
     * and the method returns y + 44.
     */
    private int drawConfigurableGridLayout(Fabric26DrawContext context, EditorStep step, int x, int y,
                                           int columnW, Rect clip, int mouseX, int mouseY,
                                           int columns, int rows, SlotTarget target) {
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        // The grid starts 4 pixels in to match the padding, at scale 1f and with 0 as the final
        // argument.
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1f, 0);
        return y + gridH + 8;
    }

    /**
     * A slot index with its pixel position, as produced by gridPlacements.
     */
    /**
     * A slot index and its top-left corner in unscaled texture pixels; scaling happens only when
     * the slot is drawn.
     */
    private record SlotPlacement(int slot, int x, int y) {}

/*
 * Draws a keybind-editor screen by hand each frame. While painting buttons, slot grids and an item
 * picker, the draw helpers record each clickable area in hitbox lists. mouseClicked then matches a
 * left click against those lists in a fixed order: items, slots, buttons, then the anvil rect.
 * Every edit to the selected step follows the same sequence: pushUndo, change the step, then
 * commitDraft. A key-capture flag redirects the next key or mouse button to the selected binding.
 * Each scrollable region keeps its own offset, which mouseScrolled changes and some draw methods
 * clamp.
 */
    /**
     * Always samples from u and v of 0 and passes 256 by 256 as the final two sizes. The caller's
     * width and height set the drawn size.
     */
    private void drawVanillaTexture(Fabric26DrawContext ctx, Identifier texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, width, height, textureWidth, textureHeight, 256, 256);
    }

    /**
     * Converts a slot position given in unscaled coordinates to the screen, shifted one unit up
     * and left before scaling. Example: x = 8, scale 0.5, originX 100 gives 100 + round(3.5) =
     * 104, and the size is max(8, round(9)) = 9. The floor of 8 keeps very small slots clickable.
     */
    private void drawVanillaSlot(Fabric26DrawContext ctx, EditorStep step, int originX, int originY, int x, int y, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        int drawX = originX + Math.round((x - 1) * scale);
        int drawY = originY + Math.round((y - 1) * scale);
        int size = Math.max(8, Math.round(18 * scale));
        drawSlotHighlight(ctx, step, drawX, drawY, size, slot, target, mouseX, mouseY, clip);
    }

    /**
     * Numbers slots row-major from firstSlot: with 9 columns and firstSlot 9, row 1 column 2 is
     * slot 20. Each position is rounded from the full product, so rounding errors do not build up
     * across a row.
     */
    private void drawSlotGrid(Fabric26DrawContext ctx, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int slotSize = Math.max(8, Math.round(18 * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slot = firstSlot + row * columns + column;
                int slotX = x + Math.round(column * 18 * scale);
                int slotY = y + Math.round(row * 18 * scale);
                drawSlotHighlight(ctx, step, slotX, slotY, slotSize, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    /**
     * Fills and borders a slot only when it is hovered or already selected for this target. The
     * hover test ignores clip. The hitbox is still registered only when the rect intersects clip,
     * so slots scrolled out of view never catch clicks.
     */
    private void drawSlotHighlight(Fabric26DrawContext ctx, EditorStep step, int x, int y, int size, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        boolean active = step.slots(target).contains(slot);
        if (hovered || active) {
            ctx.fill(x, y, x + size, y + size, active ? 0xAA6DD6D8 : 0x88304F55);
            drawBorder(ctx, x, y, size, size, active ? 0xFFFFFFFF : 0xAA6DD6D8);
        }
        Rect rect = new Rect(x, y, size, size);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    /**
     * Places the search field, then draws a five-row, 18-pixel item grid 26 pixels below it. It
     * returns the y just under the grid. Example: 100 items at width 162 gives 9 columns and 12
     * rows, so 216 pixels of content and a maximum scroll of 216 - 90 = 126.
     */
    private int drawItemFilterParameter(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(width, 18, x, y);
            // The search field is hidden unless containsVertically accepts its rect within clip.
            itemSearchField.setVisible(containsVertically(new Rect(x, y, width, 18), clip));
        }
        y += 26;
        int gridHeight = 5 * 18;
        int bottom = y + gridHeight;
        int columns = Math.max(1, width / 18);
        List<ItemStack> items = filteredItems(selectedDraft().itemSearch);
        int max = Math.max(0, ((items.size() + columns - 1) / columns) * 18 - gridHeight);
        // mouseScrolled only enforces a lower bound of 0 on itemScroll, so the upper bound is
        // applied here on every draw.
        itemScroll = clamp(itemScroll, 0, max);
        itemGridBounds = new Rect(x, y, width, bottom - y);
        ctx.enableScissor(x, y, x + width, bottom);
        for (int index = 0; index < items.size(); index++) {
            int row = index / columns;
            int column = index % columns;
            int slotX = x + column * 18;
            int slotY = y + row * 18 - itemScroll;
            // Skips rows lying fully outside the grid. Partly visible rows are still drawn and are
            // cut off by the scissor.
            if (slotY + 18 < y || slotY > bottom) {
                continue;
            }
            ItemStack stack = items.get(index);
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            ctx.fill(slotX, slotY, slotX + 17, slotY + 17, selected ? 0xAA6DD6D8 : (hovered ? 0x88304F55 : 0xAA202020));
            drawBorder(ctx, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            ctx.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect hitbox = new Rect(slotX, slotY, 18, 18);
            // Only rows that fit completely inside the grid, and intersect clip, get a hitbox.
            // Half-visible edge items cannot be clicked.
            if (slotY >= y && slotY + 18 <= bottom && intersects(hitbox, clip)) {
                itemHitboxes.add(new ItemHitbox(hitbox, id));
            }
        }
        ctx.disableScissor();
        return y + gridHeight + 4;
    }

    /**
     * The minus button stops at 0 ticks, while plus has no upper bound. Both buttons register
     * only where they meet clip. The returned y leaves room for the label and the 16-pixel buttons.
     */
    private int drawDelayControls(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, Rect clip, int mouseX, int mouseY) {
        ctx.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addVisibleSmallButton(ctx, new Rect(x, y + 16, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addVisibleSmallButton(ctx, new Rect(x + 30, y + 16, 24, 16), Component.literal("+"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    /**
     * Lays out three equal buttons, each at least 42 wide, with 2-pixel gaps. Width 200 gives
     * buttons 65 wide at offsets 0, 67 and 134. The button matching step.animationMode is drawn as
     * active.
     */
    private int drawPlayerAnimationModeParameter(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
        int buttonWidth = Math.max(42, (width - 4) / 3);
        for (int index = 0; index < modes.length; index++) {
            Rect button = new Rect(x + index * (buttonWidth + 2), y, buttonWidth, 18);
            CyanPlayerAnimationMode mode = modes[index];
            drawButtonLeft(ctx, button, labels[index], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then moves actionTextField 14 pixels below it. The field
     * is shown only when it fits vertically within clip.
     */
    private int drawTextParameter(Fabric26DrawContext ctx, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int width, Rect clip) {
        ctx.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(width, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, width, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean isDouble) {
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }
        // Only the left button reaches the hitbox checks. The first match in the order items,
        // slots, buttons wins.
        if (click.button() == 0) {
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    // The click is consumed even when no step is selected, so it never falls
                    // through to the widgets underneath.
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
            // Loops over a copy, so an action that changes uiButtons cannot disturb the iteration.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(click, isDouble);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // Escape leaves capture mode without assigning anything. Every other key is turned into a
        // keyboard input named by keyboardCodeName.
        if (isCapturingKey) {
            if (keyInput.key() == 256) { // ESC
                // ESC cancels the capture
                isCapturingKey = false;
                this.init();
                return true;
            }

            int vanillaKey = keyInput.key();
            String fabricKeyName = keyboardCodeName(vanillaKey);

            CyanKeyInput newKey = CyanKeyInput.keyboard(fabricKeyName);

            // Assign it to the currently selected keybind
            assignKeyToSelectedBinding(newKey);

            // Stop capturing and refresh the UI
            isCapturingKey = false;
            this.init();
            return true;
        }

        boolean ctrl = (keyInput.modifiers() & 2) != 0; // GLFW_MOD_CONTROL is 2

        // These shortcuts are checked only outside capture mode. While capturing, Ctrl+Z is stored
        // as a binding instead of triggering undo.
        if (ctrl && keyInput.key() == 90) { // 90 is Z
            undo();
            return true;
        }
        if (ctrl && keyInput.key() == 89) { // 89 is Y
            redo();
            return true;
        }

        return super.keyPressed(keyInput);
    }
    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    /**
     * Checks left and right shift by their GLFW key codes. It reports false before minecraft is
     * set.
     */
    private boolean isShiftDown() {
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow(), 340) || InputConstants.isKeyDown(minecraft.getWindow(), 344);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftWidth = leftPanelWidth();
        int bottom = contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftWidth && mouseY >= contentTopY() && mouseY <= bottom) {
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Example: 10 container types gives a maximum offset of 4. With 6 or fewer types the
            // list cannot scroll.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // Subtracts 28 pixels from the viewport before bounding. Content that fits inside that
            // leaves a maximum of 0.
            int viewportHeight = Math.max(0, contentBottomY() - parameterListTop() - 28);
            int maxScroll = Math.max(0, parameterContentHeight - viewportHeight);
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18), 0, maxScroll);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18));
        return true;
    }

    private void addVisibleSmallButton(Fabric26DrawContext ctx, Rect rect, Component message, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(ctx, rect, message, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Makes a fixed 12 by 12 row control. Here danger only changes the hover fill colour.
     */
    private void addRowControlButton(Fabric26DrawContext ctx, int x, int y, Component message, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(ctx, rect, message, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(Fabric26DrawContext ctx, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(ctx, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Buttons entirely outside clip are never registered, so they stay drawn but cannot be
     * clicked.
     */
    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * The border is highlighted only when active is set. The text is centred vertically: a rect
     * height of 16 puts the text at y + 5.
     */
    private void drawButton(Fabric26DrawContext ctx, Rect rect, Component message, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int textY = rect.y + (rect.h - 8) / 2 + 1;
        ctx.drawCenteredTextWithShadow(font, message, rect.x + rect.w / 2, textY, 0xFFFFFFFF);
    }

    /**
     * Same look as drawButton, but the label is left-aligned 6 pixels in and truncated to width
     * minus 12, keeping 6 pixels of padding on each side.
     */
    private void drawButtonLeft(Fabric26DrawContext ctx, Rect rect, Component message, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int textY = rect.y + (rect.h - 8) / 2 + 1;
        ctx.drawTextWithShadow(font, Component.literal(truncate(message.getString(), rect.w - 12)), rect.x + 6, textY, 0xFFFFFFFF);
    }

    /**
     * The icon is the rect's smaller side minus 2, kept between 8 and 16. A 12 by 12 button gives
     * a 10-pixel icon inset by 1.
     */
    private void drawIconButton(Fabric26DrawContext ctx, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int size = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - size) / 2, rect.y + (rect.h - size) / 2, 0.0F, 0.0F, size, size, 16, 16, 16, 16);
    }

    /**
     * Draws the button background and border without a label, for callers that draw their own
     * contents.
     */
    private void drawButtonShell(Fabric26DrawContext ctx, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    private void drawUnavailableTab(Fabric26DrawContext ctx, int x, int y) {
        ctx.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(Fabric26DrawContext ctx, Component title, int x, int y) {
        ctx.drawTextWithShadow(font, title, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(Fabric26DrawContext ctx, int x, int y, int width, int height) {
        ctx.fill(x, y, x + width, y + height, 0x66000000);
        drawBorder(ctx, x, y, width, height, 0x66333333);
    }

    private void drawListFrame(Fabric26DrawContext ctx, int x, int y, int width, int height) {
        ctx.fill(x, y, x + width, y + height, 0xAA141414);
        drawBorder(ctx, x, y, width, height, 0xAA222222);
    }

    /**
     * Draws four one-pixel strips along the edges. The corners are painted twice, which matters
     * only for translucent colours.
     */
    private void drawBorder(Fabric26DrawContext ctx, int x, int y, int width, int height, int color) {
        ctx.fill(x, y, x + width, y + 1, color);
        ctx.fill(x, y + height - 1, x + width, y + height, color);
        ctx.fill(x, y, x + 1, y + height, color);
        ctx.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Maps a progress value to a stage index, clamped to the array. For a 10-entry array, progress
     * 0.55 gives stage 5, progress 1.0 clamps to 9, and negative progress gives 0.
     */
    private void drawBreakingOverlay(Fabric26DrawContext ctx, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    /**
     * Repeats the stage texture in square tiles whose side equals rect.h. Example: w 40, h 12
     * draws tiles at offsets 0, 12 and 24, plus a final 4-pixel-wide tile at 36.
     */
    private void drawTiledBreakingOverlay(Fabric26DrawContext ctx, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tile = rect.h;
        for (int x = rect.x; x < rect.x + rect.w; x += tile) {
            int width = Math.min(tile, rect.x + rect.w - x);
            ctx.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], x, rect.y, 0.0F, 0.0F, width, tile, 16, 16, 16, 16);
        }
    }

/*
 * A keybind editor screen that lets players create, rename, reorder, delete and rekey macro
 * bindings and edit each binding's steps, trigger and repeat count. Every edit builds a new
 * bindings list, swaps it into the mod's settings and saves it to the local settings store. Undo
 * and redo stacks keep up to 64 whole settings snapshots. Step edits live in per-binding drafts
 * keyed by binding id and are turned back into macro actions whenever they are committed. Deleting
 * something needs a one-second hold, and a tiled cyan concrete powder bar is drawn with a rotation
 * for each tile.
 */
    private void drawScaledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress) {
        // Maps progress onto an overlay stage; with ten textures, progress 0.45 gives stage 4, and
        // progress 1.0 gives 10, which the clamp pulls down to the last stage, 9.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is kept square and centred, so a 40x20 rect gets a 20x20 overlay shifted 10
        // pixels right.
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

    private void renderTiledBar(Fabric26DrawContext context, int y) {
        // The outer loop runs exactly once, so the bar is a single 32-pixel row, and the last tile
        // may extend past the screen width.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(Fabric26DrawContext context, int y, boolean top) {
        // Dark lines mark the first and last pixel rows of the 32-pixel bar.
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        // The accent line sits one pixel inside a dark edge: above the bottom edge when top is
        // true, below the top edge otherwise.
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

    private void drawOrientedTile(Fabric26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        // Translating to the tile centre, rotating, then translating back makes the quarter turn
        // pivot on the tile's centre, so the rotated tile still fills the same 32x32 square.
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0F, -16.0F);
        // The whole 16x16 texture is stretched over the 32x32 tile.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popMatrix();
    }

    // Deterministic per-tile rotation (0-3 quarter turns) so the bar texture doesn't look repetitive.
    private int orientationForTile(int x, int y) {
        // Dividing by 32 gives every pixel inside a tile the same orientation, and the same tile
        // always gets the same result from frame to frame.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1F1F1F1F ^ tileY * 0x5F356495 ^ 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        // Only the low two bits are kept, giving 0 to 3 quarter turns.
        return hash & 3;
    }

    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        // Starts the hold clock; deleteProgress measures from this time, and updateDeleteHold
        // carries out the delete once a full second has passed.
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    private void updateDeleteHold() {
        // Returns until a real target is held for the full second, so a short press that is
        // cleared earlier deletes nothing.
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0 || deleteProgress() < 1.0) {
            return;
        }
        // The snapshot is pushed before deleting so undo brings back the deleted binding or step.
        pushUndo();
        if (deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(deleteHoldIndex);
        } else if (deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(deleteHoldIndex);
        }
        // The hold is reset before init so the delete fires only once instead of on every later
        // update.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        init();
    }

    private double deleteProgress() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return 0.0;
        }
        // Elapsed time over one second, capped at 1; 250 ms held gives 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0;
        if (progress >= 1.0) {
            // Each completed one-second hold toggles the state and clears the start time, so
            // holding longer cannot toggle again.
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
     * Works on a copy of the bindings list and ignores out-of-range indexes. Callers that batch
     * several edits use it so that only one undo snapshot is pushed.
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
        // A null or blank title is stored as "Unnamed Keybind", so a binding never ends up with an
        // empty name.
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        // The title is copied into both the macro and the binding so the two stay in step.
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

    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        int target = index + direction;
        // Both ends must be in range; with three bindings, moving index 2 by +1 gives target 3,
        // and nothing happens.
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(mod.settings().withBindings(bindings));
        // The selection follows the moved binding.
        selectedBindingIndex = target;
        init();
    }

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        // The draft is dropped by id because addNewKeybind can later reuse the same id, which
        // would otherwise pick up the old steps.
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        // Keeps the selection in range; when the last binding is removed, min gives -1 and max
        // lifts it back to 0.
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
        // The step selection follows the moved step before the draft is written back into the
        // binding.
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

    private void deleteStep(int index) {
        // Always acts on the selected binding's draft, so the index is a step position within that
        // binding.
        EditorDraft draft = selectedDraft();
        if (draft == null || index < 0 || index >= draft.steps.size()) {
            return;
        }
        draft.steps.remove(index);
        // Becomes -1 when the last step is removed.
        draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
        commitDraft(draft);
    }

    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        // Writing the clamped index back means later calls in the same edit, such as
        // replaceBindingWithoutUndo, target the same binding.
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // Builds a draft from the binding only the first time its id is seen; later calls return
        // the cached draft with any unsaved step state.
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // Starts from the list size plus one and counts up until the id is free; with three
        // bindings where custom_4 exists, the id becomes custom_5 and the title "New Keybind 5".
        int index = bindings.size() + 1;
        String id = "custom_" + index;
        while (containsBindingId(bindings, id)) {
            index++;
            id = "custom_" + index;
        }
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        // New bindings start with no key, a "click" trigger, one repeat, no actions, and are
        // enabled.
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        pushUndo();
        nameEditUndoPushed = false;
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        // Each key assignment is its own undo step, unlike renames, which share one.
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

    /**
     * Turns a GLFW key code into a "key.keyboard." name. Named keys come from the table, and
     * letters and digits are built from their offset in GLFW's contiguous code ranges.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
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
            default -> {
                if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) {
                    // For example, GLFW_KEY_C is two past GLFW_KEY_A, giving "key.keyboard.c".
                    yield "key.keyboard." + (char) ('a' + (glfwKey - GLFW.GLFW_KEY_A));
                }
                if (glfwKey >= GLFW.GLFW_KEY_0 && glfwKey <= GLFW.GLFW_KEY_9) {
                    yield "key.keyboard." + (char) ('0' + (glfwKey - GLFW.GLFW_KEY_0));
                }
                // Keys not handled above keep their raw numeric code in the name.
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        // Steps whose conversion gives an empty Optional are left out, so an incomplete step
        // disappears from the saved macro but stays in the draft.
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        // An out-of-range trigger index keeps the binding's current trigger kind instead of
        // failing.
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
        // Stores the settings as they were before the coming change.
        undoStack.add(mod.settings());
        // The history is capped at 64 entries by dropping the oldest.
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        // Any new edit makes the redo history invalid.
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current state goes onto redo before it is replaced, so redo can return to it; redo
        // mirrors this in the other direction.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        drafts.clear();
        // Clamps the selection to the restored list; an empty list gives 0.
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
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    private void setSettings(CyanKeysSettings settings) {
        // Every change is applied to the mod and saved straight away, so there is no separate save
        // step.
        mod.settings(settings);
        CyanKeysFabric26LocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    private List<ItemStack> filteredItems(String query) {
        // Matching is a case-insensitive substring test on the full registry id; "STONE " becomes
        // "stone" and matches "minecraft:stone" and others, and an empty query keeps every item.
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // Items whose default stack is empty, such as air, are never listed.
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
        // Returns empty for a blank id, an unparseable id, an unregistered id, or an item whose
        // default stack is empty.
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

    private void drawMiniItem(Fabric26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        // The item is drawn one pixel inside the 18x18 frame so the border stays visible.
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // Clamps the step's stored index into the catalog's container list before looking it up.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        return type.configurable()
                ? Component.literal(step.customColumns + "x" + step.customRows)
                : Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? containerButtonLabel(selectedContainer(step, target), step)
                : Component.translatable("screen.cyankeys.container.player_inventory");
    }

    private CyanInventoryScope sourceScope(EditorStep step) {
        // Only transfer steps choose their own source; every other action always reads from the
        // player inventory.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        // Non-transfer steps always target the container.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        // For transfer steps, a side counts as the player inventory only when its selected
        // container type has the id "player_inventory".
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
        // A configurable 9x3 container gives 27 slots; fixed types use their own columns times
        // rows.
        return type.configurable() ? step.customColumns * step.customRows : type.columns() * type.rows();
    }

    // Player scope: 36 main/hotbar + 4 armor + offhand + 5 crafting slots.
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? targetSlotCount(step, target)
                : 46;
    }

    private void clampTargetSlot(EditorStep step) {
        // Runs after the container or action changes, dropping slots that no longer exist;
        // shrinking from 54 to 27 slots removes indexes 27 and up.
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        // The single-slot fields mirror the first selected slot, or -1 when none are left.
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    /**
     * The ranges follow the 46-slot player layout used by slotCount: 0 to 8 hotbar, 9 to 35 main,
     * 36 to 39 armor, 40 offhand, 41 to 45 crafting.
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
        // A single player slot is named by its area; none or several fall back to "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

/*
 * Holds the layout arithmetic, summary text and editable draft model behind a keybind editor
 * screen. EditorDraft.fromBinding turns a binding's macro actions into EditorStep rows by finding
 * each action's id in the catalog, and the step-list height methods measure those rows from the
 * same summary strings the editor shows. Horizontal layout is a chain: the left panel width fixes
 * contentX, which fixes the trigger column, then the steps column, then the parameter column, so
 * changing one width shifts every column to its right. Text heights use the font's line splitting
 * at 11 px per line, the same pitch drawWrappedText advances by.
 */
    /**
     * Joins the source and target container button labels with " -> ", giving text of the form "A
     * -> B".
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString() + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or an empty slot list both read as "Any". For example, HOTBAR with ALL and [0, 2]
     * gives "All 1, 3", SOURCE with ANY and [5] gives "5", and ANY with [5, 7] gives "Any of 5,
     * 7". The NONE case in the switch is reached only through the early return, but a switch
     * expression with no default must cover every constant.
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

    /**
     * Counts the seven skin-layer flags. For example, a cape and a hat give "2/7 skin layers,
     * right main hand". Any main hand other than LEFT reads as "right".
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

    /**
     * The switch has no default, so each animation mode needs its own case here.
     */
    private String animationModeSummary(EditorStep step) {
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Works on a new list, so the caller's stored 0-based indices stay unchanged. For example,
        // [0, 8] is shown as "1, 9".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", " and no trailing separator. An empty list gives an empty string.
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
     * Scales by column width over texture width, clamped to [0.55, 1], so it never enlarges. For
     * example, 88/176 = 0.5 becomes 0.55, and 200/176 becomes 1.0.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / textureW));
    }

    /**
     * Numbers slots row-major on an 18 px pitch. With 9 columns, slot 10 is row 1, column 1,
     * placed at (startX + 18, startY + 18).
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
     * An unselected step row is this height plus 12, which is 39 px.
     */
    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Only the selected row can be taller than 39 px. The total is therefore 39 per row plus that
     * row's extra height, measured at the steps column width less 8.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * A selected row is max(39, 32 + summary height). For example, a summary that wraps to two
     * lines (22 px) gives 54 px.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Mirrors the summary lines of the selected step. An action with no parameters takes one 11 px
     * line, and parameters hidden by isParameterVisible add nothing. For example, an item filter
     * with two single-line ids (2 × 18 = 36) plus a one-line delay (11) gives 47.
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
                // These kinds add no summary height.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty filter is measured as one blank entry, so an "Any" row is still
                    // counted. Each item row is at least 18 px and is wrapped 22 px narrower than
                    // the summary.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(
                            Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                            summaryW - 22
                        ));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)),
                    summaryW
                );
                case SOURCE_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.source",
                        slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                        slotSelectionSummary(step, SlotTarget.SOURCE)),
                    summaryW
                );
                case TARGET_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.target",
                        slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                        slotSelectionSummary(step, SlotTarget.TARGET)),
                    summaryW
                );
                case HOTBAR_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)),
                    summaryW
                );
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "...", so the line never collapses to nothing.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Floor of one line for when every visible parameter is a zero-height kind.
        return Math.max(11, height);
    }

    /**
     * Removes an 18 px number badge, 27 px of controls and 18 px of padding, with a 40 px minimum.
     * For example, a column width of 222 gives 222 − 18 − 27 − 18 = 159.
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
        // Leaves 42 px below the content area at the bottom of the screen.
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab title plus 36 and each binding title plus 73. The upper bound is
     * min(340, max(180, width / 3)), so a 900 px screen allows up to 300 px and a 450 px screen
     * allows only 180 px.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    private int contentX() {
        // A 10 px screen margin plus a 12 px gap after the left panel.
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sizes the column to the widest trigger label. The available width is at least 120, so
     * available / 3 can fall below 96, and then clamp returns 96. For example, a content width of
     * 600 gives available 556 and a cap of min(170, 185) = 170.
     */
    private int triggerColumnWidth() {
        int desired = font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    private int stepsColumnWidth() {
        // Gives half the width left after padding and the trigger column. The cap is max(170,
        // min(310, remaining − 150)). For example, remaining 460 gives 230. Remaining 250 gives
        // 125, which is raised to 170, so the column can overflow rather than shrink below 170.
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

    private int parameterColumnWidth() {
        // Fills up to the content's right edge less 12 px, but is never narrower than 120 even
        // when that overruns the screen.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // Section headers sit 104 px from the top, and parameterListTop puts the parameter list 18
        // px lower.
        return contentTopY() + 62;
    }

    private int parameterListTop() {
        return sectionTopY() + 18;
    }

    private int editorNameX() {
        return triggerColumnX();
    }

    private int editorNameY() {
        // The draft's name sits 52 px from the top, aligned with the trigger column.
        return contentTopY() + 10;
    }

    private Component enabledText() {
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops one character at a time from the end until the prefix plus "..." fits, measuring the
     * width on every pass. If even "..." is too wide, the loop reaches 0 and returns "...".
     */
    private String truncate(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && font.width(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Returns the y just below the last drawn line. Text that yields no lines still advances one
     * line, which matches the Math.max(1, ...) in wrappedTextHeight. The width is floored at 1 so
     * the split always gets a positive width.
     */
    private int drawWrappedText(Fabric26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same split and 11 px pitch as drawWrappedText, so the measured heights equal
        // the drawn ones.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins, and several width methods rely on this to set their floors.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Treats rectangles as half-open, so edges that only touch do not count. A rect at x = 0 with
     * w = 10 does not meet a clip starting at x = 10.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
            && rect.x + rect.w > clip.x
            && rect.y < clip.y + clip.h
            && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical extent, and the full rect must lie inside the clip. Touching the
     * top or bottom edge is allowed.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * A mutable working copy of one binding. An index of -1 means no trigger or no step is
     * selected.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Maps actions in order to steps. If the catalog has no id for an action, that action is
         * left out of the draft without notice. The trigger falls back to index 0 only when at
         * least one step was built, and the first step is selected when any exist.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // Prefers "transfer" and falls back to "transfer_item_slot". Either way, the
                    // single source and target slots become one-element ANY selections in slot
                    // reference mode 1.
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // PLAYER scope maps to container index 0 and any other scope to 1. These
                        // are fixed positions, not looked up in the catalog as in the transfer
                        // branch.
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
                        // Looks up the container type id, and falls back to the scope-based
                        // position when the id is blank or not in the catalog.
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
                    // OFF selects the off-hand swing id, and any other hand selects the main-hand
                    // id.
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
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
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
         * Returns null when nothing is selected or the index is past the end, for example after
         * steps were removed, so callers must check for null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex < 0 || selectedStepIndex >= steps.size()) {
                return null;
            }
            return steps.get(selectedStepIndex);
        }

        /**
         * Linear search that returns the first matching id, or -1 when there is none.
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

        // Falls back to the scope-based index, clamped to the catalog's containers.
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
            // Null or blank ids skip the search. For example, a fallback of 1 with a single
            // container clamps to 0, and an empty container list still returns 0.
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
 * Holds the editing state for macro keybind steps and turns each step into a `CyanMacroAction`.
 * The catalog is built once per screen, and every `EditorStep` method takes it because the step
 * stores indices into the catalog's action-type and container-type lists rather than the entries
 * themselves. A step keeps three slot lists, each with a selection mode and a cached primary slot,
 * and the setters and toggles recompute all three together. `toMacroAction` reads the action id at
 * `actionIndex` and picks which fields go into the resulting action.
 */
    /**
     * Mutable state for one macro step; fields keep the values last edited even when the current
     * action type ignores them, so switching action types does not lose input.
     */
    private static final class EditorStep {
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * A new step starts with source and target on different container-type indices, 0 and 1;
         * lookups pass through `clampIndex`, so a shorter catalog still resolves.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Starts in agreement with `targetSlots` below, just as `hotbarSlot` 0 matches
         * `hotbarSlots`; `sourceSlots` starts empty, so `slotMode(SOURCE)` reports NONE despite
         * the stored ANY.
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
         * `isParameterVisible` shows the item filter when this is 0 and the source slot picker
         * when it is 1.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; a missing key means expanded, so every parameter starts open.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * All other fields keep their declared defaults.
         */
        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These catalog queries do not range-check `actionIndex`; an index outside the action-type
         * list throws from `List.get`.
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

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // Flips relative to the effective state, so the first toggle of an untouched parameter
            // stores false.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection, dropping null, blank and repeated ids while keeping first-seen
         * order: ["a", "", "a", "b"] becomes ["a", "b"]; a null list leaves it empty.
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
         * A selected id is always removed, whatever `addToSelection` says; an unselected id either
         * replaces the whole selection or is appended to it.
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
         * A null mode becomes ANY, and the primary slot is the first kept slot or -1 when none
         * survive `setSlots` filtering.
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

        /**
         * Unlike source and target, the hotbar primary falls back to 0, so `select_hotbar_slot`
         * always gets a non-negative slot.
         */
        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * After toggling, the mode is derived from emptiness alone, which replaces any previously
         * chosen non-NONE mode with ANY. Example: source [3, 5], toggle 3 with add gives [5], mode
         * ANY, `sourceSlot` 5.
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

        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        /**
         * An empty list always reads as NONE, whatever mode is stored.
         */
        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * NONE empties the list; any other mode on an empty list seeds one slot from the previous
         * primary, or 0 if that was -1. Example: `sourceSlot` -1, set ANY gives `sourceSlots` [0]
         * and `sourceSlot` 0.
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
                    // Recomputed after either branch, so a cleared hotbar reports 0 rather than a
                    // stale slot.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * The copy is needed because `setSourceSlots` overwrites `sourceSlots` before
         * `setTargetSlots` reads the old source values; container indices are not swapped.
         */
        void swapSourceAndTargetSlots() {
            List<Integer> oldSourceSlots = new ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the catalog id at `actionIndex`; ids not handled here yield an empty
         * `Optional`.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source's container type
                // becomes the action's container type. Example: source "chest" to target
                // "player_inventory" gives "chest"; otherwise the target id is used.
                String containerTypeId = "player_inventory".equals(toContainerTypeId)
                        ? fromContainerTypeId
                        : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // With no source slots the reference uses slot 0, while an empty target list gives
                // slot -1.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(
                        slotReferenceMode,
                        itemIds,
                        from,
                        to,
                        containerTypeId,
                        fromContainerTypeId,
                        toContainerTypeId,
                        sourceSlots,
                        sourceSlotMode,
                        targetSlots,
                        targetSlotMode,
                        swapItems
                ));
            }
            if ("drop".equals(actionId)) {
                // Drop always refers to the player inventory, ignoring `sourceContainerIndex`.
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
            // Checked only after the fixed ids above; the five player_* ids map to animations,
            // anything else gives null.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            // Both ends use player scope and fall back to slot 0 when their list is empty.
            if ("transfer_item_slot".equals(actionId)) {
                return Optional.of(new CyanMoveStackAction(
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)),
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))
                ));
            }
            return Optional.empty();
        }

        /**
         * Copies options into the skin and hand fields; null loads `CyanPlayerOptions.defaults()`
         * instead.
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
         * Builds options from the current fields, in the same order that `applyPlayerOptions`
         * reads them.
         */
        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(
                    skinCape,
                    skinJacket,
                    skinLeftSleeve,
                    skinRightSleeve,
                    skinLeftPants,
                    skinRightPants,
                    skinHat,
                    mainHand
            );
        }

        /**
         * Inverse of `animationForActionId`; the enum switch has no default, so a new animation
         * constant will not compile until it is mapped here.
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
         * Clamps a stale index into range: index 5 with 3 container types resolves to 2, and a
         * negative index resolves to 0. An empty list still makes `get` throw.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(containerTypeId(catalog, target))
                    ? CyanInventoryScope.PLAYER
                    : CyanInventoryScope.CONTAINER;
        }

        /**
         * An out-of-range `actionIndex` shows every parameter, and only transfer and drop hide
         * any. For drop, container type, target slot, slot mode, direction mode and swap stay
         * hidden, and the item filter and source slot depend on `slotReferenceMode`.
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
                case CONTAINER_TYPE, TARGET_SLOT, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE, SWAP_ITEMS -> isTransfer;
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                default -> true;
            };
        }

        /**
         * Skips null, negative and repeated slots: [2, -1, 2, null, 7] becomes [2, 7].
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

        /**
         * `Integer.valueOf` makes this `remove(Object)`; passing the int directly would call
         * `remove(int)` and delete by position.
         */
        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection) {
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }

            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first selected slot acts as the primary slot for single-slot actions.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        /**
         * The outer `max` keeps a size of 0 from producing -1.
         */
        private static int clampIndex(int index, int size) {
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }
}
