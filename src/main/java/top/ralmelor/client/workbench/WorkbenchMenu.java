/*
 * A modal that lists labeled actions in a WorkbenchGrid, using one column for up to four choices
 * and two beyond that. Picking a choice reopens the parent before running its action, so the
 * action can open another screen itself. The grid reports its offset back here, so a re-init keeps
 * the scroll position.
 */
package top.ralmelor.client.workbench;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.WorkbenchI18n;

/** Modal menu that lists its choices in a scrollable grid. */
final class WorkbenchMenu extends WorkbenchScreen {
    record Choice(String label, Runnable action){}
    private final Screen parent; private final List<Choice> choices; private int offset;
    private int panelX,panelY,panelWidth,panelHeight;
    WorkbenchMenu(Screen parent,String title,List<Choice> choices){ super(Component.literal(title)); this.parent=parent; this.choices=choices; }
    /**
     * The column width is the widest label plus 28, clamped to 220..290. The list height is rows
     * times 24 plus 15, capped at the screen height minus 144, and the panel adds 84 for the title
     * and Back button. For 6 choices there are 2 columns and 3 rows, so the list is 87 and the
     * panel is 171.
     */
    @Override protected void init(){ super.init(); clearWidgets(); int columns=choices.size()>4?2:1; int width=Math.max(220,Math.min(290,choices.stream().mapToInt(c->font.width(c.label)+28).max().orElse(220))); panelWidth=Math.min(this.width-48, width*columns+32); int listHeight=Math.min(this.height-144,Math.max(24,((choices.size()+columns-1)/columns)*24)+15); panelHeight=listHeight+84; panelX=(this.width-panelWidth)/2; panelY=(this.height-panelHeight)/2; addRenderableWidget(new WorkbenchGrid(font,panelX+16,panelY+34,panelWidth-32,listHeight,columns,choices.stream().map(c->new WorkbenchGrid.Entry(c.label,c.label,()->{ minecraft.setScreen(parent); c.action.run(); })).toList(),offset,value->offset=value,()->"")); addRenderableWidget(WorkbenchStyle.button(panelX+panelWidth-116,panelY+panelHeight-34,100,WorkbenchI18n.tr("back"),this::onClose)); }
    @Override public void render(GuiGraphics g,int mouseX,int mouseY,float partial){ renderModalBackground(g,parent,partial); g.fill(panelX-1,panelY-1,panelX+panelWidth+1,panelY+panelHeight+1,WorkbenchStyle.BORDER); g.fill(panelX,panelY,panelX+panelWidth,panelY+panelHeight,WorkbenchStyle.BACKGROUND); g.drawString(font,font.plainSubstrByWidth(title.getString(),panelWidth-32),panelX+16,panelY+13,WorkbenchStyle.ACCENT,false); super.render(g,mouseX,mouseY,partial); }
    @Override public void onClose(){ minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen(){ return false; }
}
