/*
 * Draws and drives an editor for the mod's macro keybindings: a list of bindings on the left and,
 * for the selected one, columns for its trigger, its action steps and the selected step's
 * parameters. Every render pass clears the button and hitbox lists and rebuilds them while
 * drawing, so clicks can only match rectangles from the latest frame. Edits go to a per-binding
 * EditorDraft and are written back through commitDraft, with pushUndo called before a change so
 * undo and redo can restore it. method_25426 rebuilds the text widgets and is called again after
 * any change of selection, trigger or tab.
 */
package dev.brinonix.cyankeys.platform.quilt;
import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.quiltmc.loader.api.QuiltLoader;

final class CyanKeysQuiltConfigScreen extends class_437 {
    /**
     * Icons for the row controls, all in the "cyankeys" namespace: move up, move down, delete, and
     * the enabled or disabled toggle.
     */
    private static final class_2960 ICON_UP = class_2960.method_60655("cyankeys", "textures/gui/icons/up.png");
    private static final class_2960 ICON_DOWN = class_2960.method_60655("cyankeys", "textures/gui/icons/down.png");
    private static final class_2960 ICON_DELETE = class_2960.method_60655("cyankeys", "textures/gui/icons/cross.png");
    private static final class_2960 ICON_ON = class_2960.method_60655("cyankeys", "textures/gui/icons/on.png");
    private static final class_2960 ICON_OFF = class_2960.method_60655("cyankeys", "textures/gui/icons/off.png");

    /**
     * The tab bar loops over values(), so a new constant gets its own button without further code.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private final CyanKeysMod mod;
    private final class_437 parent;
    /**
     * Built once per screen instance, this supplies the trigger types and parameter kinds that the
     * editor columns read.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * These three lists are cleared at the start of every render and filled again by the draw
     * methods.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Checked once when the screen is built, it decides whether the Voice button appears before
     * the tabs.
     */
    private final boolean speechAvailable = QuiltLoader.isModLoaded("cyanspeech");

    private Tab activeTab = Tab.KEYBINDS;
    /**
     * Index into mod.settings().bindings(), 0 by default; row clicks set it.
     */
    private int selectedBindingIndex;
    /**
     * Scroll offsets in pixels; keybindScroll and behaviourScroll are clamped to their content
     * height while drawing.
     */
    private int keybindScroll;
    private int parameterScroll;
    private int behaviourScroll;

    private int itemScroll;

    private Rect containerListBounds;
    /**
     * Which kind of item a held delete is aimed at; deleteHoldIndex names the row or step and is
     * -1 when nothing is held.
     */
    private enum DeleteTarget { NONE, KEYBIND, STEP }
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;

    private Rect anvilEggRect = null;

    private boolean isCapturingKey = false;
    // Set while text fields are filled programmatically so their listeners ignore the change.
    private boolean suppressTextFieldChanges;
    /**
     * Both flags allow one pushUndo per editing run, and they are reset when another binding row
     * is selected, so the next edit starts a new undo entry.
     */
    private boolean nameEditUndoPushed;
    private boolean actionTextEditUndoPushed;
    private Rect itemGridBounds;
    private class_342 itemSearchField;
    private class_342 nameField;
    private class_342 actionTextField;

    /**
     * contains uses half-open bounds: Rect(10, 5, 20, 10) holds (29, 14) but not (30, 14).
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) { return px >= x && px < x + w && py >= y && py < y + h; }
    }

    private record UiButton(Rect rect, Runnable action) {}

    @Override
    protected void method_25426() {
        method_37067();
        // The fields are nulled before they are rebuilt, so a step without text parameters leaves
        // no stale widget that render would still touch.
        nameField = null;
        itemSearchField = null;
        actionTextField = null;
        CyanMacroBinding binding = selectedBinding();
        EditorDraft draft = selectedDraft();
        if (binding != null) {
            // The width is the smaller of both editor columns plus 10 and the content width less
            // 24 (at least 120). With columns of 100 and 140 and a content width of 300, that is
            // min(250, 276) = 250.
            nameField = new class_342(field_22793, editorNameX(), editorNameY(),
                    Math.min(triggerColumnWidth() + stepsColumnWidth() + 10, Math.max(120, contentWidth() - 24)), 18,
                    tr("screen.cyankeys.keybinds.name"));
            nameField.method_1880(80);
            // The flag wraps the initial fill so the listener does not treat the binding's own
            // title as a rename.
            suppressTextFieldChanges = true;
            nameField.method_1852(binding.title());
            suppressTextFieldChanges = false;
            nameField.method_1863(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                renameSelectedBinding(value);
            });
            method_37063(nameField);
        }
        EditorStep step = draft == null ? null : draft.selectedStep();
        // Item search needs a chosen trigger (triggerIndex >= 0) and a selected step with an
        // ITEM_FILTER parameter.
        if (draft != null && draft.triggerIndex >= 0 && step != null
                && step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER)) {
            itemSearchField = new class_342(field_22793, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18, tr("screen.cyankeys.keybinds.item_search"));
            itemSearchField.method_1852(draft.itemSearch);
            // This listener has no suppression guard; it stores the text in the draft and resets
            // itemScroll, so the filtered grid starts at its top.
            itemSearchField.method_1863(value -> {
                draft.itemSearch = value;
                itemScroll = 0;
            });
            itemSearchField.method_1862(false);
            method_37063(itemSearchField);
        }
        // Unlike item search, the text field is not gated on triggerIndex, only on the step having
        // a command or chat text parameter.
        if (step != null && (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT)
                || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT))) {
            actionTextField = new class_342(field_22793, parameterColumnX() + 8, parameterListTop() + 30,
                    Math.max(80, parameterColumnWidth() - 16), 18, tr("screen.cyankeys.parameter.command_text"));
            actionTextField.method_1880(256);
            suppressTextFieldChanges = true;
            actionTextField.method_1852(step.textValue);
            suppressTextFieldChanges = false;
            actionTextField.method_1863(value -> {
                if (suppressTextFieldChanges) {
                    return;
                }
                // The step is looked up when the event fires rather than captured, so typing edits
                // whichever step is selected at that moment.
                EditorStep selected = selectedDraft() == null ? null : selectedDraft().selectedStep();
                // Events whose value equals the stored text are ignored, so no undo entry or
                // commit happens without a real change.
                if (selected != null && !selected.textValue.equals(value)) {
                    // Only one undo entry per editing session of the text field.
                    if (!actionTextEditUndoPushed) {
                        pushUndo();
                        actionTextEditUndoPushed = true;
                    }
                    // The draft is committed on every keystroke, not when the field loses focus.
                    selected.textValue = value;
                    commitDraft(selectedDraft());
                    return;
                }
            });
            actionTextField.method_1862(false);
            method_37063(actionTextField);
        }
    }

    /**
     * Both close paths hand control back to the parent screen given at construction.
     */
    private void close() { field_22787.method_1507(parent); }
    @Override public void method_25419() { close(); }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        QuiltGuiGraphicsContext context = new QuiltGuiGraphicsContext(graphics);
        // Hold timers advance once per frame, before the hitbox lists are cleared and redrawn.
        updateDeleteHold();
        updateAnvilEggHold();
        uiButtons.clear(); itemHitboxes.clear(); slotHitboxes.clear();
        itemGridBounds = null; containerListBounds = null;
        anvilEggRect = null;

        if (itemSearchField != null) {
            itemSearchField.method_1862(false);
        }
        if (actionTextField != null) {
            actionTextField.method_1862(false);
        }

        // The background is dimmed first, then tiled bars are drawn at the top and bottom, each 32
        // px tall, with a darker fill over them.
        context.fill(0, 0, field_22789, field_22790, 0xA0101010);
        renderTiledBar(context, 0);
        renderTiledBar(context, field_22790 - 32);
        drawBarOutline(context, 0, true);
        drawBarOutline(context, field_22790 - 32, false);
        context.fill(0, 0, field_22789, 32, 0x66000000);
        context.fill(0, field_22790 - 32, field_22789, field_22790, 0x66000000);

        // The left panel always starts 10 px from the edge; the other values come from the layout
        // helpers so the text fields and the drawing agree.
        int leftX = 10, topY = contentTopY(), bottomY = contentBottomY();
        int leftW = leftPanelWidth(), contentX = contentX(), contentW = contentWidth();

        drawTabs(context, mouseX, mouseY); drawBottomButtons(context, mouseX, mouseY);
        drawPanel(context, leftX, topY, leftW, bottomY - topY);
        drawPanel(context, contentX, topY, contentW, bottomY - topY);
        context.drawCenteredTextWithShadow(field_22793, field_22785, field_22789 / 2, 13, 0xFFFFFFFF);

        if (activeTab == Tab.KEYBINDS) {
            drawKeybindList(context, leftX, topY, leftW, bottomY, mouseX, mouseY);
            drawKeybindEditor(context, contentX, topY, contentW, bottomY, mouseX, mouseY);
        } else {
            drawUnavailableTab(context, contentX, topY);
        }
        // The superclass draw runs after all custom painting, so anything it draws appears above
        // the panels.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private void drawBottomButtons(QuiltGuiGraphicsContext context, int mouseX, int mouseY) {
        // Done sits 10 px from the left; the enabled toggle is 108 wide and starts 118 from the
        // right, which leaves the same 10 px margin.
        Rect done = new Rect(10, field_22790 - 27, 92, 20);
        Rect enabled = new Rect(field_22789 - 118, field_22790 - 27, 108, 20);
        drawButton(context, done, tr("gui.done"), false, false, mouseX, mouseY);
        drawButton(context, enabled, enabledText(), mod.settings().enabled(), false, mouseX, mouseY);
        uiButtons.add(new UiButton(done, this::close));
        // pushUndo runs before the toggle, so undo brings back the previous enabled flag.
        uiButtons.add(new UiButton(enabled, () -> { pushUndo(); setSettings(mod.settings().withEnabled(!mod.settings().enabled())); }));
    }

    private void drawTabs(QuiltGuiGraphicsContext context, int mouseX, int mouseY) {
        int x = 10;
        // The Voice button is at least 92 px wide, or its text width plus 22, and moves the tabs
        // right by that width plus 8.
        if (speechAvailable) {
            int voiceWidth = Math.max(92, field_22793.method_1727("Voice") + 22);
            Rect voice = new Rect(x, 8, voiceWidth, 20);
            drawButton(context, voice, class_2561.method_43470("Voice"), false, false, mouseX, mouseY);
            uiButtons.add(new UiButton(voice, this::openSpeech));
            x += voiceWidth + 8;
        }
        for (Tab tab : Tab.values()) {
            // Tabs use the same sizing; a label 50 px wide gives max(92, 72) = 92.
            int tabWidth = Math.max(92, field_22793.method_27525(tr(tab.translationKey)) + 22);
            drawButton(context, new Rect(x, 8, tabWidth, 20), tr(tab.translationKey), tab == activeTab, false, mouseX, mouseY);
            Tab selected = tab;
            // The loop variable is copied for the lambda; switching tab also rebuilds the text
            // widgets for the new view.
            uiButtons.add(new UiButton(new Rect(x, 8, tabWidth, 20), () -> { activeTab = selected; method_25426(); }));
            x += tabWidth + 8;
        }
        // Undo starts 154 from the right and redo 80, each 68 wide, leaving a 6 px gap and a 12 px
        // right margin.
        Rect undo = new Rect(field_22789 - 154, 8, 68, 20);
        Rect redo = new Rect(field_22789 - 80, 8, 68, 20);
        drawButton(context, undo, tr("screen.cyankeys.edit.undo"), false, false, mouseX, mouseY);
        drawButton(context, redo, tr("screen.cyankeys.edit.redo"), false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(undo, this::undo)); uiButtons.add(new UiButton(redo, this::redo));
    }

    private void openSpeech() {
        try {
            // The speech screen is found by reflection, so this class links without that mod; the
            // static create method gets a config screen and this screen as its parent.
            Class<?> screensClass = Class.forName("dev.brinonix.cyanspeech.platform.quilt.CyanSpeechQuiltScreens");
            Method createMethod = screensClass.getDeclaredMethod("create", CyanScreen.class, class_437.class);
            createMethod.setAccessible(true);
            field_22787.method_1507((class_437) createMethod.invoke(null, new CyanConfigScreen("cyanspeech"), this));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            sendActionBarMessage("\u00a7ecyanspeech settings are not available in this client");
        }
    }

    private void sendActionBarMessage(String message) {
        // Without a client or a player the message is dropped without notice.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470(message), true);
        }
    }

    private void drawKeybindList(QuiltGuiGraphicsContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(field_22793, tr("screen.cyankeys.tab.keybinds"), x + 10, y + 10, 0xFFFFFFFF);
        // The list stops 32 px above the bottom so the New button at bottomY - 24 stays outside
        // the scrolled area.
        int listTop = y + 28, listBottom = bottomY - 32;
        int rowH = rowControlStackHeight() + 4;
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        // For 10 bindings with rowH 30 the content is 300 px; with a 200 px area the scroll limit
        // is 100.
        int maxScroll = Math.max(0, (bindings.size() * rowH) - (listBottom - listTop));
        keybindScroll = clamp(keybindScroll, 0, maxScroll);

        context.enableScissor(x + 4, listTop, x + panelW - 4, listBottom);
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = listTop + (i * rowH) - keybindScroll;
            // Rows wholly outside the list area are skipped, which also keeps their buttons out of
            // uiButtons.
            if (rowY + rowH < listTop || rowY > listBottom) {
                continue;
            }
            drawKeybindRow(context, bindings.get(i), i, x + 8, rowY, panelW - 16, mouseX, mouseY);
        }
        context.disableScissor();

        Rect create = new Rect(x + 8, bottomY - 24, panelW - 16, 18);
        drawButton(context, create, tr("screen.cyankeys.keybinds.new"), false, false, mouseX, mouseY);
        // A new keybind changes the selection's context, so the text widgets are rebuilt.
        uiButtons.add(new UiButton(create, () -> { addNewKeybind(); method_25426(); }));
    }

    private void drawKeybindRow(QuiltGuiGraphicsContext context, CyanMacroBinding binding, int index, int x, int y, int rowW, int mouseX, int mouseY) {
        boolean selected = index == selectedBindingIndex;
        // A binding without a known key is tinted red, unless it is the selected row.
        boolean incomplete = binding.key().isUnknown();
        // Two 12 px control columns with a 3 px gap: 12 + 3 + 12 = 27, which is why the second
        // column sits 15 px to the right.
        int controlsW = 27;
        int rowH = rowControlStackHeight() + 4;
        int nameW = Math.max(40, rowW - controlsW - 12);
        context.fill(x, y, x + rowW, y + rowH, selected ? 0x88304F55 : (incomplete ? 0x88330000 : 0x88000000));
        drawBorder(context, x, y, rowW, rowH, selected ? 0xAA6DD6D8 : (incomplete ? 0xAACC4444 : 0x55333333));
        // The title is truncated to the name area and centred in the row by (rowH - 8) / 2 + 1;
        // disabled bindings are drawn grey.
        context.drawTextWithShadow(field_22793, class_2561.method_43470(truncate(binding.title(), nameW - 8)), x + 6, y + ((rowH - 8) / 2) + 1, binding.enabled() ? 0xFFFFFFFF : 0xFF8A8A8A);
        // Only the name area selects the row. Selecting resets the undo flags and parameter scroll
        // and makes sure a draft exists before the widgets are rebuilt.
        uiButtons.add(new UiButton(new Rect(x, y, nameW, rowH), () -> {
            selectedBindingIndex = index;
            nameEditUndoPushed = false;
            actionTextEditUndoPushed = false;
            parameterScroll = 0;
            ensureDraft(binding);
            method_25426();
        }));

        int buttonX = x + rowW - controlsW - 5;
        // The control stack is centred in the row but never closer than 2 px to its top.
        int buttonY = y + Math.max(2, (rowH - rowControlStackHeight()) / 2);
        // The toggle replaces the binding with a copy that differs only in its enabled flag.
        addIconRowControlButton(context, buttonX, buttonY, binding.enabled() ? ICON_ON : ICON_OFF, false, mouseX, mouseY, () -> replaceBinding(index, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), binding.triggerKind(), binding.repeatCount(), binding.macro(), !binding.enabled())));

        // Delete sits under the toggle, one 12 px icon plus a 3 px gap lower.
        Rect delete = new Rect(buttonX, buttonY + 12 + 3, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.KEYBIND && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click only starts a delete hold; its progress shows as a breaking overlay on this
        // row's delete icon.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.KEYBIND, index)));

        buttonX += 15;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveBinding(index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveBinding(index, 1));
    }

    private void drawKeybindEditor(QuiltGuiGraphicsContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(field_22793, tr("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }

        EditorDraft draft = ensureDraft(binding);
        int columnW = triggerColumnWidth();
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();

        drawTriggerSection(context, draft, triggerX, sectionY, columnW, bottomY, mouseX, mouseY);
        // The action column needs a chosen trigger, and the parameter column also needs a selected
        // step.
        if (draft.triggerIndex >= 0) drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
    }

    private void drawTriggerSection(QuiltGuiGraphicsContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, tr("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // The input type button is always drawn as selected and registers no action.
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, tr("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // The label shows a prompt while capturing, the key code once a key is set, and the unset
        // text otherwise.
        if (isCapturingKey) {
            keyLabel = "[" + tr("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = tr("screen.cyankeys.trigger.key.unset").getString();
        }

        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, class_2561.method_43470(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Clicking the key starts capture and rebuilds the widgets.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; method_25426(); }));
        y += 30;

        drawSectionTitle(context, tr("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;

        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);

        // Content begins above the visible top by the scroll offset; the scissor hides whatever is
        // outside the area.
        int cursorY = behaviourTop - behaviourScroll;

        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            int index = i;
            drawButtonLeft(context, rect, tr(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);

            // Each trigger button is registered together with the clip rectangle of the behaviour
            // area.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                // Choosing a trigger resets parameter scroll and rebuilds the widgets, since the
                // column and field layout depend on the trigger.
                draft.triggerIndex = index;
                parameterScroll = 0;
                method_25426();
            });
            // Rows are 22 px apart: a 19 px button and a 3 px gap.
            cursorY += 22;
        }

        // The range check keeps a draft index that is out of range from reaching get.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);

            // The description wraps to the column width, with 11 px per line and 6 px after it.
            List<class_5481> descLines = field_22793.method_1728(tr(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (class_5481 line : descLines) {
                context.drawTextWithShadow(field_22793, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;

            // Count controls appear only for the trigger whose id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);

                context.drawTextWithShadow(field_22793, tr("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;

                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, class_2561.method_43470("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, class_2561.method_43470("+"), false, false, mouseX, mouseY);

                // The count stays within 1 to 999 and is committed on every click.
                addVisibleButton(minusBtn, clipBounds, () -> { draft.repeatCount = Math.max(1, draft.repeatCount - 1); commitDraft(selectedDraft()); });
                addVisibleButton(plusBtn, clipBounds, () -> { draft.repeatCount = Math.min(999, draft.repeatCount + 1); commitDraft(selectedDraft()); });

                cursorY += 22;
            }
        }

        context.disableScissor();

        // Adding the scroll back gives the height of the content itself. If cursorY ends 150 below
        // the top at scroll 40, totalH is 190; with a 120 px area the limit is 70.
        int totalH = (cursorY - behaviourTop) + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // The clamp comes after drawing, so a shrunken behaviour list scrolls back on the next
        // frame.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

}
