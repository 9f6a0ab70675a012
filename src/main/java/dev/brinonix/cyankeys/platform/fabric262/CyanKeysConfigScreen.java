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
import dev.brinonix.cyankeys.CyanKeysSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class CyanKeysConfigScreen extends Screen {
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");
    private static final Identifier ICON_ON = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/on.png");
    private static final Identifier ICON_OFF = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/off.png");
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
    private static final int PANEL_HOVER_COLOR = -2010099883;
    private static final int LIST_COLOR = -1441524716;
    private static final int ROW_COLOR = -1440472028;
    private static final int BORDER_COLOR = -1435642152;
    private static final int INCOMPLETE_BORDER_COLOR = -1429453756;
    private static final int INCOMPLETE_BG_COLOR = -2009923584;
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
    private static final int DISABLED_TEXT_COLOR = -7697782;
    private static final int ACCENT_TEXT_COLOR = -6231830;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    private static final int DARK_TEXT_COLOR = -15720416;

    private final CyanKeysMod mod;
    private final Screen parent;
    /**
     * Built once per screen instance; init asks it through hasParameterKind which parameter kinds
     * a step has, and that decides which text boxes exist.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Editor drafts keyed by string; ensureDraft fills this when a row is selected, and the drafts
     * outlive each init call because only widgets are rebuilt there.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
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
     * Index into mod.settings().bindings(), 0 by default; a row click sets it and init then reads
     * it through selectedBinding.
     */
    private int selectedBindingIndex;
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    private Rect containerListBounds;
    /**
     * NONE together with index -1 means no delete hold is running; a delete click sets both fields
     * through beginDelete.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * A value of -1 means no hold has started; a real start time replaces it.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    private boolean isCapturingKey = false;
    /**
     * Raised around programmatic setValue calls so that the responders ignore those writes and
     * only user typing changes the binding.
     */
    private boolean suppressTextFieldChanges;
    /**
     * These two flags give one undo entry per editing session; selecting a different row clears
     * both, so the next edit pushes a fresh snapshot.
     */
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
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
        context.fill(0, 0, width, height, -1609560048);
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
        uiButtons.add(new UiButton(create, () -> {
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
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : (incomplete ? INCOMPLETE_BORDER_COLOR : 1429418803));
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
     * contains treats the right and bottom edges as exclusive; Rect(10, 8, 92, 20) accepts x from
     * 10 to 101 and y from 8 to 27.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }
}
