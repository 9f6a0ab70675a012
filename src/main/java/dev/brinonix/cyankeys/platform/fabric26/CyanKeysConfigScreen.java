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

/**
 * Extends the vanilla Screen directly. Buttons, rows and icons are painted by hand and matched to
 * clicks through the rectangle lists below, not through vanilla button widgets.
 */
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
    private static final int PANEL_COLOR = 1711276032;
    private static final int PANEL_STRONG_COLOR = -2013265920;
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
     * Length in milliseconds of the press-and-hold a delete needs, read by the hold-to-delete
     * logic.
     */
    private static final int DELETE_HOLD_MS = 1000;
    private static final int TEXT_COLOR = -1;
    private static final int MUTED_TEXT_COLOR = -6250336;
    private static final int DISABLED_TEXT_COLOR = -7697782;
    private static final int ACCENT_TEXT_COLOR = -6231830;
    private static final int SLOT_TEXT_COLOR = -2565928;
    private static final int DARK_TEXT_COLOR = -15720416;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

    private final CyanKeysMod mod;
    private final Screen parent;
    /**
     * Built once per screen instance. It answers which parameter kinds an editor step has, and
     * init uses that to decide which text boxes to create.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Editor drafts keyed by string; ensureDraft is called for a binding whenever its row is
     * selected.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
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
     * Hold-to-delete state: which list is targeted, the row index (-1 when no hold is active) and
     * when the hold began. updateDeleteHold runs at the start of every frame.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    private long anvilEggHoldStart = -1;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    private boolean isCapturingKey = false;
    /**
     * Raised while init writes starting values into the text boxes, so their responders ignore
     * those writes. Without it, filling in the name would call renameSelectedBinding as if the
     * user had typed it.
     */
    private boolean suppressTextFieldChanges;
    /**
     * These two flags make a run of keystrokes cost only one undo snapshot. Selecting a different
     * keybind row clears both, so the next edit takes a fresh snapshot.
     */
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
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
        uiButtons.add(new UiButton(create, () -> {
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
     * contains is half-open: Rect(10, 8, 92, 20) contains x = 101 but not 102. This keeps adjacent
     * rectangles from both claiming their shared edge.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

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

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

}
