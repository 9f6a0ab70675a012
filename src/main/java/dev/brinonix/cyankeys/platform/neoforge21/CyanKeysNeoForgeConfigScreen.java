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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class CyanKeysNeoForgeConfigScreen extends Screen {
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

    private enum DeleteTarget {
        NONE, KEYBIND, STEP
    }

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
            return px >= x && px < x + w && py >= y && py < y + h;
        }

    }

    /**
     * A clickable region paired with what to run when it is hit. Rebuilt from scratch every frame.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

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
     * Catalog of editor actions and parameter kinds, built from the container types this platform
     * provides. init() queries it to decide which parameter fields a step needs.
     */
    private final CyanKeybindEditorCatalog catalog =
            CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());
    /**
     * Per-binding editing state, keyed by a string and created on demand by ensureDraft when a row
     * is selected.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Clickable regions registered during the current frame. render() clears them before
     * redrawing, so a stale region from an earlier layout can never be hit.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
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
     * Which kind of delete button is being held and at which index. NONE with index -1 means no
     * hold is in progress.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 means no anvil hold is running. Otherwise it holds the time the hold began.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    private boolean isCapturingKey = false;
    /**
     * Set while code calls setValue on a text field, so the responders ignore that programmatic
     * change and do not rename the binding or push an undo.
     */
    private boolean suppressTextFieldChanges;
    /**
     * These flags make a run of typing push only one undo snapshot. They are cleared when another
     * binding row is selected.
     */
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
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
        uiButtons.add(new UiButton(create, () -> {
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

}
