/*
 * A base screen that lowers the GUI scale until the scaled window is at least 800 by 480, and
 * gives back the scale the screen started with when it is removed. Subclasses call
 * renderModalBackground to draw their parent dimmed behind them.
 */
package top.ralmelor.client.workbench;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;

/** Base Screen that scales Workbench UI to the available client window. */
abstract class WorkbenchScreen extends Screen {
    private double previousScale=-1;
    WorkbenchScreen(Component title){ super(title); }
    /**
     * The parent is drawn with the pointer at -1,-1 so nothing under it shows hover. The flush and
     * depth clear let the dim fill and the dialog draw over the parent.
     */
    protected void renderModalBackground(GuiGraphics g,Screen parent,float partial){ parent.render(g,-1,-1,partial); g.flush(); RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT,Minecraft.ON_OSX); g.fill(0,0,width,height,0xA0000000); }
    @Override protected void init(){
        Window window=minecraft.getWindow(); if(previousScale<0)previousScale=window.getGuiScale();
        // A 1600×900 window at scale 3 gets min(3, 2, 1.875) = 1.875, which gives a scaled size of
        // about 853×480.
        double scale=Math.min(previousScale,Math.min(window.getWidth()/800.0,window.getHeight()/480.0));
        window.setGuiScale(scale); width=window.getGuiScaledWidth(); height=window.getGuiScaledHeight();
    }
    @Override public void resize(Minecraft minecraft,int width,int height){ previousScale=minecraft.getWindow().getGuiScale(); super.resize(minecraft,width,height); }
    /**
     * previousScale of -1 marks no saved scale, so the scale is restored only once.
     */
    @Override public void removed(){ if(previousScale>=0){ minecraft.getWindow().setGuiScale(previousScale); previousScale=-1; } }
    @Override public boolean isPauseScreen(){ return false; }
}
