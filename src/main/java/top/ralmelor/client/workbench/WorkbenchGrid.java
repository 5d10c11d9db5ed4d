/*
 * A widget that lays entries out in columns and creates Button objects only for the rows in view.
 * It rebuilds them whenever offset, the index of the first visible entry, changes. offset is kept
 * on a row start and is reported to onScroll after every rebuild, so the owner can pass it back on
 * re-creation. The wheel, arrow keys and scrollbar dragging all move through scrollTo.
 * focusedIndex is an entry index, so focus survives rebuilds. selection supplies the key whose
 * button gets an accent outline.
 */
package top.ralmelor.client.workbench;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import top.ralmelor.workbench.WorkbenchI18n;

/** Scrollable button grid that only builds buttons for the visible rows. */
final class WorkbenchGrid extends AbstractWidget {
    /**
     * key is compared with selection and appended to the tooltip; label is the button text.
     */
    record Entry(String key, String label, Runnable action) {}
    private final Font font; private final List<Entry> entries; private final IntConsumer onScroll; private final Supplier<String> selection;
    /**
     * focusedIndex of -1 means no entry has keyboard focus yet.
     */
    private final int columns, rows; private final List<Button> buttons = new ArrayList<>(); private int offset; private int focusedIndex = -1;
    /**
     * scrollGrab is how far below the thumb's top the pointer grabbed it, so dragging keeps that
     * distance.
     */
    private double scrollGrab; private boolean scrolling;
    WorkbenchGrid(Font font,int x,int y,int w,int h,int columns,List<Entry> entries,int offset,IntConsumer onScroll,Supplier<String> selection) {
        super(x,y,w,h,Component.literal(WorkbenchI18n.tr("grid"))); this.font=font; this.columns=columns; this.entries=entries; this.onScroll=onScroll; this.selection=selection;
        // Each row takes 24 pixels, and 15 pixels at the bottom are kept for the range line, so
        // h=135 gives 5 rows. The given offset is snapped down to its row start and clamped:
        // offset 7 with 3 columns becomes row 2, entry 6.
        rows=Math.max(1,(h-15)/24); this.offset=Math.max(0,Math.min(offset/columns,maxRow()))*columns; rebuild();
    }
    /**
     * totalRows rounds up, so 10 entries in 3 columns give 4 rows. maxRow is the last row that can
     * be first on screen, which is 0 when everything fits.
     */
    private int totalRows(){ return (entries.size()+columns-1)/columns; } private int maxRow(){ return Math.max(0,totalRows()-rows); }
    /**
     * The thumb length is the visible share of the track, with a minimum of 18. With 5 visible
     * rows of 20, the track is 116 and the thumb is 116*5/20=29.
     */
    private int trackHeight(){ return rows*24-4; } private int thumbHeight(){ return Math.max(18,trackHeight()*rows/Math.max(rows,totalRows())); }
    /**
     * The thumb top moves linearly from the track top, at row 0, to track bottom minus thumb, at
     * maxRow.
     */
    private int thumbTop(){ return getY()+(maxRow()==0?0:(trackHeight()-thumbHeight())*(offset/columns)/maxRow()); }
    private void rebuild() {
        // 12 pixels on the right are left for the scrollbar. Each button is 4 pixels narrower than
        // its column, and its label is cut 12 pixels short.
        buttons.clear(); int spacing=(width-12)/columns;
        for (int i=offset;i<Math.min(entries.size(),offset+rows*columns);i++) {
            Entry entry=entries.get(i); Button button=WorkbenchStyle.button(getX()+(i-offset)%columns*spacing,
                    getY()+(i-offset)/columns*24,spacing-4,font.plainSubstrByWidth(entry.label,spacing-12),entry.action);
            // The key is shown on a second tooltip line only when it differs from the label.
            button.setTooltip(Tooltip.create(Component.literal(entry.label+(entry.key.equals(entry.label) ? "" : "\n"+entry.key))));
            button.setFocused(this.isFocused() && i==focusedIndex); buttons.add(button);
        }
        // onScroll is called on every rebuild, including the one in the constructor.
        onScroll.accept(offset);
    }
    /**
     * scrollTo takes a row, clamps it to 0..maxRow, converts it to an entry offset, and rebuilds
     * only if the offset changed.
     */
    private void scrollTo(int row){ row=Math.max(0,Math.min(row,maxRow()))*columns; if(row!=offset){offset=row;rebuild();} }
    /**
     * Maps the pointer over the free track length onto rows. Math.max(1,...) avoids dividing by
     * zero when the thumb fills the track.
     */
    private void dragScroll(double y){ scrollTo((int)Math.round((y-getY()-scrollGrab)*maxRow()/Math.max(1,trackHeight()-thumbHeight()))); }
    @Override public void renderWidget(GuiGraphics g,int mouseX,int mouseY,float partial) {
        g.fill(getX(),getY(),getX()+width,getY()+height,WorkbenchStyle.PANEL);
        for (int i=0;i<buttons.size();i++) {
            Button button=buttons.get(i); button.render(g,mouseX,mouseY,partial);
            // The button at index i shows entry offset+i.
            if (entries.get(offset+i).key.equals(selection.get())) {
                g.renderOutline(button.getX(),button.getY(),button.getWidth(),button.getHeight(),WorkbenchStyle.ACCENT);
                g.fill(button.getX(),button.getY(),button.getX()+3,button.getY()+button.getHeight(),WorkbenchStyle.ACCENT);
            }
        }
        if (maxRow()>0){ int x=getX()+width-8;
            g.fill(x,getY(),x+6,getY()+trackHeight(),WorkbenchStyle.BORDER);
            g.fill(x,thumbTop(),x+6,thumbTop()+thumbHeight(),scrolling||mouseX>=x&&isMouseOver(mouseX,mouseY)?WorkbenchStyle.ACCENT:WorkbenchStyle.MUTED);
        }
        // The range is 1-based and inclusive. With offset 6, 5 rows of 3 and 40 entries, it reads
        // "7–21 / 40".
        String range=entries.isEmpty()?WorkbenchI18n.tr("grid.empty")
                                      :offset+1+"–"+Math.min(entries.size(),offset+rows*columns)+" / "+entries.size();
        g.drawString(font,font.plainSubstrByWidth(range,width-4),getX()+2,getY()+height-11,WorkbenchStyle.MUTED,false);
    }
    @Override public boolean mouseClicked(double mouseX,double mouseY,int button) {
        // Any left click inside the grid is consumed, even one on empty space, by the final return
        // true.
        if (!isMouseOver(mouseX,mouseY)||button!=0) return false;
        // A press on the track outside the thumb centers the thumb under the pointer by grabbing
        // it at half its height.
        if (mouseX>=getX()+width-10&&mouseY<getY()+trackHeight()&&maxRow()>0){ scrolling=true;scrollGrab=mouseY>=thumbTop()&&mouseY<thumbTop()+thumbHeight()?mouseY-thumbTop():thumbHeight()/2.0; dragScroll(mouseY); return true; }
        // Focus is moved by hand before delegating, so only the clicked button is focused.
        for (int i=0;i<buttons.size();i++) if (buttons.get(i).isMouseOver(mouseX,mouseY)) { focusedIndex=offset+i; buttons.forEach(candidate -> candidate.setFocused(false)); buttons.get(i).setFocused(true); return buttons.get(i).mouseClicked(mouseX,mouseY,button); }
        return true;
    }
    @Override public boolean mouseDragged(double x,double y,int button,double dragX,double dragY) {
        if (!scrolling) return false; dragScroll(y); return true;
    }
    @Override public boolean mouseReleased(double x,double y,int button) { boolean active=scrolling; scrolling=false; return active; }
    @Override public boolean mouseScrolled(double x,double y,double scrollX,double scrollY) {
        // Each wheel step moves two rows; a positive scrollY scrolls up.
        if (!isMouseOver(x,y)) return false; scrollTo(offset/columns-(int)Math.signum(scrollY)*2); return true;
    }
    @Override public boolean keyPressed(int key,int scan,int mods) {
        if (entries.isEmpty()) return false;
        int step=switch (key) { case GLFW.GLFW_KEY_RIGHT -> 1; case GLFW.GLFW_KEY_LEFT -> -1; case GLFW.GLFW_KEY_DOWN -> columns; case GLFW.GLFW_KEY_UP -> -columns; default -> 0; };
        // With no focus, movement starts from the first visible entry and is clamped to the list.
        // The view scrolls so that the focused row becomes the first or last visible row. With 3
        // columns, 5 rows and offset 0, pressing down from 14 gives 17, which is at least 15, so
        // scrollTo(17/3-5+1=1) sets offset 3.
        if (step!=0){ focusedIndex=Math.max(0,Math.min(entries.size()-1,(focusedIndex<0?offset:focusedIndex)+step)); if(focusedIndex<offset)scrollTo(focusedIndex/columns); if(focusedIndex>=offset+rows*columns)scrollTo(focusedIndex/columns-rows+1); for(int i=0;i<buttons.size();i++)buttons.get(i).setFocused(offset+i==focusedIndex); return true; }
        // Other keys are forwarded only to the focused button, and only while it is on screen.
        return focusedIndex>=offset&&focusedIndex<offset+buttons.size()&&buttons.get(focusedIndex-offset).keyPressed(key,scan,mods);
    }
    @Override public void setFocused(boolean focused) { super.setFocused(focused); for(int i=0;i<buttons.size();i++)buttons.get(i).setFocused(focused&&offset+i==focusedIndex); }
    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
