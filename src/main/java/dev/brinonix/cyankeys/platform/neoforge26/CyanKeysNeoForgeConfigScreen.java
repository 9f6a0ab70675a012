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

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * The bounds are half-open: Rect(10, 10, 18, 18) contains x = 27 but not x = 28.
     */
    /**
     * Half-open bounds: the left and top edges are inside, the right and bottom edges are not, so
     * Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10).
     */
    /**
     * Uses half-open bounds: Rect(10, 8, 92, 20) contains x from 10 to 101 and y from 8 to 27, so
     * a point at x = 102 misses it. Adjacent rectangles therefore never both claim the same edge
     * pixel.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Uses half-open bounds: Rect(10, 10, 20, 20) contains (10, 10) and (29, 29) but not (30,
         * 30).
         */
        /**
         * Half-open on both axes, so Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10).
         */
        boolean contains(int px, int py) {
            // Half-open bounds: Rect(10, 0, 5, 5) contains x from 10 to 14, and x = 15 falls
            // outside.
            // Half-open bounds: a rect at x=10 with w=5 holds px 10 to 14, not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }
    /**
     * Pairs a hit area with its click callback. Instances are created as controls are drawn and
     * collected in uiButtons.
     */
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
        // A removed box keeps the focus unless it is cleared, and typing would still reach it.
        setFocused(null);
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
        // The scissor clips rows at the list edges, and buttons for a partly visible row are
        // trimmed to the visible list height after the rows are drawn.
        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        int firstRowButton = uiButtons.size();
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
        for (int i = firstRowButton; i < uiButtons.size(); i++) {
            UiButton rowButton = uiButtons.get(i);
            int top = Math.max(rowButton.rect().y(), listTop);
            int bottom = Math.min(rowButton.rect().y() + rowButton.rect().h(), listBottom);
            uiButtons.set(i, new UiButton(new Rect(rowButton.rect().x(), top, rowButton.rect().w(), Math.max(0, bottom - top)), rowButton.action()));
        }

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
    /**
     * Tiled across the header and footer bars by drawOrientedTile, which stretches the 16x16
     * texture over a 32x32 cell, so it appears at twice its size.
     */
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");
    private static final Identifier ICON_ON = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/on.png");
    private static final Identifier ICON_OFF = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/off.png");
    /**
     * Vanilla container backgrounds under the default namespace; each layout scales one of them to
     * the column width.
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
     * Built once per screen instance. step.actionIndex and the container indices stored on steps
     * are positions in this catalog's actionTypes() and containerTypes() lists, so those lists
     * must keep their order while drafts refer to them.
     */
    /**
     * Built once per screen from NeoForge26CyanContainerTypes.build(); mouseScrolled reads its
     * containerTypes() size to limit the container list scroll.
     */
    /**
     * Drafts and steps store action, trigger and container choices as positions in this catalog's
     * lists, so every selector resolves its value by index.
     */
    /**
     * Steps and drafts store positions in this catalog's action, trigger and container lists
     * rather than ids, so every stored index is only meaningful against this catalog's list order.
     */
    /**
     * Built once per screen instance; every EditorStep method that takes a catalog indexes into
     * this catalog's action and container type lists, so step indexes only make sense against it.
     */
    /**
     * Built once per screen instance from the NeoForge container type list.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Keyed by binding id rather than list position, so reordering bindings keeps each draft
     * attached to its binding; undo and redo clear the map because the drafts would no longer
     * match the restored settings.
     */
    /**
     * Drafts are kept across `init()` calls, so work in progress survives widget rebuilds and tab
     * switches.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Keyed by ActionGroup id; a missing key counts as expanded because isActionGroupExpanded
     * defaults to true.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Rectangles paired with click callbacks, appended by the draw methods as each control is
     * painted.
     */
    /**
     * Filled while drawing. Each entry pairs a hit rectangle with the callback for that control,
     * so registration follows the same order and visibility checks as the painting.
     */
    /**
     * Filled as buttons are drawn and read by mouseClicked, so a click only reaches buttons
     * registered during drawing.
     */
    /**
     * Refilled during every render; each entry's action runs for its rectangle.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Checked before slot hitboxes and buttons in mouseClicked, so an item cell wins over anything
     * drawn on the same spot.
     */
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Whole settings snapshots, newest at the end and capped at 64 by pushUndo; redo works the
     * same way in the other direction.
     */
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
    /**
     * May point past the end after bindings are removed; selectedBinding clamps it every time it
     * reads it.
     */
    private int selectedBindingIndex;
    /**
     * These offsets are in pixels, moved 18 per wheel step, except containerScroll, which counts
     * list entries.
     */
    private int keybindScroll;
    /**
     * Pixel offset shared by the step list and the action palette; opening the palette resets it
     * to 0 so the palette starts at its top.
     */
    private int actionScroll;
    private int behaviourScroll;
    /**
     * Pixel offset of the parameter list, clamped on every draw to between 0 and the amount by
     * which the content overflows the list's inner height.
     */
    private int parameterScroll;
    /**
     * Measured at the end of drawParameterSection, so the clamp at the start of the next call uses
     * the previous frame's height. After a card expands or collapses, the scroll limit lags by one
     * frame.
     */
    /**
     * Height of the parameter column content; mouseScrolled subtracts the visible height from it
     * to get the largest parameterScroll.
     */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Counts whole rows, not pixels, and is shared by the source and target columns so both scroll
     * together. It is clamped to 0 through the container count minus 6.
     */
    private int containerScroll;
    /**
     * Set by drawItemFilterParameter so mouseScrolled can tell when the wheel is over the item
     * grid.
     */
    private Rect itemGridBounds;
    /**
     * Set to the rectangle covering both container columns each time the container choices are
     * drawn. It keeps its last value while that card is not drawn.
     */
    /**
     * Area of the container list; a scroll inside it moves containerScroll by whole entries.
     */
    private Rect containerListBounds;
    /**
     * Both edit boxes may be null; the draw code moves and shows them only when they exist.
     */
    private EditBox itemSearchField;
    /**
     * Together with deleteHoldIndex, marks which delete button is being held; only the matching
     * step row draws the breaking overlay.
     */
    /**
     * Together with deleteHoldIndex, this holds the state of a press being held; mouseReleased
     * resets both to NONE and -1.
     */
    /**
     * NONE together with deleteHoldIndex -1 means no hold is in progress; deleteProgress and
     * updateDeleteHold both check for this state first.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 while no delete hold is active.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * Time in milliseconds at which the anvil name field began to be held, or -1 when it is not
     * held; drawAnvilLayout reads it to draw the breaking overlay.
     */
    /**
     * Holds the millisecond time of the click on anvilEggRect, or -1 when nothing is held;
     * mouseReleased sets it back to -1.
     */
    /**
     * -1 means the hold is not active; otherwise it holds the wall-clock millisecond at which the
     * hold began.
     */
    /**
     * -1 while no anvil hold is in progress.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Stays null until the anvil layout has been drawn; it is then rebuilt on every draw so it
     * matches the current scale.
     */
    private Rect anvilEggRect = null;
    private EditBox nameField;
    private EditBox actionTextField;
    /**
     * While true, the next mouse click or key press is taken as the new key for the selected
     * binding, not as normal input.
     */
    private boolean isCapturingKey = false;
    /**
     * Shared by all text box responders; it must be set only around programmatic `setValue` calls,
     * or user typing would be ignored.
     */
    private boolean suppressTextFieldChanges;
    /**
     * While true, further renames add no undo snapshot, so a run of typed title changes is undone
     * in one step.
     */
    private boolean nameEditUndoPushed;
    /**
     * Reset to false whenever a step is added or another step is selected.
     */
    private boolean actionTextEditUndoPushed;
    private static final int VANILLA_TEXTURE_ATLAS_SIZE = 256;

/*
 * Draws the macro keybind editor as up to three columns: the trigger column (input type, key,
 * behaviour list and repeat count), the steps column (the step list or the action palette), and
 * the parameter column for the selected step. Drawing and click handling are built in the same
 * pass. Each draw method paints a control and appends a UiButton that pairs its rectangle with a
 * callback. The callbacks change the EditorDraft or the screen's scroll, delete-hold and capture
 * fields, then call commitDraft, init() or both. Scroll offsets are clamped once the content
 * height is known, and each section keeps its own offset.
 */
    /**
     * Chooses which side of a step a shared drawing or mutation method works on, through calls
     * such as step.containerIndex(target) and step.slotMode(target).
     */
    /**
     * Says which side of a step a slot picker edits; it is passed through to selectedContainer and
     * drawVanillaSlot.
     */
    /**
     * Chooses which of a step's slot lists a call reads or writes. HOTBAR lists are shown 1-based
     * in summaries.
     */
    /**
     * Names which of a step's three slot selections an operation touches; containerIndex treats
     * every value other than SOURCE as the target container.
     */
    private enum SlotTarget {
        SOURCE, TARGET, HOTBAR
    }

    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

    /**
     * Returns early with a message when there is no binding. The steps column needs a chosen
     * trigger (triggerIndex >= 0), and the parameter column also needs a selected step.
     */
    private void drawKeybindEditor(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xffa0a0a0);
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

    private void drawTriggerSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Keybind input type
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // Always drawn in the selected state, and no UiButton is registered for it.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        // Key button
        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label priority: capture mode first, then the unset text for a missing or unknown key,
        // otherwise the key code.
        if (isCapturingKey) {
            String capture = Component.translatable("screen.cyankeys.trigger.key.press_any").getString();
            keyLabel = "[" + capture + "]";
        } else if (binding == null || binding.key().isUnknown()) {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        } else {
            keyLabel = binding.key().code();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // The click only switches on capture mode and re-runs init(); the pressed key is not read
        // here.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; init(); }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;

        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // The behaviour list is clipped to the space left below the key button, and rows are
        // shifted up by behaviourScroll.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            // Copied into an effectively final local so each row's lambda captures its own index.
            int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // Matches the scissor area, so button registration gets the same visible region that
            // drawing is clipped to.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                pushUndo();
                draft.triggerIndex = index;
                // Choosing another behaviour also sends the parameter column back to its top.
                parameterScroll = 0;
                commitDraft(selectedDraft());
                init();
            });
            cursorY += 22;
        }
        // Show description and extra controls for selected trigger
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description is wrapped to the column width and drawn at 11 px per line, followed
            // by 6 px of space.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, 0xffa0a0a0);
                descY += 11;
            }
            cursorY = descY + 6;
            // Repeat count
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xffffffff);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // Keeps the count within 1..999: minus at 1 stays 1, and plus at 999 stays
                    // 999. The captured draft is edited, but the commit goes through
                    // selectedDraft().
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
        // full content height. For example, with top 100, scroll 20 and cursorY ending at 250,
        // totalH is 170; with a 120 px viewport the maximum scroll is 50.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // Clamped after this frame was already drawn with the old value, so a correction shows
        // from the next frame on.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    private void drawActionSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        // Header with "+ Add action" button
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // Right-aligned in the column, 70 px wide, raised 4 px to line up with the title.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(
                context,
                add,
                Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"),
                draft.addingAction,
                false,
                mouseX,
                mouseY
        );
        uiButtons.add(new UiButton(add, () -> {
            // Toggles between the palette and the step list; actionScroll is reset only on
            // opening, since both views share it.
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
            init();
        }));

        int listTop = y + 18;
        int listBottom = bottomY - 8;

        // Choose Action palette (shown when adding)
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
        } else {
            // Steps list
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);

            int contentHeight = totalStepListHeight(draft);
            // The 8 px taken off the viewport covers the 4 px padding at the top and bottom of the
            // list.
            int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
            actionScroll = clamp(actionScroll, 0, maxScroll);

            int cursorY = listTop + 4 - actionScroll;
            for (int i = 0; i < draft.steps.size(); i++) {
                int rowH = stepRowHeight(draft, i, columnW - 8);
                int rowY = cursorY;
                // Rows fully outside the list are neither drawn nor given buttons, but their
                // heights still add to cursorY so the rows below keep their positions.
                if (rowY + rowH >= listTop && rowY <= listBottom) {
                    drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                }
                cursorY += rowH;
            }
            context.disableScissor();
        }
    }

    private void drawActionPalette(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xffffffff);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport stops 1 px above bottomY so it stays inside the frame's bottom border; a
        // negative result becomes 0.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        // Clamped before drawing, so collapsing groups cannot leave the palette scrolled past its
        // end.
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);

        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // Headers outside the clip are skipped for both drawing and clicks, yet cursorY still
            // advances by headerHeight.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Flips the state read when the frame was drawn and stores it under the group
                    // id.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Ids missing from the catalog are skipped and take no height, which matches
                // actionPaletteContentHeight.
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
     * Mirrors the palette layout: 4 px top padding, one header per group and one row per
     * resolvable id in expanded groups. With every group expanded and all 14 ids present: 4 + 5*24
     * + 14*24 = 460.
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
     * A new list is built on every call. Group labels are fixed English text, not translation
     * keys, and each action id has to match a catalog action id to appear.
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
                new ActionGroup("items", "Items", List.of("drop", "transfer"))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search that returns the first matching position in catalog.actionTypes(), or -1 when
     * none matches.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) {
                return i;
            }
        }
        return -1;
    }

    private void addActionStep(EditorDraft draft, int index) {
        // Undo is pushed before the step list changes, so undoing restores the list as it was
        // before the step was added.
        pushUndo();
        draft.steps.add(EditorStep.forAction(index));
        // The new step goes at the end and becomes the selected step, which puts its parameters in
        // the third column.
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
        // The row is drawn rowH - 6 tall, leaving a 6 px gap before the next row.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // Never narrower than 48 px. For a 200 px column the width is 200 - 27 - 18 - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);

        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304f55 : 0xaa242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xaa6dd6d8 : 0xaa111111);

        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xaa101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xaa555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xffffffff);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xffffffff);
        // The select area covers the number and the name only. With a 200 px column it is 139 + 24
        // = 163 px wide, and the controls start at 200 - 27 - 4 = 169, so the up, down and delete
        // buttons get clicks of their own.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down are stacked 15 px apart (a 12 px icon plus a 3 px gap); delete sits 15 px to
        // the right, level with up.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a delete hold instead of removing the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        // Only the selected row shows the parameter summary, starting below the name line.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Draws one block per parameter kind the step's action has. Each drawWrappedText call returns
     * the y where the next block starts, so the blocks stack in the order checked here.
     */
    private void drawSelectedStepSummary(NeoForge26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xffa0a0a0);
            return;
        }
        // The item filter and source slot are shown only while their parameter is visible; the
        // other kinds only need to be present.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is shown as a single "" entry, which is labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xffa0e8ea);
                // Each item line gets at least 18 px so the item icon drawn 2 px above it does not
                // overlap the next entry.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // A blank text is shown as "..."; this is the last block, so the returned y is not
            // used.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xffffffff);
        }
    }

/*
 * Renders the parameter panel of a keybind macro editor for the selected step, with one
 * collapsible card per visible parameter of the step's action type. Each draw method paints its
 * controls and registers a clickable rectangle with a callback for each one in the same pass. It
 * then returns the y coordinate below what it drew, so the caller can stack the next card. Every
 * value-changing callback follows the same order: push undo, mutate the EditorStep, then commit
 * the selected draft. Scroll state lives in fields: a pixel offset for the parameter list and a
 * row offset shared by the source and target container columns.
 */
    /**
     * Looks up the step's action type by index, then draws its description and one card per
     * visible parameter inside a scissor 1 px inside the list frame. The list starts 18 px below
     * the title and ends 8 px above bottomY. Content begins 6 px inside the frame and is shifted
     * up by the scroll offset.
     */
    private void drawParameterSection(final NeoForge26DrawContext graphics, EditorDraft draft, final int x, final int y, final int panelWidth, final int bottomY, final int mouseX, final int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        this.drawSectionTitle(graphics, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        Rect list = new Rect(x, y + 18, panelWidth, bottomY - y - 26);
        this.drawListFrame(graphics, list.x(), list.y(), list.w(), list.h());
        // Reserves 12 px of padding when computing the limit. Example: content height 300 and list
        // height 200 leave 188 visible pixels, so the scroll is capped at 112. Content shorter
        // than the list gives 0.
        int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h() - 12));
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        int cursorY = list.y() + 6 - this.parameterScroll;
        graphics.enableScissor(list.x() + 1, list.y() + 1, list.x() + list.w() - 1, list.y() + list.h() - 1);
        graphics.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x() + 8, cursorY, 0xFFA0A0A0);
        // The description line takes a fixed 22 px before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters take no space, so the measured content height shrinks with them.
            if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
                continue;
            }
            cursorY = this.drawParameterCard(graphics, step, parameter, list, cursorY, mouseX, mouseY);
        }
        graphics.disableScissor();
        // Remembered for clamping the scroll offset on the next frame.
        this.parameterContentHeight = cursorY - (list.y() + 6 - this.parameterScroll);
    }

    /**
     * Draws a 22 px header that toggles expansion and, if expanded, the control for the
     * parameter's kind. Returns the y where the next card starts: a collapsed card advances 26 px,
     * while an expanded one also adds its control height plus 8 px of padding.
     */
    private int drawParameterCard(final NeoForge26DrawContext graphics, final EditorStep step, final CyanKeyActionParameter parameter, final Rect list, int y, final int mouseX, final int mouseY) {
        Rect header = new Rect(list.x() + 6, y, list.w() - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        graphics.fill(header.x(), header.y(), header.x() + header.w(), header.y() + header.h(), header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        this.drawBorder(graphics, header.x(), header.y(), header.w(), header.h(), 0xAA111111);
        graphics.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x() + 6, header.y() + 7, 0xFFFFFFFF);
        // The header is only clickable while it overlaps the visible list area.
        if (header.y() + header.h() >= list.y() && header.y() <= list.y() + list.h()) {
            // Toggling rebuilds the screen through init() instead of committing the draft, and
            // pushes no undo entry, so expanding a card is not recorded as an undoable change.
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                this.init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }

        int contentX = list.x() + 12;
        int contentW = list.w() - 24;
        // Slot reference mode is handled before the switch. Its buttons map indexes 0, 1 and 2
        // straight to step.slotReferenceMode in the order of modeKeys, so reordering the keys
        // changes what the stored number means.
        if (parameter.kind() == CyanKeyActionParameterKind.SLOT_REFERENCE_MODE) {
            String[] modeKeys = {
                "screen.cyankeys.parameter.slot_ref.item",
                "screen.cyankeys.parameter.slot_ref.slot",
                "screen.cyankeys.parameter.slot_ref.hotbar"
            };
            // Three buttons share the width minus two 2 px gaps: contentW 200 gives btnW 65 at
            // offsets 0, 67 and 134, ending at 199.
            int btnW = (contentW - 4) / 3;
            for (int i = 0; i < 3; i++) {
                Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                // Copied into an effectively final local so each lambda captures its own index.
                int finalI = i;
                drawButtonLeft(graphics, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                this.addVisibleButton(btn, list, () -> {
                    pushUndo();
                    step.slotReferenceMode = finalI;
                    commitDraft(selectedDraft());
                });
            }
            y += 24;
        } else switch (parameter.kind()) {
            case SWAP_ITEMS -> y = this.drawSwapItemsToggle(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case SLOT_SELECTION_MODE -> y = this.drawTransferSlotSelectionModeControls(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case ITEM_FILTER -> y = this.drawItemFilterParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case CONTAINER_TYPE -> y = this.drawContainerChoices(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case SOURCE_SLOT -> y = this.drawSourceSlotPicker(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case TARGET_SLOT -> y = this.drawTargetSlotPicker(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case HOTBAR_SLOT -> y = this.drawHotbarParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case PLAYER_OPTIONS -> y = this.drawPlayerOptionsParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case PLAYER_ANIMATION_MODE -> y = this.drawPlayerAnimationModeParameter(
                graphics,
                step,
                contentX,
                y,
                contentW,
                list,
                mouseX,
                mouseY
            );
            case DELAY_TICKS -> y = this.drawDelayControls(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case COMMAND_TEXT, CHAT_TEXT -> y = this.drawTextParameter(graphics, step, parameter, contentX, y, contentW, list);
            // Kinds without a control here show only the header and the 8 px padding when
            // expanded.
            default -> {
            }
        }
        return y + 8;
    }

    /**
     * Draws side-by-side "from" and "to" lists of the catalog's container types with one shared
     * scroll. Custom grid controls are appended when either chosen container is configurable. Each
     * list shows 6 rows of 21 px, making the area 126 px tall. Returns 4 px below the lists, or
     * below the grid controls.
     */
    private int drawContainerChoices(final NeoForge26DrawContext graphics, final EditorStep step, int x, int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int visibleCount = 6;
        int rowGap = 1;
        int itemH = 20 + rowGap;
        int listH = visibleCount * itemH;
        // Scrolling moves by whole rows: 10 container types give a maximum offset of 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);

        int gap = 6;
        // Each column gets half the width after a 6 px gap, and at least 36 px. Example:
        // panelWidth 200 gives a 97 px source column, with the target column starting 103 px in
        // and also 97 px wide.
        int column = Math.max(36, (panelWidth - gap) / 2);
        int toX = x + column + gap;
        graphics.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        graphics.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, panelWidth, listH);
        // Rows take clicks only where the list shows within the passed clip.
        int rowLeft = Math.max(x, clip.x), rowTop = Math.max(listY, clip.y);
        Rect rowClip = new Rect(rowLeft, rowTop, Math.min(x + panelWidth, clip.x + clip.w) - rowLeft, Math.min(listY + listH, clip.y + clip.h) - rowTop);
        this.containerListBounds = listClip;
        this.drawContainerChoiceColumn(graphics, step, x, listY, column, listH, rowClip, SlotTarget.SOURCE, mouseX, mouseY);
        this.drawContainerChoiceColumn(graphics, step, toX, listY, panelWidth - column - gap, listH, rowClip, SlotTarget.TARGET, mouseX, mouseY);
        // The scrollbar track and thumb sit in the rightmost 3 px of the panel, on top of the
        // target column.
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // Thumb height is proportional to the visible share, with a minimum of 12 px. With 10
            // types the track is 122 px and the thumb 73 px; at offset 2 of 4 the thumb starts
            // (122 - 73) * 2 / 4 = 24 px down the track.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            graphics.fill(x + panelWidth - 5, listY + 2, x + panelWidth - 2, listY + listH - 2, 0x44FFFFFF);
            graphics.fill(x + panelWidth - 5, thumbY, x + panelWidth - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        // The grid controls use the outer clip and are placed below the lists when either the
        // source or the target selection is configurable.
        if (this.selectedContainer(step, SlotTarget.SOURCE).configurable()
            || this.selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = this.drawCustomGridControls(graphics, step, x, y, panelWidth, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Draws up to six rows starting at the shared containerScroll, stopping early when fewer types
     * remain. Rows are inset 1 px and are 20 px tall, which leaves the 1 px row gap.
     */
    private void drawContainerChoiceColumn(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final int x,
        final int y,
        final int panelWidth,
        final int panelHeight,
        final Rect clip,
        final SlotTarget target,
        final int mouseX,
        final int mouseY
    ) {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int rowGap = 1;
        int itemH = 20 + rowGap;
        int visibleCount = 6;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        this.drawBorder(graphics, x, y, panelWidth, panelHeight, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); i++) {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, panelWidth - 2, itemH - rowGap);
            // A row is highlighted when the stored index for this side equals the absolute catalog
            // index, not the visible row number.
            boolean selected = step.containerIndex(target) == index;
            this.drawButtonLeft(graphics, rowRect, this.containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            this.addVisibleButton(rowRect, clip, () -> {
                this.pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the index change and before the commit, so any
                // adjustment it makes lands in the same undoable edit.
                this.clampTargetSlot(step);
                this.commitDraft(this.selectedDraft());
            });
        }
    }

    /**
     * Labels the source scope and draws the matching slot layout 12 px below the label. Appends
     * per-side selection mode buttons unless the action also has a SLOT_SELECTION_MODE parameter,
     * whose own card is drawn by the switch in drawParameterCard. Returns the y below the last
     * control.
     */
    private int drawSourceSlotPicker(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        graphics.drawTextWithShadow(this.font, this.slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = this.drawScopedSlotLayout(graphics, step, scope, x, y + 12, panelWidth, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return this.drawSlotSelectionModeControls(graphics, step, SlotTarget.SOURCE, x, bottom + 4, panelWidth, clip, mouseX, mouseY);
    }

    /**
     * Mirror of drawSourceSlotPicker for the target side, using targetScope and SlotTarget.TARGET.
     */
    private int drawTargetSlotPicker(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        CyanInventoryScope scope = targetScope(step);
        graphics.drawTextWithShadow(this.font, this.slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = this.drawScopedSlotLayout(graphics, step, scope, x, y + 12, panelWidth, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return this.drawSlotSelectionModeControls(graphics, step, SlotTarget.TARGET, x, bottom + 4, panelWidth, clip, mouseX, mouseY);
    }

    /**
     * Draws nine buttons labelled 1 to 9 for hotbar slots 0 to 8. Button width is (panelWidth -
     * 16) / 9 clamped to 18..28, so panelWidth 200 gives 20 px buttons in a 196 px row. Returns 24
     * px below y.
     */
    private int drawHotbarParameter(final NeoForge26DrawContext graphics, final EditorStep step, int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 2;
        int buttonW = Math.max(18, Math.min(28, (panelWidth - gap * 8) / 9));

        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            this.drawButton(graphics, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            this.addVisibleButton(button, clip, () -> {
                this.pushUndo();
                // A click replaces the step's hotbar slots with a one-element list and mode ANY.
                // The highlight, however, reads step.hotbarSlot.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                this.commitDraft(this.selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Lays out a clickable player figure on a five-column grid. The hat spans columns 1-2 on top.
     * The middle row holds the left sleeve, the jacket across columns 1-2, and the right sleeve.
     * The cape sits in column 4 and spans the middle and leg rows. The pants are in columns 1 and
     * 2, and the main hand buttons run across columns 0-3 below.
     */
    private int drawPlayerOptionsParameter(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 4;
        // Worked example: panelWidth 200 gives partW 36, a total width of 196 and a 2 px centring
        // offset. Rows then start at y, y + 28 and y + 76, the hand buttons at y + 114, and the
        // method returns y + 138.
        int partW = clamp((panelWidth - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (panelWidth - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        int handY = legsY + legH + gap;

        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        int handAreaW = partW * 4 + gap * 3;
        // With partW 36 the hand area is 156 px and each hand button is 76 px, separated by one
        // gap.
        int handButtonW = (handAreaW - gap) / 2;
        this.drawMainHandButton(graphics, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        this.drawMainHandButton(graphics, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * Only the cape passes a label. A null label draws an empty shell, so the button's position
     * and shape alone identify the part.
     */
    private void drawPlayerPartButton(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final Rect button,
        final Component label,
        final boolean active,
        final int mouseX,
        final int mouseY,
        final Runnable toggle
    ) {
        if (label == null) {
            this.drawButtonShell(graphics, button, active, false, mouseX, mouseY);
        } else {
            this.drawButtonLeft(graphics, button, label, active, false, mouseX, mouseY);
        }
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            toggle.run();
            this.commitDraft(this.selectedDraft());
        });
    }

    /**
     * A full-width labelled toggle using the same undo, toggle and commit sequence. Returns y
     * below the button plus a 4 px gap, so calls can be stacked.
     */
    private int drawPlayerOptionToggle(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final int x,
        final int y,
        final int panelWidth,
        final int buttonHeight,
        final Component label,
        final boolean active,
        final int mouseX,
        final int mouseY,
        final Runnable toggle
    ) {
        Rect button = new Rect(x, y, panelWidth, buttonHeight);
        this.drawButtonLeft(graphics, button, label, active, false, mouseX, mouseY);
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            toggle.run();
            this.commitDraft(this.selectedDraft());
        });
        return y + buttonHeight + 4;
    }

    /**
     * Two equal buttons, each at least 52 px, with a 4 px gap. Below a panelWidth of 108 the
     * minimum wins and the pair is wider than panelWidth. Returns 22 px below y.
     */
    private int drawMainHandChoice(final NeoForge26DrawContext graphics, final EditorStep step, final Rect clip, final int x, final int y, final int panelWidth, final int mouseX, final int mouseY) {
        int buttonW = Math.max(52, (panelWidth - 4) / 2);
        this.drawMainHandButton(graphics, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        this.drawMainHandButton(graphics, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * Highlighted when step.mainHand equals this hand, and a click sets it to this hand, so the
     * LEFT and RIGHT buttons act as a pair where exactly one value is stored.
     */
    private void drawMainHandButton(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final Rect button,
        final CyanPlayerMainHand hand,
        final Component label,
        final int mouseX,
        final int mouseY
    ) {
        this.drawButtonLeft(graphics, button, label, step.mainHand == hand, false, mouseX, mouseY);
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            step.mainHand = hand;
            this.commitDraft(this.selectedDraft());
        });
    }

    /**
     * Paints a fixed-size figure spanning about 56 px wide and from 2 px above y to 84 px below
     * it. Filled body parts come first, then an outline per skin layer in one colour when enabled
     * and another when not, then a frame on the main hand side. Offsets are absolute and do not
     * scale.
     */
    private void drawPlayerOptionsPreview(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y) {
        graphics.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        graphics.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        graphics.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        graphics.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        graphics.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        graphics.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(graphics, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(graphics, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(graphics, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(graphics, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(graphics, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(graphics, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(graphics, x + 48, y + 24, 8, 42, step.skinCape);
        // LEFT frames the arm drawn at x + 4; every other value frames the one at x + 38.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(graphics, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(final NeoForge26DrawContext graphics, final int x, final int y, final int w, final int h, final boolean enabled) {
        this.drawBorder(graphics, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final CyanInventoryScope scope,
        final int x,
        final int y,
        final int panelWidth,
        final Rect clip,
        final int mouseX,
        final int mouseY,
        final SlotTarget target
    ) {
        // Only CONTAINER scope uses the container layout; every other scope falls back to the
        // player inventory layout.
        return scope == CyanInventoryScope.CONTAINER
            ? this.drawContainerLayout(graphics, step, x, y, panelWidth, clip, mouseX, mouseY, target)
            : this.drawPlayerInventoryLayout(graphics, step, x, y, panelWidth, clip, mouseX, mouseY, target);
    }

    /**
     * Draws three buttons choosing ANY, ALL or NONE for the given side, each at least 24 px wide
     * and 16 px tall with 2 px gaps. Keys and modes are paired by index, so both arrays must keep
     * the same order. Returns 20 px below y.
     */
    private int drawSlotSelectionModeControls(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final SlotTarget target,
        final int x,
        final int y,
        final int panelWidth,
        final Rect clip,
        final int mouseX,
        final int mouseY
    ) {
        String[] keys = {
            "screen.cyankeys.parameter.slot_selection.any",
            "screen.cyankeys.parameter.slot_selection.all",
            "screen.cyankeys.parameter.slot_selection.none"
        };
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        int btnW = Math.max(24, (panelWidth - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            this.drawButtonLeft(graphics, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            this.addVisibleButton(btn, clip, () -> {
                this.pushUndo();
                step.slotMode(target, mode);
                this.commitDraft(this.selectedDraft());
            });
        }
        return y + 20;
    }

/*
 * Draws the key-binding editor's container previews and small parameter controls. Each layout
 * method draws its vanilla-style background at the screen position, places clickable slots by
 * texture-space coordinates, and returns the y just below what it drew, so callers can stack
 * sections down a column. Every control handler calls pushUndo, then changes the EditorStep, then
 * calls commitDraft(selectedDraft()), so each click is one undoable edit of the selected draft.
 * drawContainerLayout chooses a layout from the container type that selectedContainer returns for
 * the given SlotTarget.
 */
    /**
     * A slot number paired with its pixel position, as produced by gridPlacements.
     */
    /**
     * Slot index plus its top-left position in unscaled texture pixels.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    private int drawSwapItemsToggle(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The toggle is 108 wide but never wider than the column; the 20-pixel height plus a
        // 6-pixel gap gives the y+26 that is returned.
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        drawButton(context, toggle, Component.translatable(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> {
            // The undo snapshot is taken before the flip, so undo brings back the earlier value.
            pushUndo();
            step.swapItems = !step.swapItems;
            commitDraft(selectedDraft());
        });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        // Splits the column into two halves with a 6-pixel gap, each at least 36 wide: columnW 100
        // gives column (100-6)/2=47, toX=x+53 and a 47-wide right half. When the column is narrow,
        // the minimum can leave the right half small: columnW 50 gives 36 and 50-36-6=8.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // The two halves can end at different heights, so the lower bottom is returned to keep the
        // next section clear of both.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // Shows the current size, then two -/+ rows for columns and rows, each held to 1..12 by
        // clamp.
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, -1);
        int buttonY = y + 14;
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
            step.customColumns = clamp(step.customColumns - 1, 1, 12);
            // Only the shrinking buttons call clampTargetSlot: fewer columns or rows can leave the
            // chosen slot outside the grid, while growing keeps every existing index valid.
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
        // The second button row is 16 tall plus a 6-pixel gap, so the next section starts at
        // rowY+22.
        return rowY + 22;
    }

    private int drawPlayerInventoryLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // All positions are in the 176x166 texture's pixels and are multiplied by scale, so the
        // preview keeps the vanilla proportions at any column width.
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, INVENTORY_TEXTURE, x, y, drawW, drawH, 176, 166);
        // Hotbar slots 0-8 sit on the bottom row at texture y 142.
        for (int slot = 0; slot < 9; slot++) {
            drawVanillaSlot(context, step, x, y, 8 + slot * 18, 142, slot, target, mouseX, mouseY, clip, scale);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory slots 9-35 run row by row: row 1, column 2 is slot 9+9+2=20 at
                // texture (44,102).
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 84 + row * 18, 9 + row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        for (int armor = 0; armor < 4; armor++) {
            // Armor slots 36-39 go down the left edge, then offhand 40, the 2x2 crafting grid
            // 41-44 and its result 45.
            drawVanillaSlot(context, step, x, y, 8, 8 + armor * 18, 36 + armor, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 77, 62, 40, target, mouseX, mouseY, clip, scale);
        for (int craft = 0; craft < 4; craft++) {
            drawVanillaSlot(context, step, x, y, 98 + (craft % 2) * 18, 18 + (craft / 2) * 18, 41 + craft, target, mouseX, mouseY, clip, scale);
        }
        drawVanillaSlot(context, step, x, y, 154, 28, 45, target, mouseX, mouseY, clip, scale);
        // The player model is drawn only when a client player exists, so the preview still draws
        // with no world loaded.
        if (minecraft != null && minecraft.player != null) {
            // The entity box runs from (26,8) to (75,78) in texture pixels with a size of 30, each
            // scaled like the slots so the model follows the mouse inside the scaled background.
            InventoryScreen.extractEntityInInventoryFollowsMouse(context.extractor(), x + Math.round(26 * scale), y + Math.round(8 * scale), x + Math.round(75 * scale), y + Math.round(78 * scale), Math.round(30 * scale), 0.0625f, mouseX, mouseY, minecraft.player);
        }
        return y + drawH;
    }

    private int drawContainerLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        CyanTargetContainerType container = selectedContainer(step, target);
        // A switch expression over the layout kind with no default, so a new layout kind will not
        // compile until it is given a case here.
        return switch (container.layoutKind()) {
            case PLAYER_INVENTORY -> drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case GENERIC_9_WIDE -> drawGeneric9WideLayout(context, step, x, y, columnW, clip, mouseX, mouseY, container.rows(), target);
            // Fixed-slot containers pass their texture size and slot positions in texture pixels;
            // the beacon (230 wide) and merchant (276 wide) pass their own widths so their scale
            // is worked out against them.
            case HOPPER -> drawTexturedSlotLayout(context, step, HOPPER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 133, List.of(
                    new SlotPlacement(0, 44, 20), new SlotPlacement(1, 62, 20), new SlotPlacement(2, 80, 20), new SlotPlacement(3, 98, 20), new SlotPlacement(4, 116, 20)
            ), target);
            case DISPENSER -> drawTexturedSlotLayout(context, step, DISPENSER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, gridPlacements(3, 3, 62, 17), target);
            case FURNACE -> drawTexturedSlotLayout(context, step, FURNACE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 17), new SlotPlacement(1, 56, 53), new SlotPlacement(2, 116, 35)
            ), target);
            // A single-slot container reuses the configurable grid at a fixed 1x1 and ignores the
            // step's custom size.
            case SINGLE_SLOT -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, 1, 1, target);
            case CONFIGURABLE_GRID -> drawConfigurableGridLayout(context, step, x, y, columnW, clip, mouseX, mouseY, step.customColumns, step.customRows, target);
            case CRAFTING_TABLE -> drawTexturedSlotLayout(context, step, CRAFTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, craftingTablePlacements(), target);
            case LOOM -> drawTexturedSlotLayout(context, step, LOOM_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 13, 26), new SlotPlacement(1, 33, 26), new SlotPlacement(2, 23, 45), new SlotPlacement(3, 143, 57)
            ), target);
            case CARTOGRAPHY_TABLE -> drawTexturedSlotLayout(context, step, CARTOGRAPHY_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 15), new SlotPlacement(1, 15, 52), new SlotPlacement(2, 145, 39)
            ), target);
            case SMITHING_TABLE -> drawTexturedSlotLayout(context, step, SMITHING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 8, 48), new SlotPlacement(1, 26, 48), new SlotPlacement(2, 44, 48), new SlotPlacement(3, 98, 48)
            ), target);
            case STONECUTTER -> drawTexturedSlotLayout(context, step, STONECUTTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 20, 33), new SlotPlacement(1, 143, 33)
            ), target);
            case GRINDSTONE -> drawTexturedSlotLayout(context, step, GRINDSTONE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 49, 19), new SlotPlacement(1, 49, 40), new SlotPlacement(2, 129, 34)
            ), target);
            case ENCHANTING_TABLE -> drawTexturedSlotLayout(context, step, ENCHANTING_TABLE_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 15, 47), new SlotPlacement(1, 35, 47)
            ), target);
            case ANVIL -> drawAnvilLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
            case BEACON -> drawTexturedSlotLayout(context, step, BEACON_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 230, 219, List.of(new SlotPlacement(0, 136, 110)), target);
            case BREWING_STAND -> drawTexturedSlotLayout(context, step, BREWING_STAND_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, List.of(
                    new SlotPlacement(0, 56, 51), new SlotPlacement(1, 79, 58), new SlotPlacement(2, 102, 51), new SlotPlacement(3, 79, 17), new SlotPlacement(4, 17, 17)
            ), target);
            case MERCHANT -> drawTexturedSlotLayout(context, step, MERCHANT_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 276, 166, List.of(
                    new SlotPlacement(0, 136, 37), new SlotPlacement(1, 162, 37), new SlotPlacement(2, 220, 37)
            ), target);
            case CRAFTER -> drawTexturedSlotLayout(context, step, CRAFTER_TEXTURE, x, y, columnW, clip, mouseX, mouseY, 176, 166, crafterPlacements(), target);
        };
    }

    private static List<SlotPlacement> crafterPlacements() {
        // Slot 0 is the output at (116,35); slots 1-9 fill the 3x3 grid row by row from (26,17),
        // so row 2, column 1 is slot 8 at (44,53).
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 26 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private static List<SlotPlacement> craftingTablePlacements() {
        // Same order as the crafter, with the output at (124,35) and the grid starting at x 30.
        List<SlotPlacement> slots = new ArrayList<>();
        slots.add(new SlotPlacement(0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                slots.add(new SlotPlacement(1 + row * 3 + col, 30 + col * 18, 17 + row * 18));
            }
        }
        return slots;
    }

    private int drawGeneric9WideLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int rows, SlotTarget target) {
        // The 54-slot texture is drawn in two parts: a top strip sized to the row count and the
        // player-inventory strip taken from v=126. Three rows give a top of 17+54=71 pixels, and
        // six rows give 125, which ends just above v=126.
        int topHeight = 17 + rows * 18;
        int bottomHeight = 96;
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int topDrawH = Math.round(topHeight * scale);
        int bottomDrawH = Math.round(bottomHeight * scale);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y, 0, 0, drawW, topDrawH, 176, topHeight, 256, 256);
        // The bottom strip is placed right under the scaled top strip, so the two parts join with
        // no gap at any scale.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, GENERIC_54_TEXTURE, x, y + topDrawH, 0, 126, drawW, bottomDrawH, 176, bottomHeight, 256, 256);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                // Container slots start at texture (8,18) and count across each row of 9, so row
                // 2, column 0 is slot 18.
                drawVanillaSlot(context, step, x, y, 8 + column * 18, 18 + row * 18, row * 9 + column, target, mouseX, mouseY, clip, scale);
            }
        }
        // The returned bottom adds the two scaled heights, which rounded separately can differ by
        // a pixel from one rounding of the whole.
        return y + topDrawH + bottomDrawH;
    }

    private int drawAnvilLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        float scale = vanillaScale(columnW, 176);
        int drawW = Math.round(176 * scale);
        int drawH = Math.round(166 * scale);
        drawVanillaTexture(context, ANVIL_TEXTURE, x, y, drawW, drawH, 176, 166);
        drawVanillaSlot(context, step, x, y, 27, 47, 0, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 76, 47, 1, target, mouseX, mouseY, clip, scale);
        drawVanillaSlot(context, step, x, y, 134, 47, 2, target, mouseX, mouseY, clip, scale);
        // The name field's box is (62,20) at 110x12 in texture pixels, scaled like the slots.
        int fieldX = x + Math.round(62 * scale);
        int fieldY = y + Math.round(20 * scale);
        int fieldW = Math.round(110 * scale);
        int fieldH = Math.round(12 * scale);
        // A one-pixel darker border is filled first, then the inner field over it.
        context.fill(fieldX - 1, fieldY - 1, fieldX + fieldW + 1, fieldY + fieldH + 1, 0xFF373737);
        context.fill(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, 0xFF141414);
        // The field text depends only on anvilEggUnlocked.
        String eggText = anvilEggUnlocked ? "ExampleUser" : "examplestudio";
        // Centers the text vertically; if the font is taller than the field, the max keeps the
        // text at the field top instead of above it.
        int textDrawY = fieldY + Math.max(0, (fieldH - font.lineHeight) / 2);
        context.drawText(font, Component.literal(eggText), fieldX + 3, textDrawY, 0xFFFFFFFF, false);
        // The stored rect includes the one-pixel border, so the whole drawn box counts.
        anvilEggRect = new Rect(fieldX - 1, fieldY - 1, fieldW + 2, fieldH + 2);
        // While the name field is held, a breaking overlay fills up over one second.
        if (anvilEggHoldStart >= 0L) {
            // Hold time is turned into a 0..1 fraction and capped: held for 250 ms gives 0.25, and
            // anything past 1000 ms stays at 1.0.
            double progress = Math.min(1.0, (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0);
            drawTiledBreakingOverlay(context, anvilEggRect, progress);
        }
        return y + drawH;
    }

    private int drawTexturedSlotLayout(NeoForge26DrawContext context, EditorStep step, Identifier texture, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int textureW, int textureH, List<SlotPlacement> slots, SlotTarget target) {
        // The scale comes from the texture's own width, so wider backgrounds shrink more to fit
        // the same column.
        float scale = vanillaScale(columnW, textureW);
        int drawW = Math.round(textureW * scale);
        int drawH = Math.round(textureH * scale);
        drawVanillaTexture(context, texture, x, y, drawW, drawH, textureW, textureH);
        for (SlotPlacement slot : slots) {
            // Slot coordinates stay in texture pixels; the origin and scale are passed along so
            // drawVanillaSlot places each slot on the scaled background.
            drawVanillaSlot(context, step, x, y, slot.x, slot.y, slot.slot, target, mouseX, mouseY, clip, scale);
        }
        return y + drawH;
    }

    private int drawConfigurableGridLayout(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, int columns, int rows, SlotTarget target) {
        // Each cell is 18 pixels, with 4 pixels of padding on every side: a 3x2 grid is 54x36
        // inside a 62x44 panel, so this returns y+44.
        int gridW = columns * 18;
        int gridH = rows * 18;
        context.fill(x, y, x + gridW + 8, y + gridH + 8, 0xAA1A1A1A);
        drawBorder(context, x, y, gridW + 8, gridH + 8, 0xAA333333);
        // The grid starts inside the padding at (x+4, y+4) and is drawn at scale 1.0, since this
        // panel is not a scaled texture.
        drawSlotGrid(context, step, x + 4, y + 4, columns, rows, target, mouseX, mouseY, clip, 1.0f, 0);
        return y + gridH + 8;
    }

/*
 * Draws an interactive keybind editor screen and routes mouse and keyboard input back into the
 * drawn controls. Each draw method paints a widget and records its clickable area in uiButtons,
 * itemHitboxes or slotHitboxes. mouseClicked later tests the click against those lists, which ties
 * every click to the layout last drawn. Edits to a step always run pushUndo, then change the step,
 * then call commitDraft. Scroll offsets are changed by mouseScrolled and clamped again by the draw
 * code. A key-capture mode sends the next click or key press to the selected binding.
 */
    /**
     * Draws the texture from UV origin 0,0 at size drawW by drawH and passes textureW, textureH
     * and two fixed 256 values on to drawTexture.
     */
    private void drawVanillaTexture(NeoForge26DrawContext context, Identifier texture, int x, int y, int drawW,
            int drawH, int textureW, int textureH) {
        context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH,
                256, 256);
    }

    /**
     * Moves the slot one pixel up and left, scales it and adds the base: with slotX 8 and scale 2
     * the cell starts at baseX + 14 and is 36 pixels wide. The size never drops below 8.
     */
    private void drawVanillaSlot(NeoForge26DrawContext context, EditorStep step, int baseX, int baseY, int slotX,
            int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale),
                baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18.0F * scale)), slot, target, mouseX,
                mouseY, clip);
    }

    /**
     * Numbers slots row by row from firstSlot: with 9 columns and firstSlot 9, row 1 column 2 is
     * slot 20. Each cell position is rounded on its own, so rounding error does not build up
     * across a row.
     */
    private void drawSlotGrid(NeoForge26DrawContext context, EditorStep step, int x, int y, int columns, int rows,
            SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int slotSize = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slot = firstSlot + row * columns + column;
                drawSlotHighlight(context, step, x + Math.round(column * 18 * scale), y + Math.round(row * 18 * scale),
                        slotSize, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    /**
     * Paints only hovered or selected slots, and the selected colour wins over the hover colour.
     * The hitbox is added for every slot that meets the clip, painted or not.
     */
    private void drawSlotHighlight(NeoForge26DrawContext context, EditorStep step, int x, int y, int slotSize, int slot,
            SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
        boolean selected = step.slots(target).contains(slot);
        if (hovered || selected) {
            context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : PANEL_HOVER_COLOR);
            drawBorder(context, x, y, slotSize, slotSize, selected ? -1 : BORDER_COLOR);
        }
        Rect rect = new Rect(x, y, slotSize, slotSize);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    /**
     * Puts the search field in an 18-pixel row, then a grid of five 18-pixel rows 26 pixels below
     * it. The function returns the y where the next parameter starts, which is y + 120.
     */
    private int drawItemFilterParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            // The field is hidden whenever containsVertically rejects its row against the clip, so
            // it does not show outside the scrolled parameter area.
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        int gridTop = y + 26;
        int visibleRows = 5;
        int gridBottom = gridTop + visibleRows * 18;
        // At least one column, so a narrow column cannot divide by zero below.
        int columns = Math.max(1, columnW / 18);
        List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
        // Grid content height minus the 90 visible pixels: 100 items in 10 columns make 10 rows,
        // 180 pixels, so the largest scroll is 90. With 40 items it is 0.
        int maxScroll = Math.max(0, (stacks.size() + columns - 1) / columns * 18 - (gridBottom - gridTop));
        // mouseScrolled only keeps itemScroll at 0 or above, so the upper bound is applied here on
        // every draw.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
        // The scissor cuts off rows that are only partly scrolled into view.
        context.enableScissor(x, gridTop, x + columnW, gridBottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridTop + row * 18 - itemScroll;
            // Rows that only partly overlap the grid are still drawn; the scissor trims them.
            if (slotY + 18 >= gridTop && slotY <= gridBottom) {
                ItemStack stack = stacks.get(i);
                // The registry key is used as a string, the same form stored in step.itemIds.
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                boolean selected = step.itemIds.contains(id);
                boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
                // The fill is 17 pixels square, which leaves a 1-pixel gap between cells.
                context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1,
                        selected ? 0xAA6DD6D8 : hovered ? PANEL_HOVER_COLOR : 0xAA202020);
                drawBorder(context, slotX, slotY, 17, 17, selected ? -1 : 0xAA555555);
                context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
                Rect rect = new Rect(slotX, slotY, 18, 18);
                // Only fully visible cells are clickable.
                if (slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip)) {
                    itemHitboxes.add(new ItemHitbox(rect, id));
                }
            }
        }
        context.disableScissor();
        return gridBottom + 4;
    }

    /**
     * Draws the delay label, then "-" and "+" buttons 16 pixels below it; "-" never takes
     * delayTicks under 0. The buttons are registered only where they meet the clip, and the next y
     * is y + 38.
     */
    private int drawDelayControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        context.drawTextWithShadow(font,
                Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, -1);
        addVisibleSmallButton(context, new Rect(x, y + 16, 24, 16), Component.literal("-"), mouseX, mouseY, clip, () -> {
            pushUndo();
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

    /**
     * Draws three mode buttons separated by 2-pixel gaps, each at least 42 wide: columnW 160 gives
     * (156) / 3 = 52. The button whose mode equals step.animationMode is drawn as active.
     */
    private int drawPlayerAnimationModeParameter(NeoForge26DrawContext context, EditorStep step, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            // A separate local for each mode is needed because the lambda cannot capture the
            // changing loop index.
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Puts the description text 14 pixels above an 18-pixel field and returns 24 pixels below the
     * field's top.
     */
    private int drawTextParameter(NeoForge26DrawContext context, EditorStep step, CyanKeyActionParameter parameter,
            int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, MUTED_TEXT_COLOR);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // In capture mode any mouse button becomes the binding, for example button 1 gives
        // "key.mouse.1". init() then runs again so the screen shows the new state.
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }
        if (click.button() == 0) {
            // A click on an item or slot cell is used up even when no step is selected; nothing
            // changes in that case.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        // Holding shift is passed on, so toggleItemId and toggleSlot can treat a
                        // shift-click differently.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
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
            // Copy first: a button action may rebuild the button list.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            // Only the time of the press is kept here; mouseReleased clears it.
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        // Clicks that hit nothing, and every button other than the left one outside capture mode,
        // go to the base Screen.
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (isCapturingKey) {
            // Escape cancels key capture.
            if (keyInput.key() == 256) {
                isCapturingKey = false;
                init();
                return true;
            }
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
            isCapturingKey = false;
            init();
            return true;
        }
        // Ctrl+Z undoes, Ctrl+Y redoes.
        boolean control = (keyInput.modifiers() & 2) != 0;
        // Undo and redo run before the base screen sees the key, so those shortcuts never reach
        // focused widgets.
        if (control && keyInput.key() == 90) {
            undo();
            return true;
        }
        if (control && keyInput.key() == 89) {
            redo();
            return true;
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any released button ends both the delete hold and the anvil hold, so a hold cannot carry
        // over to the next press.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    private boolean isShiftDown() {
        // With no client, shift counts as not pressed; otherwise the window's live key state is
        // read, not the event's modifiers.
        if (minecraft == null) {
            return false;
        }
        // Left or right shift.
        return InputConstants.isKeyDown(minecraft.getWindow(), 340)
                || InputConstants.isKeyDown(minecraft.getWindow(), 344);
    }

    /**
     * Regions are checked in a fixed order: keybind list, item grid, container list, parameter
     * column, trigger column, and the action list last. The event is always consumed. A positive
     * verticalAmount lowers the offset, and one wheel step of 1.0 moves 18 pixels.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftW = leftPanelWidth();
        int leftBottom = contentBottomY();
        if (mouseX >= 10.0 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Scrolls by whole entries and leaves six showing: 10 container types allow offsets 0
            // to 4.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth()
                && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible height is the column height minus 28. With content 300 and a column 228
            // tall, 200 pixels show and the largest offset is 100.
            int maxScroll = Math.max(0,
                    parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        // Only the left, right and top edges are tested here, so everything below sectionTopY in
        // that column scrolls behaviourScroll.
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        // Offsets with only a lower bound here are clamped, if at all, where they are drawn.
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    private void addVisibleSmallButton(NeoForge26DrawContext context, Rect rect, Component label, int mouseX,
            int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Row controls are fixed 12 by 12 squares and are registered without a clip test.
     */
    private void addRowControlButton(NeoForge26DrawContext context, int x, int y, Component label, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge26DrawContext context, int x, int y, Identifier icon, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Buttons scrolled fully outside the clip are drawn but not registered, so they cannot be
     * clicked.
     */
    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * The danger colour replaces the hover colour only while hovered; active changes only the
     * border. Text is centred, and a 16-pixel button puts it at rect.y + 5.
     */
    private void drawButton(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger,
            int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, -1);
    }

    /**
     * Text is left aligned with 6 pixels of padding and cut to rect.w - 12 pixels so it stays
     * inside the button.
     */
    private void drawButtonLeft(NeoForge26DrawContext context, Rect rect, Component label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6,
                rect.y + (rect.h - 8) / 2 + 1, -1);
    }

    private void drawIconButton(NeoForge26DrawContext context, Rect rect, Identifier icon, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
        // The icon is the shorter side minus 2, kept between 8 and 16: a 12 by 12 button gets a
        // 10-pixel icon, centred.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2,
                rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    /**
     * Draws the same background and border as drawButton but no label, so callers can draw their
     * own content on top.
     */
    private void drawButtonShell(NeoForge26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX,
            int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? BORDER_COLOR : 0xAA111111);
    }

    private void drawUnavailableTab(NeoForge26DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, -1);
    }

    private void drawSectionTitle(NeoForge26DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, -1);
    }

    private void drawPanel(NeoForge26DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, PANEL_COLOR);
        drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
    }

    private void drawListFrame(NeoForge26DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, LIST_COLOR);
        drawBorder(context, x, y, panelWidth, panelHeight, 0xAA222222);
    }

    /**
     * Four 1-pixel strips inside the rect; the corner pixels are filled twice.
     */
    private void drawBorder(NeoForge26DrawContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    private void drawBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // The stage is floor(progress × stage count), kept in range: with ten stages, 0.35 picks
        // stage 3 and 1.0 picks the last.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w,
                rect.h, 16, 16, 16, 16);
    }

    // Repeats square breaking-stage tiles across the width of the rect.
    private void drawTiledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        // Tiles are as wide as the rect is high, and the last one is narrower: width 40 and height
        // 16 give tiles of 16, 16 and 8.
        for (int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH) {
            int tileW = Math.min(tileH, rect.x + rect.w - tileX);
            context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F, tileW,
                    tileH, 16, 16, 16, 16);
        }
    }

/*
 * Builds the Minecraft screen for editing keybinds and their macros. Each binding in the mod's
 * settings lazily gets a mutable draft of its steps, and edits are folded back into a new
 * immutable settings value that is handed to the mod and saved through the local settings store.
 * Undoable edits first snapshot the current settings onto a bounded undo stack and clear the redo
 * stack, and structural edits then call init() to rebuild the widgets. Deletions and the
 * anvilEggUnlocked toggle use one-second press-and-hold timers, which only act when
 * updateDeleteHold and updateAnvilEggHold are polled.
 */
/**
 * Keybind and macro editor screen for the NeoForge 26 platform.
 */
    private void drawScaledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Maps progress 0..1 onto a stage index, and the clamp keeps a full 1.0 on the last stage;
        // with ten stages, 0.37 gives floor(3.7) = 3.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is a square the size of the rect's shorter side, centred in the rect; a
        // 40x20 rect gives side 20 and offsetX = x + 10.
        int side = Math.min(rect.w(), rect.h());
        int offsetX = rect.x() + (rect.w() - side) / 2;
        int offsetY = rect.y() + (rect.h() - side) / 2;

        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                BREAKING_STAGES[stage],
                offsetX,
                offsetY,
                0.0f,
                0.0f,
                side,
                side,
                16,
                16,
                16,
                16
        );
    }

    /**
     * Fills a band 32 pixels high from y across the whole screen width, one tile per 32-pixel
     * column; the last tile may extend past the right edge.
     */
    private void renderTiledBar(NeoForge26DrawContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Dark lines mark the first and last rows of the band, and the cyan accent sits one row inside
     * the edge that faces the content: the second-to-last row for the top bar and the second row
     * for the bottom bar.
     */
    private void drawBarOutline(NeoForge26DrawContext context, int y, boolean top) {
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

    /**
     * Rotates the tile by zero to three quarter turns about the centre of its 32x32 cell:
     * translate to the centre, rotate, then translate back so the texture still covers the cell
     * from its local origin. The push and pop keep the rotation from leaking into later draws.
     */
    private void drawOrientedTile(NeoForge26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        matrices.translate(x + 16.0f, y + 16.0f);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0f, -16.0f);
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                CYAN_CONCRETE_POWDER,
                0,
                0,
                0.0f,
                0.0f,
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
     * Hashes the tile's grid cell rather than using randomness, so a given cell keeps the same
     * orientation every frame while neighbouring cells vary; the low two bits of the mixed value
     * select the quarter-turn count 0..3.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        // The multiplications wrap silently under Java int arithmetic, which is part of the
        // mixing.
        int hash = tileX * 0x1f1f1f1f ^ tileY * 0x5f356495 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Starting a hold on a new target replaces any hold already running and restarts the
     * one-second timer.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Performs the delete only once deleteProgress reaches 1.0, taking the undo snapshot just
     * before the change; clearing the hold before init() keeps the next poll from deleting the
     * same index again.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0) {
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
        // The value rises linearly over one second and is capped at 1.0; after a 250 ms hold it
        // returns 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    /**
     * Each completed one-second hold flips anvilEggUnlocked once and then disarms by resetting the
     * start to -1, so holding longer does not flip it back.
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
     * Undoable form; the WithoutUndo variant is for callers that take their own snapshot or, like
     * renaming, deliberately share one.
     */
    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        // Works on a copy because the settings list is replaced as a whole through withBindings;
        // an out-of-range index leaves the settings untouched.
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind", and an unchanged title returns early, so no
     * snapshot is taken for a no-op. Both the binding and its macro get the new title, and the
     * macro keeps its id and actions.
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
     * direction is an offset such as -1 for up or +1 for down. Removing and then inserting at the
     * target moves the item: for [A, B, C], index 0 and direction +1 gives [B, C] and then [B, A,
     * C]. The selection follows the moved binding.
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
     * Takes no snapshot and does not rebuild the screen; updateDeleteHold does both around it. The
     * binding's draft is dropped by id, and the selection is clamped so that removing the only
     * binding leaves it at 0.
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
     * The bounds check comes before pushUndo, so an invalid move records no undo entry. The
     * reordered draft is then written straight back into the selected binding through commitDraft.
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
     * The bounds check runs before pushUndo, so an invalid index records no undo entry.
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
     * Always acts on the currently selected binding's draft. If the selection was on step 2 of 3,
     * deleting leaves 2 steps and the selection at 1; emptying the list makes it -1.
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
     * Returns null when there are no bindings; otherwise it clamps selectedBindingIndex in place
     * as a side effect, so callers can then use the field as a valid index.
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
     * Builds a draft from the binding only the first time an id is seen; after that the stored
     * draft is returned even if the binding has changed since.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * Picks the first free id of the form custom_N, starting at N = size + 1: with two bindings,
     * one of them already named custom_3, it tries custom_3, then settles on custom_4, and the
     * title uses the same number. The new binding has no key yet, a "click" trigger, one repeat
     * and is enabled.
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
        // The snapshot is taken only after the id search and before the list changes, so undo
        // restores the list without the new binding.
        pushUndo();
        nameEditUndoPushed = false;
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Each key assignment takes its own snapshot, unlike renaming, and changes only the key.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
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
     * Maps GLFW key codes to Minecraft-style key names. GLFW letter codes equal the uppercase
     * ASCII values, so 65 ('A') becomes "key.keyboard.a", digit codes become their digit, and any
     * other unlisted code falls back to "key.keyboard." followed by its number.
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
            default -> glfwKey >= 'A' && glfwKey <= 'Z'
                    ? "key.keyboard." + (char) ('a' + (glfwKey - 'A'))
                    : glfwKey >= '0' && glfwKey <= '9'
                    ? "key.keyboard." + (char) ('0' + (glfwKey - '0'))
                    : "key.keyboard." + glfwKey;
        };
    }

    /**
     * Rebuilds the selected binding from the draft, whichever binding the draft came from. Steps
     * whose toMacroAction gives an empty Optional are dropped from the macro, and a trigger index
     * outside the catalog's range keeps the binding's current trigger. No undo snapshot is taken
     * here, so callers must push one first.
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

    /**
     * Must run before each change, because it records the settings as they are now. The oldest
     * entry is discarded once there are more than 64, and the redo history is cleared because a
     * new edit starts a new branch.
     */
    private void pushUndo() {
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    /**
     * The current settings move to the redo stack before the previous snapshot is applied, so redo
     * can return to them.
     */
    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
        nameEditUndoPushed = false;
        actionTextEditUndoPushed = false;
        // Keeps the selection in range for the restored list: selection 4 with three bindings
        // becomes 2, and with no bindings it becomes 0.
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
     * Every change is persisted immediately, so there is no separate save or cancel step for the
     * settings.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Keeps items whose registry id contains the query, ignoring case and surrounding spaces, so
     * "Stone" matches "minecraft:cobblestone". A null or blank query returns every item whose
     * default stack is not empty, in registry order.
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
     * Returns empty for a blank id, an id that fails to parse, an id not in the item registry, or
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
     * Draws an 18x18 slot frame and insets the item by one pixel; an empty Optional leaves the
     * frame blank.
     */
    private void drawMiniItem(NeoForge26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The stored index is clamped into the catalog's range before the lookup.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers are labelled by the step's custom size, for example "9x3"; fixed
     * containers by their translated name.
     */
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

    /**
     * Non-transfer steps always take from the player inventory and act on a container. Transfer
     * steps choose each side's scope from whether that side's container id is "player_inventory".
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
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    /**
     * A configurable container uses the step's custom grid, so 9 columns by 3 rows gives 27 slots;
     * other containers use the catalog's fixed size.
     */
    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        // Player scope always offers 46 slots, indices 0..45, which match the regions named in
        // sourceLocationName.
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Called after a scope, container or size change; it drops selected slots that no longer exist
     * on either side, then sets each single-slot field to the first remaining slot, or -1 if none
     * remain.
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
     * Names the player-inventory region of a slot index, so 37 gives "armor"; any index outside
     * 0..45 falls back to "player".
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
     * Container scope uses the container label. Player scope names a region only when exactly one
     * slot is chosen; no slots or several slots give "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

/*
 * Backs a keybind-macro editor screen in three parts: layout geometry, summary text and draft
 * loading. The geometry places a left binding list beside trigger, steps and parameter columns.
 * The summary text describes each step's parameters, and its wrapped height sizes the step rows.
 * EditorDraft.fromBinding turns a saved binding into editable steps by mapping each action onto an
 * index in the catalog. The layout methods read the Screen's width, height and font, so they give
 * sensible values only once the screen has been sized. Column positions chain from left to right:
 * contentX feeds triggerColumnX, which feeds stepsColumnX, which feeds parameterColumnX.
 */
    /**
     * Joins the labels of the selected source and target containers with " -> ", giving for
     * example "A -> B".
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> " + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * Gives "Any" when the mode is NONE or the list is empty. Hotbar slots are shifted to 1-based,
     * so hotbar [0, 2] with ALL reads "All 1, 3". Source [5] with ANY reads just "5", and source
     * [5, 7] with ANY reads "Any of 5, 7".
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
            // Already handled by the early return; it is listed only so the switch expression
            // covers every constant.
            case NONE -> "Any";
        };
    }

    /**
     * Counts how many of the seven skin-layer flags are set. With cape and hat on and a LEFT main
     * hand this gives "2/7 skin layers, left main hand". Any main hand other than LEFT reads as
     * "right".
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
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Builds a new list so the caller's stored 0-based indexes are left untouched; for example
        // [0, 8] becomes "1, 9".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Comma-separates the values in list order; an empty list yields an empty string.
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

    private float vanillaScale(int columnW, int textureW) {
        // Fits a texture into a column, never enlarging it and never shrinking below 0.55. For a
        // 176-wide texture, a column of 120 gives about 0.68, a column of 200 gives 1 and a column
        // of 80 gives 0.55.
        return Math.min(1F, Math.max(0.55F, columnW / (float) textureW));
    }

    /**
     * Numbers the slots row by row on an 18-pixel pitch. With 9 columns, slot 10 is row 1, column
     * 1, placed at (startX + 18, startY + 18).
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
        return 27;
    }

    /**
     * Sums every row with the same rule stepRowHeight uses, taking the steps column width minus 8
     * as the row width.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are a fixed 39 pixels (27 + 12). The selected row grows to 32 plus its
     * summary height, so a 22-pixel summary gives max(39, 54) = 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Returns one line (11) for actions with no parameters. Otherwise it adds the wrapped height
     * of each visible parameter's summary, and mode and swap parameters add nothing. The result
     * never drops below 11.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        // step.actionIndex must be a valid position in the catalog's action list, or this lookup
        // throws.
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                case ITEM_FILTER -> {
                    // An empty filter is measured as a single blank id, which reads as "Any", so
                    // it still takes one row.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        // Each item row is at least 18 pixels tall, and its text wraps 22 pixels
                        // narrower than the summary.
                        itemHeight += Math.max(18, wrappedTextHeight(
                                Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                                summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.source",
                                slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                                slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.target",
                                slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                                slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.hotbar",
                                slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(
                        Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
            };
        }
        return Math.max(11, height);
    }

    /**
     * Takes off the number box (18), the controls (27) and 18 of spacing. A column of 162 leaves
     * 99, and very narrow columns still get 40.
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
        // Keeps 42 pixels clear at the bottom of the screen.
        return height - 32 - 10;
    }

    /**
     * Widens to fit the tab label plus 36, or the longest binding title plus 73. The result is
     * clamped between 170 and min(340, max(180, width / 3)); at width 900 the cap is 300. The
     * upper bound never drops below 180, so it never falls under the minimum.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, width / 3)));
    }

    private int contentX() {
        // A 10-pixel outer margin, then the left panel, then a 12-pixel gap.
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return width - contentX() - 10;
    }

    /**
     * Sized to fit the header or the widest trigger label. It is capped at a third of the usable
     * content width, but never below 96, because clamp lets the minimum win.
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
        // Splits what remains after the trigger column and 44 pixels of padding. With 500
        // remaining, half is 250, inside [170, 310]. With 300 remaining, half is 150, which rises
        // to 170 because the cap is max(170, 150).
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
        // Takes everything up to 12 pixels before the content's right edge, but at least 120 even
        // if that runs past it.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // The section header sits 62 pixels below the content top, and the parameter list starts
        // 18 pixels under that.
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
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If no prefix fits, the result
     * is "..." alone, which can still be wider than maxWidth. Each step re-measures the string, so
     * long values cost one width call per removed character.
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
     * Lines advance 11 pixels each. The returned y is just below the text, and it moves down at
     * least one line even when the split yields nothing, matching wrappedTextHeight.
     */
    private int drawWrappedText(NeoForge26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Must agree with drawWrappedText: the line count, floored at 1, times 11, so three
        // wrapped lines measure 33. A width of at least 1 is passed so split never gets zero or a
        // negative width.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * If max is below min, min wins, because it is applied last.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses half-open edges, so rectangles that only touch along a side do not count as
     * intersecting.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    private boolean containsVertically(Rect rect, Rect clip) {
        // Checks only that the rect lies wholly within the clip vertically; horizontal overflow is
        // ignored.
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    // Checks for a class without initializing it.
    private static boolean isClassPresent(String className) {
        try {
            // Passing false skips static initialization. Only ClassNotFoundException is turned
            // into false; other loading errors still propagate.
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * A mutable working copy of one binding. An index of -1 means no trigger or no selected step,
     * and repeatCount starts at 1.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        // Builds editor steps from a saved binding; actions without a matching catalog type are skipped.
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // Move actions prefer the "transfer" type and fall back to "transfer_item_slot".
                // Container indexes are catalog positions: 0 for PLAYER scope and 1 for anything
                // else. Each endpoint becomes a single-slot ANY selection.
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
                        // The saved container type id is looked up first. Only when it is missing
                        // or blank does the scope-based 0 or 1 apply, clamped to the catalog's
                        // size.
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
                    // A hand of OFF maps to "swing_off_hand"; any other hand maps to
                    // "swing_main_hand".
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
                // Actions of an unlisted class, or whose id is not in the catalog, are dropped.
                // Step positions can therefore differ from the binding's action positions.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // An unknown trigger id falls back to the first trigger only when at least one step
            // was loaded; otherwise it stays -1.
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
         * Returns null when nothing is selected or the index has fallen out of range, for example
         * after steps shrink, so callers must check.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * A linear search by id that returns the first match, or -1 when absent; indexOfTrigger
         * works the same way.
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
         * A null or blank id skips the search. The fallback is clamped to the range 0 to size - 1.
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
 * Backs a configuration screen for keybind macros. The screen owns one keybind editor catalog,
 * built from the default catalog plus this platform's container types. Each macro step being
 * edited is held as a mutable EditorStep. A step stores indexes into the catalog's action and
 * container lists, ordered slot and item selections, and player option flags; the first entry of
 * each slot list is its primary slot, mirrored into a scalar field. When a step is saved,
 * toMacroAction reads the action id at its index and builds the matching macro action from these
 * fields, or returns empty for ids it does not map.
 */
    // Editor state of one macro step: slot, container, item and player option choices.
    private static final class EditorStep
    {
        /**
         * Index into catalog.actionTypes(); most readers call get without a bounds check, so it
         * must stay inside that list, while isParameterVisible tolerates out-of-range values.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Starts at 1 while the source starts at 0; containerTypeId clamps it into the catalog's
         * container list, so a catalog with one type maps both to index 0.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Scalar copies of the first entry of the matching lists below; targetSlot 8 and
         * hotbarSlot 0 match the lists' initial contents.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * Ordered, duplicate-free slot lists; order matters because primarySlot takes the first
         * entry. Source starts empty, target with slot 8 and hotbar with slot 0.
         */
        private final java.util.List<Integer> sourceSlots = new java.util.ArrayList<>();
        private final java.util.List<Integer> targetSlots = new java.util.ArrayList<>(java.util.List.of(8));
        private final java.util.List<Integer> hotbarSlots = new java.util.ArrayList<>(java.util.List.of(0));
        /**
         * Stored modes; slotMode reports NONE instead of these whenever the matching list is
         * empty.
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
         * Read by isParameterVisible: 0 shows the item filter and 1 shows the source slot picker;
         * it is passed unchanged into transfer and drop actions.
         */
        private int slotReferenceMode = 1;
        private final java.util.List<String> itemIds = new java.util.ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; an absent key counts as expanded.
         */
        private final java.util.Map<String, Boolean> expandedParameters = new java.util.HashMap<>();

        /**
         * All other fields keep their declared defaults, so a new step of any action starts with
         * target slot 8, hotbar slot 0 and every skin part on.
         */
        static EditorStep forAction(int actionIndex)
        {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These predicates read flags from the catalog's action type at actionIndex and throw if
         * the index is out of range.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        /**
         * True if any declared parameter of the step's action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind)
        {
            return catalog.actionTypes().get(actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter)
        {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter)
        {
            // Reads the current state first, so the first toggle of an unseen parameter stores
            // false and collapses it.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection, dropping null, blank and repeated ids while keeping first-seen
         * order; null input leaves the list empty.
         */
        void setItemIds(java.util.List<String> ids)
        {
            itemIds.clear();
            if (ids == null)
            {
                return;
            }
            for (String id : ids)
            {
                if (id != null && !id.isBlank() && !itemIds.contains(id))
                {
                    itemIds.add(id);
                }
            }
        }

        /**
         * An already selected id is removed whatever addToSelection says; otherwise a plain pick
         * replaces the selection and an additive pick appends. Example: from [a, b], a plain
         * toggle of c gives [c], while toggling a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection)
        {
            if (itemIds.remove(itemId))
            {
                return;
            }
            if (!addToSelection)
            {
                itemIds.clear();
            }
            itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target)
        {
            return target == SlotTarget.SOURCE ? sourceContainerIndex : targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index)
        {
            if (target == SlotTarget.SOURCE)
            {
                sourceContainerIndex = index;
            }
            else
            {
                targetContainerIndex = index;
            }
        }

        /**
         * Replaces the source selection with the filtered list; a null mode becomes ANY, and the
         * primary slot becomes the first kept slot, or -1 when none survive.
         */
        void setSourceSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(sourceSlots, slots);
            sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            sourceSlot = primarySlot(sourceSlots, -1);
        }

        void setTargetSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(targetSlots, slots);
            targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            targetSlot = primarySlot(targetSlots, -1);
        }

        void setHotbarSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            // Hotbar falls back to 0 instead of -1, so hotbarSlot stays non-negative when the list
            // is empty.
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * Unlike slotMode(target, mode), a toggle resets the mode to ANY whenever any slot
         * remains, discarding a previously chosen mode, and to NONE when the last slot is removed.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection)
        {
            switch (target)
            {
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
         * Returns the live lists, so callers that mutate them bypass the primary-slot and mode
         * bookkeeping done by the setters.
         */
        java.util.List<Integer> slots(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        CyanSlotSelectionMode slotMode(SlotTarget target)
        {
            return switch (target)
            {
                // Empty lists read as NONE regardless of the stored mode, so a caller never sees
                // another mode with nothing selected.
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Switching to NONE empties the list. Switching to any other mode on an empty list seeds
         * it with the remembered primary slot, or 0 if that is -1. Example: a target cleared
         * earlier has targetSlot -1, so choosing ANY gives targetSlots [0].
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode)
        {
            switch (target)
            {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        sourceSlots.clear();
                        sourceSlot = -1;
                    }
                    else if (sourceSlots.isEmpty())
                    {
                        sourceSlot = sourceSlot >= 0 ? sourceSlot : 0;
                        sourceSlots.add(sourceSlot);
                    }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        targetSlots.clear();
                        targetSlot = -1;
                    }
                    else if (targetSlots.isEmpty())
                    {
                        targetSlot = targetSlot >= 0 ? targetSlot : 0;
                        targetSlots.add(targetSlot);
                    }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        hotbarSlots.clear();
                    }
                    else if (hotbarSlots.isEmpty())
                    {
                        hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    }
                    // Unlike the source and target branches, the hotbar scalar is recomputed from
                    // the list after either change.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * Copies the source list first because setSourceSlots clears sourceSlots before refilling
         * it from the target list. Stored modes are swapped, not the values slotMode would report.
         */
        void swapSourceAndTargetSlots()
        {
            java.util.List<Integer> oldSourceSlots = new java.util.ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the action type id rather than its index; ids with no branch here yield
         * Optional.empty().
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog)
        {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId))
            {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // The transfer's single container id prefers the target side unless the target is
                // the player inventory, where the source is used. Example: source id X with target
                // player_inventory gives X.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // When their lists are empty, the scalar from reference falls back to slot 0 and
                // the to reference falls back to -1; the full lists and modes are passed along as
                // well.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId))
            {
                // Drops always read from the player inventory scope and ignore the source
                // container index.
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0));
                return Optional.of(new CyanDropAction(slotReferenceMode, itemIds, from, sourceSlots, sourceSlotMode));
            }
            if ("run_command".equals(actionId))
            {
                return Optional.of(new CyanRunCommandAction(textValue));
            }
            if ("send_chat".equals(actionId))
            {
                return Optional.of(new CyanSendChatAction(textValue));
            }
            if ("delay_ticks".equals(actionId))
            {
                return Optional.of(new CyanDelayAction(delayTicks));
            }
            if ("player_options".equals(actionId))
            {
                return Optional.of(new CyanPlayerOptionsAction(playerOptions()));
            }
            if ("swing_main_hand".equals(actionId))
            {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId))
            {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId))
            {
                // Uses the scalar hotbarSlot, not the list, so only the first selected hotbar slot
                // is sent.
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // Checked after the fixed ids; an id with no animation mapping gets null and falls
            // through.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null)
            {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId))
            {
                // Both references use the player scope and fall back to slot 0 for an empty list,
                // unlike transfer's -1 target fallback.
                return Optional.of(new CyanMoveStackAction(
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)),
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))
                ));
            }
            return Optional.empty();
        }

        /**
         * Null options load the library defaults; animationMode and the other step fields are left
         * unchanged.
         */
        private void applyPlayerOptions(CyanPlayerOptions options)
        {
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
         * Mirror of applyPlayerOptions; the arguments are positional, so reordering them would
         * swap options.
         */
        private CyanPlayerOptions playerOptions()
        {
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
         * Inverse of animationForActionId. The switch has no default, so adding an animation
         * constant stops this from compiling until a case is added.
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
         * Clamps the stored index into the container list, so an out-of-range index picks the
         * first or last type instead of throwing; an empty list still throws on get.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            // Only the player_inventory id maps to PLAYER scope; every other container type maps
            // to CONTAINER.
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog)
        {
            // Out-of-range indexes and every action other than transfer and drop show all
            // parameters; the switch below only hides controls for those two.
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size())
            {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId))
            {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind)
            {
                case SLOT_REFERENCE_MODE -> true;
                // Drop hides swap, selection mode, direction, container type and target slot,
                // while slot reference mode switches between the item filter (0) and the source
                // slot picker (1).
                case SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                case TRANSFER_DIRECTION_MODE -> isTransfer;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case CONTAINER_TYPE -> isTransfer;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT -> isTransfer;
                default -> true;
            };
        }

        /**
         * Keeps first-seen order and drops nulls, negatives and repeats; for example, [3, -1, 3,
         * 5] becomes [3, 5].
         */
        private static void setSlots(java.util.List<Integer> target, java.util.List<Integer> slots)
        {
            target.clear();
            if (slots == null)
            {
                return;
            }
            for (Integer slot : slots)
            {
                if (slot != null && slot >= 0 && !target.contains(slot))
                {
                    target.add(slot);
                }
            }
        }

        private static void toggleSlot(java.util.List<Integer> slots, int slot, boolean addToSelection)
        {
            // The cast selects remove(Object), so the slot value is removed rather than the
            // element at index slot.
            if (slots.remove((Integer) slot))
            {
                return;
            }
            if (!addToSelection)
            {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first entry wins because the lists keep insertion order.
         */
        private static int primarySlot(java.util.List<Integer> slots, int fallback)
        {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size)
        {
            // Clamps into [0, size-1], with the upper bound floored at 0 so size 0 gives 0.
            // Example: index 7 with size 3 gives 2, and index -2 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }
}
