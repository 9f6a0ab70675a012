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
import dev.brinonix.cyankeys.CyanKeysSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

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
     * Says which kind of delete button is being held; NONE means no hold, and deleteHoldIndex
     * gives the row.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * contains is half-open: Rect(10, 5, 92, 20) accepts px from 10 to 101 and py from 5 to 24, so
     * two rects that touch never both claim a pixel.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * A clickable area and the action it runs; these are rebuilt from scratch on every frame.
     */
    private record UiButton(Rect rect, Runnable action) {}

    private record ItemHitbox(Rect rect, String itemId) {}

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {}

    private static final Identifier CYAN_CONCRETE_POWDER =
            Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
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
     * Built once per screen instance; init queries it to decide which parameter fields the
     * selected step needs.
     */
    private final CyanKeybindEditorCatalog catalog =
            CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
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
     * Index into mod.settings().bindings(); it starts at 0, the first binding.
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
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 means that no row's delete button is being held.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    private long anvilEggHoldStart = -1;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    private boolean isCapturingKey = false;
    /**
     * Set to true while code calls setValue on a field, so the responders skip changes the user
     * did not type.
     */
    private boolean suppressTextFieldChanges;
    /**
     * These flags make a run of keystrokes push only one undo snapshot; drawKeybindRow clears them
     * when a different binding is selected.
     */
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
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
        uiButtons.add(new UiButton(create, () -> {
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
}
