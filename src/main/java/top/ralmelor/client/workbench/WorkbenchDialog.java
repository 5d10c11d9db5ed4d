/*
 * Shows a modal text editor over a parent screen and passes the edited text to a callback when the
 * user confirms. init sizes a centered panel from the initial value and the hint, then builds the
 * edit box and the cancel and confirm buttons. It carries the current text over when init runs
 * again. If the callback throws a RuntimeException, the dialog stays open and render draws the
 * message above the buttons, with the full wrapped text as a tooltip. Cancel and onClose both
 * return to the parent screen.
 */
package top.ralmelor.client.workbench;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import top.ralmelor.workbench.WorkbenchI18n;

/** Small modal text editor; JSON-like or long values get a full-size panel. */
final class WorkbenchDialog extends WorkbenchScreen {
    private final Screen parent; private final String initial, hint; private final Consumer<String> accept;
    /**
     * text stays null until the first init runs. error holds the last callback failure, and an
     * empty string means nothing is drawn.
     */
    private MultiLineEditBox text; private String error = "";
    private int panelX, panelY, panelWidth, panelHeight, textTop;

    WorkbenchDialog(Screen parent, String title, String hint, String initial, Consumer<String> accept) {
        super(Component.literal(title)); this.parent = parent; this.hint = hint; this.initial = initial; this.accept = accept;
    }

    @Override protected void init() {
        super.init();
        // init runs again on resize, so the value is read from the old box before clearWidgets;
        // otherwise the user's edits would revert to initial.
        String value = text == null ? initial : text.getValue();
        clearWidgets();
        // The layout choice is based on initial rather than the live value, so it does not flip
        // while typing. A value starting with "{" or "[", or one with more than 8 lines, fills the
        // window minus a 24-pixel margin on each side.
        boolean document = initial.stripLeading().startsWith("{") || initial.stripLeading().startsWith("[")
                           || initial.lines().count() > 8;
        panelWidth = document ? width - 48 : Math.min(620, width - 48);
        // The box height is the number of wrapped lines times the line height, plus 16, clamped to
        // 32..96. With a 9-pixel line height, 3 wrapped lines give 43.
        int textHeight = Math.min(96, Math.max(32, font.split(Component.literal(value), panelWidth - 48).size() * font.lineHeight + 16));
        // The box starts below the hint. The hint is drawn from offset 34 at 10 pixels per line,
        // so this reserves 42 plus 10 per hint line, and never less than 74.
        textTop = Math.max(74, 42 + font.split(Component.literal(hint), panelWidth - 32).size() * 10);
        // The 52 pixels below the box hold the error line at offset -49 and the buttons at -34.
        panelHeight = document ? height - 48 : Math.min(textHeight + textTop + 52, height - 48);
        panelX = (width - panelWidth) / 2; panelY = (height - panelHeight) / 2;
        text = addRenderableWidget(new MultiLineEditBox(font, panelX + 16, panelY + textTop, panelWidth - 32,
                panelHeight - textTop - 52, Component.empty(), title));
        text.setCharacterLimit(16_777_216); text.setValue(value);
        addRenderableWidget(WorkbenchStyle.button(panelX + panelWidth - 188, panelY + panelHeight - 34, 80,
                WorkbenchI18n.tr("cancel"), this::onClose));
        addRenderableWidget(WorkbenchStyle.button(panelX + panelWidth - 100, panelY + panelHeight - 34, 80,
                WorkbenchI18n.tr("confirm"), () -> {
                    // The dialog switches back to parent only if the callback has not already
                    // opened another screen.
                    try { accept.accept(text.getValue()); if (minecraft.screen == this) minecraft.setScreen(parent); }
                    catch (RuntimeException e){ error = e.getMessage() == null ? WorkbenchI18n.tr("error.unknown") : e.getMessage(); }
                }));
        setInitialFocus(text);
    }

    @Override public void render(GuiGraphics g, int x, int y, float partial) {
        renderModalBackground(g, parent, partial);
        g.fill(panelX-1, panelY-1, panelX+panelWidth+1, panelY+panelHeight+1, WorkbenchStyle.BORDER);
        g.fill(panelX, panelY, panelX+panelWidth, panelY+panelHeight, WorkbenchStyle.BACKGROUND);
        g.drawString(font, font.plainSubstrByWidth(title.getString(), panelWidth - 32),
                panelX + 16, panelY + 14, WorkbenchStyle.ACCENT, false);
        int textY = panelY + 34;
        for (FormattedCharSequence line : font.split(Component.literal(hint), panelWidth - 32)) {
            g.drawString(font, line, panelX + 16, textY, WorkbenchStyle.MUTED, false); textY += 10;
        }
        super.render(g, x, y, partial);
        if (!error.isEmpty()) {
            g.drawString(font, font.plainSubstrByWidth(error, panelWidth - 32), panelX + 16,
                    panelY + panelHeight - 49, WorkbenchStyle.ERROR, false);
            // The hover strip matches the error line, which is cut to the panel width; the tooltip
            // shows the whole message wrapped.
            if (x >= panelX + 16 && x < panelX + panelWidth - 16 && y >= panelY + panelHeight - 51
                && y < panelY + panelHeight - 36) setTooltipForNextRenderPass(font.split(Component.literal(error), panelWidth - 32));
        }
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
