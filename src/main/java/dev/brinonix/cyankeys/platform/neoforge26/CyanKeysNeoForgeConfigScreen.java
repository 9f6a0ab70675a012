/*
 * Provides the in-game editor for CyanKeys keybind macros on NeoForge. `init()` rebuilds the
 * text-entry widgets from the selected binding, its draft and the draft's selected step, and it
 * runs again whenever the selection or tab changes. `extractRenderState` redraws the whole layout
 * every frame and refills the clickable regions as it draws, so those regions always match the
 * last frame's geometry. Settings edits call `pushUndo()` before they change anything. Deleting
 * needs a timed hold whose progress is drawn as a block-breaking overlay.
 */
package dev.brinonix.cyankeys.platform.neoforge26;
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

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Uses half-open bounds: Rect(10, 8, 92, 20) contains x from 10 to 101 and y from 8 to 27, so
     * a point at x = 102 misses it. Adjacent rectangles therefore never both claim the same edge
     * pixel.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }
    /**
     * Pairs a drawn region with the action to run for it; entries are appended to `uiButtons` in
     * draw order during each render.
     */
    private record UiButton(Rect rect, Runnable action) {
    }
    private record ItemHitbox(Rect rect, String itemId) {
    }
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }
    /**
     * Both bars are this tall: the top one spans y 0 to 31, and the bottom one starts at height
     * minus 32.
     */
    private static final int BAR_HEIGHT = 32;
    private static final int TEXTURE_SIZE = 16;
    private static final int TILE_SIZE = 32;
    private static final int VANILLA_SCREEN_WIDTH = 176;
    private static final int INVENTORY_TEXTURE_HEIGHT = 166;
    private static final int GENERIC_54_TEXTURE_HEIGHT = 222;
    /**
     * Colours are packed ARGB with alpha in the top byte, so 0x66000000 is a translucent black
     * laid over the tiled bars.
     */
    private static final int PANEL_COLOR = 0x66000000;
    private static final int PANEL_STRONG_COLOR = 0x88000000;
    private static final int PANEL_HOVER_COLOR = 0x88304F55;
    private static final int LIST_COLOR = 0xAA141414;
    private static final int ROW_COLOR = 0xAA242424;
    private static final int BORDER_COLOR = 0xAA6DD6D8;
    /**
     * Together with the colour below, marks keybind rows whose key is unknown, unless the row is
     * selected, which takes precedence.
     */
    private static final int INCOMPLETE_BORDER_COLOR = 0xAACC4444;
    private static final int INCOMPLETE_BG_COLOR = 0x88330000;
    private static final int SLOT_SIZE = 18;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFA0A0A0;
    private static final int DISABLED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int DARK_TEXT_COLOR = 0xFF102020;
    private final CyanKeysMod mod;
    /**
     * The screen restored by `close()`.
     */
    private final Screen parent;

    /**
     * Only the title is read from the `CyanScreen`; the object itself is not kept.
     */
    CyanKeysNeoForgeConfigScreen(CyanScreen screen, CyanKeysMod mod, Screen parent) {
        super(Component.literal(screen.title()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // `init()` runs again on every tab switch, row selection and new keybind. Old widgets are
        // dropped and the fields are nulled, so a field the current selection does not need stays
        // null rather than pointing at a removed box.
        clearWidgets();
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // Width is the smaller of the trigger and steps columns plus 10, and the content width
            // minus 24 with a floor of 120; with content 300 and columns summing to 200, that is
            // min(210, 276) = 210.
            nameField = new EditBox(this.font, editorNameX(), editorNameY(),
                    Math.min(triggerColumnWidth() + stepsColumnWidth() + 10, Math.max(120, contentWidth() - 24)), 18,
                    Component.translatable("screen.cyankeys.keybinds.name"));
            nameField.setMaxLength(80);
            // The shared flag is raised around programmatic `setValue` calls, and every responder
            // returns early while it is set, so loading a value is never treated as a user edit.
            suppressTextFieldChanges = true;
            nameField.setValue(binding.title());
            suppressTextFieldChanges = false;
            nameField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                renameSelectedBinding(value);
            });
            this.addRenderableWidget(nameField);
        }
        EditorStep step = draft == null ? null : draft.selectedStep();
        // The item search box exists only when a trigger is chosen (`triggerIndex >= 0`) and the
        // selected step takes an item filter.
        if (draft != null && draft.triggerIndex >= 0 && step != null
                && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18,
                    Component.translatable("screen.cyankeys.keybinds.item_search"));
            // The search text lives on the draft, so it survives the widget rebuild in the next
            // `init()`; each change resets `itemScroll` to 0 because the filtered list changes.
            itemSearchField.setValue(draft.itemSearch);
            itemSearchField.setResponder(value -> {
                draft.itemSearch = value;
                itemScroll = 0;
            });
            // Created hidden, and render hides it again at the start of every frame, so it shows
            // only when something sets it visible after that reset.
            itemSearchField.setVisible(false);
            this.addRenderableWidget(itemSearchField);
        }
        // The text box sits at the same position as the item search box and serves both command
        // text and chat text parameters.
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new EditBox(this.font, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18,
                    Component.translatable("screen.cyankeys.parameter.command_text"));
            actionTextField.setMaxLength(256);
            suppressTextFieldChanges = true;
            actionTextField.setValue(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.setResponder(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // The selected step is looked up again on every keystroke instead of being
                // captured, so the edit lands on whatever step is selected at that moment.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                // An unchanged value does nothing, so a no-op change neither pushes undo nor
                // commits.
                if (selected != null && !selected.textValue.equals(value)) {
                    // Only one undo snapshot is taken per editing run: typing "abc" pushes once on
                    // the first character. The flag is cleared when a binding row is selected
                    // again.
                    if (!actionTextEditUndoPushed) {
                        pushUndo();
                        actionTextEditUndoPushed = true;
                    }
                    selected.textValue = value;
                    commitDraft(selectedDraft());
                    return;
                }
            });
            actionTextField.setVisible(false);
            this.addRenderableWidget(actionTextField);
        }
    }

    private void close() {
        // Returns to the screen that opened this one instead of closing to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        NeoForge26DrawContext context = new NeoForge26DrawContext(extractor);
        // Hold timers are advanced before anything is drawn, so this frame's overlays use the
        // current elapsed time.
        updateDeleteHold();
        updateAnvilEggHold();
        // Hit regions and bounds are reset every frame; a panel not drawn this frame leaves its
        // bounds null instead of keeping an old rectangle.
        uiButtons.clear();
        itemHitboxes.clear();
        slotHitboxes.clear();
        itemGridBounds = null;
        containerListBounds = null;
        anvilEggRect = null;
        // Both text boxes are hidden before drawing; only later code in the same frame can make
        // one visible again.
        if (itemSearchField != null) {
            itemSearchField.setVisible(false);
        }
        if (actionTextField != null) {
            actionTextField.setVisible(false);
        }

        context.fill(0, 0, width, height, 0xA0101010);
        // Each bar is tiled first, then outlined, then tinted with `PANEL_COLOR`, so the tint sits
        // over the texture.
        renderTiledBar(context, 0);
        renderTiledBar(context, height - BAR_HEIGHT);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, height - BAR_HEIGHT, false);
        context.fill(0, 0, width, BAR_HEIGHT, PANEL_COLOR);
        context.fill(0, height - BAR_HEIGHT, width, height, PANEL_COLOR);

        // The left list panel has a fixed 10 px margin; the content panel's position and width
        // come from the layout helpers.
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

        // y = 13 centres the 8 px text inside the 32 px top bar.
        context.drawCenteredTextWithShadow(font, title, width / 2, 13, TEXT_COLOR);
        // `KEYBINDS` is the only tab, so the other branch is reached only if `activeTab` holds
        // some other value.
        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // The superclass call comes last, so the edit boxes draw over the custom layout.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(NeoForge26DrawContext context, int mouseX, int mouseY) {
        // Both buttons sit 27 px above the bottom edge inside the bottom bar; with height 240 they
        // span y 213 to 232. Done is pinned left and the enable toggle right.
        Rect done = new Rect(10, height - 27, 92, 20);
        Rect enabled = new Rect(width - 118, height - 27, 108, 20);
        drawButton(context, done, Component.translatable("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        // The toggle takes an undo snapshot first, then stores settings with only the enabled flag
        // flipped.
        uiButtons.add(new UiButton(enabled, () -> {
            pushUndo();
            setSettings(mod.settings().withEnabled(!mod.settings().enabled()));
        }));
    }

    private void drawTabs(NeoForge26DrawContext context, int mouseX, int mouseY) {
        int x = 10;
        // The Voice button is added only when the speech screen class was found when this screen
        // was built; when it is, every tab shifts right by its width plus 8.
        if (speechAvailable) {
            int voiceWidth = Math.max(92, font.width("Voice") + 22);
            Rect voice = new Rect(x, 8, voiceWidth, 20);
            drawButton(context, voice, Component.literal("Voice"), false, false, mouseX, mouseY);
            uiButtons.add(new UiButton(voice, this::openSpeech));
            x += voiceWidth + 8;
        }
        for (Tab tab : Tab.values()) {
            // Tabs are at least 92 px wide: a label 30 px wide gives max(92, 52) = 92.
            int tabWidth = Math.max(92, font.width(Component.translatable(tab.translationKey)) + 22);
            drawButton(context, new Rect(x, 8, tabWidth, 20), Component.translatable(tab.translationKey), tab == activeTab, false, mouseX, mouseY);
            Tab selected = tab;
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> {
                // Switching tab re-runs `init()` so the text boxes match the new tab.
                activeTab = selected;
                init();
            }));
            x += tabWidth + 8;
        }
        // Undo spans from width minus 154 to width minus 86 and redo from width minus 80 to width
        // minus 12, leaving a 6 px gap and a 12 px right margin.
        Rect undo = new Rect(width - 154, 8, 68, 20);
        Rect redo = new Rect(width - 80, 8, 68, 20);
        drawButton(context, undo, Component.translatable("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, Component.translatable("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo));
        uiButtons.add(new UiButton(redo, this::redo));
    }

    private void openSpeech() {
        try {
            // The speech screen is found by name at runtime, so this screen compiles and runs
            // without that module; its static `create(CyanScreen, Screen)` is called with this
            // screen as the parent.
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.neoforge26.CyanSpeechNeoForgeScreens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, Screen.class);
            createMethod.setAccessible(true);
            minecraft.setScreen((Screen) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("\u00a7ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // With no player, for example when opened from the title screen, the message is dropped
        // silently.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void drawKeybindList(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 10, y + 10, TEXT_COLOR);
        int listTop = y + 28;
        int listBottom = bottomY - 32;
        // Each row is the height of the stacked row controls plus 4 px of padding.
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // The most the list can scroll is the content height minus the viewport: 10 rows of 32 px
        // in a 200 px viewport allow 120.
        int maxScroll = Math.max(0, bindings.size() * rowH - (listBottom - listTop));
        // Clamping every frame pulls the scroll back when the list shrinks, for example after a
        // delete.
        keybindScroll = clamp(keybindScroll, 0, maxScroll);
        // The scissor clips rows at the list edges, but buttons for a partly visible row are still
        // registered with their full rectangles.
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + i * rowH - keybindScroll;
            // Rows lying wholly outside the viewport are skipped; partly visible rows are drawn
            // and clipped.
            if (rowY + rowH < listTop || rowY > listBottom) {
                continue;
            }
            drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
        }
        context.disableScissor();

        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, Component.translatable("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // A new binding is added, then `init()` rebuilds the widgets for the resulting selection.
        uiButtons.add(new UiButton(create, () -> {
            addNewKeybind();
            init();
        }));
    }

    private void drawKeybindRow(NeoForge26DrawContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding with an unknown key counts as incomplete and gets the red styling.
        boolean incomplete = binding.key().isUnknown();
        int controlsW = 27;
        int rowH = rowControlStackHeight() + 4;
        // The name area leaves room for the 27 px control grid and never shrinks below 40 px.
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? PANEL_HOVER_COLOR : incomplete ? INCOMPLETE_BG_COLOR : PANEL_STRONG_COLOR);
        drawBorder(context, x, y, rowW, rowH, selected ? BORDER_COLOR : incomplete ? INCOMPLETE_BORDER_COLOR : 0x55333333);
        context.drawTextWithShadow(font, Component.literal(truncate(binding.title(), nameW - 8)), x + 6, y + (rowH - 8) / 2 + 1, binding.enabled() ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        // Clicking the name area selects the row and clears the per-selection undo flags and
        // parameter scroll. `ensureDraft` runs before `init()`, so the rebuilt widgets can find
        // the draft.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            init();
        }));

        // The controls form a 2x2 grid of 12 px icons with a 3 px gap (12 + 3 + 12 = 27): enable
        // and delete on the left, up and down on the right, with the second row 15 px lower.
        int buttonX = x + rowW - controlsW - 5;
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // A copy of the binding with only the enabled flag inverted replaces the one at this
        // index.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY,
                () -> replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(),
                        binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));
        Rect delete = new Rect(buttonX, buttonY + 12 + ROW_CONTROL_GAP, ROW_CONTROL_SIZE, ROW_CONTROL_SIZE);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay appears only on the row whose delete button is being held.
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A press starts the hold instead of deleting at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));
        buttonX += ROW_CONTROL_SIZE + ROW_CONTROL_GAP;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + ROW_CONTROL_GAP, ICON_DOWN, false, mouseX, mouseY,
                () -> moveBinding(index, 1));
    }

    /**
     * Each tab's label is a translation key resolved when the tabs are drawn.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * `NONE` means no delete button is being held; the index below is -1 in that state.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }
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
     * Ten destroy-stage textures, from stage 0 to stage 9, used for the delete-hold overlay.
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
     * Size of one row control icon; `drawKeybindRow` lays out its 2x2 control grid from this and
     * the gap below.
     */
    private static final int ROW_CONTROL_SIZE = 12;
    private static final int ROW_CONTROL_GAP = 3;
    private static final int COLUMN_GAP = 10;
    private static final int DELETE_HOLD_MS = 1000;
    private static final int ACCENT_TEXT_COLOR = 0xFFA0E8EA;
    private static final int SLOT_TEXT_COLOR = 0xFFD8D8D8;
    /**
     * Built once per screen instance from the NeoForge container type list.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Drafts are kept across `init()` calls, so work in progress survives widget rebuilds and tab
     * switches.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Refilled during every render; each entry's action runs for its rectangle.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Stacks of `CyanKeysSettings` values used by `undo()` and `redo()`.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Checked once when the screen is created; the Voice tab depends on it.
     */
    private final boolean speechAvailable = isClassPresent("dev.brinonix.cyanspeech.platform.neoforge26.CyanSpeechNeoForgeScreens");
    private Tab activeTab = Tab.KEYBINDS;
    private int selectedBindingIndex;
    private int keybindScroll;
    private int actionScroll;
    private int behaviourScroll;
    private int parameterScroll;
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    private Rect itemGridBounds;
    private Rect containerListBounds;
    private EditBox itemSearchField;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 while no delete hold is active.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 while no anvil hold is in progress.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    private Rect anvilEggRect = null;
    private EditBox nameField;
    private EditBox actionTextField;
    private boolean isCapturingKey = false;
    /**
     * Shared by all text box responders; it must be set only around programmatic `setValue` calls,
     * or user typing would be ignored.
     */
    private boolean suppressTextFieldChanges;
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;
}
