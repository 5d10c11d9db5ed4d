/*
 * Modal dialog that edits the preview settings of a WorkbenchProject, drawn over its parent
 * screen. The five toggle buttons write their boolean to project.preview through project.edit as
 * soon as they are clicked. The speed, distance and target fields are checked and stored only when
 * the dialog is closed. If a number does not parse or is out of range, the dialog stays open and
 * shows the error line.
 */
package top.ralmelor.client.workbench;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

final class PreviewSettingsScreen extends WorkbenchScreen {
    /**
     * An empty error string means no error line is shown.
     */
    private final Screen parent; private final WorkbenchProject project; private EditBox speed,distance,targetModel,targetArmature; private String error=""; private int panelX,panelY,panelWidth,panelHeight;
    PreviewSettingsScreen(Screen parent,WorkbenchProject project){super(Component.translatable("cnpcefaddon.workbench.preview.settings"));this.parent=parent;this.project=project;}
    /**
     * Widgets are cleared before they are rebuilt, so a resize does not create duplicates. The
     * panel width is capped by both 520 and width-48: a screen 400 wide gives a panel 352 wide.
     */
    @Override protected void init(){super.init();clearWidgets();panelWidth=Math.min(520,width-48);panelHeight=270;panelX=(width-panelWidth)/2;panelY=(height-panelHeight)/2;
        // The toggles share the row equally: a panel 520 wide gives cells (520-32)/5 = 97, and
        // buttons 91 wide.
        String[] keys={"showWeapon","trails","skeleton","loop","colliders"};String[] names={WorkbenchI18n.tr("weapon"),WorkbenchI18n.tr("trails"),WorkbenchI18n.tr("skeleton"),WorkbenchI18n.tr("loop"),WorkbenchI18n.tr("colliders")};int cell=(panelWidth-32)/keys.length;
        // skeleton and loop default to off and the other toggles to on; a stored value that is not
        // "true" counts as off.
        for(int i=0;i<keys.length;i++){String key=keys[i],name=names[i];String def=key.equals("skeleton")||key.equals("loop")?"false":"true";boolean on=Boolean.parseBoolean(JsonPath.text(project.preview,key,def));
            // A click reads the stored value again instead of using the captured one, so repeated
            // clicks keep alternating correctly. It then updates the label and tooltip to match.
            addRenderableWidget(WorkbenchStyle.button(panelX+16+i*cell,panelY+47,cell-6,WorkbenchI18n.tr("toggle",name,WorkbenchI18n.tr(on?"on":"off")),b->{boolean next=!Boolean.parseBoolean(JsonPath.text(project.preview,key,def));project.edit(()->project.preview.addProperty(key,next));b.setMessage(Component.literal(WorkbenchI18n.tr("toggle",name,WorkbenchI18n.tr(next?"on":"off"))));b.setTooltip(Tooltip.create(b.getMessage()));}));}
        speed=addRenderableWidget(new EditBox(font,panelX+126,panelY+84,66,18,Component.literal(WorkbenchI18n.tr("preview.speed"))));distance=addRenderableWidget(new EditBox(font,panelX+366,panelY+84,66,18,Component.literal(WorkbenchI18n.tr("preview.distance"))));
        // Empty settings fall back to speed 1, distance 2, no target model, and the biped
        // armature.
        targetModel=addRenderableWidget(new EditBox(font,panelX+126,panelY+135,panelWidth-144,18,Component.literal(WorkbenchI18n.tr("preview.target_model"))));targetArmature=addRenderableWidget(new EditBox(font,panelX+126,panelY+163,panelWidth-144,18,Component.literal(WorkbenchI18n.tr("preview.target_armature"))));targetModel.setMaxLength(512);targetArmature.setMaxLength(512);speed.setValue(JsonPath.text(project.preview,"speed","1"));distance.setValue(JsonPath.text(project.preview,"targetDistance","2"));targetModel.setValue(JsonPath.text(project.preview,"targetModel",""));targetArmature.setValue(JsonPath.text(project.preview,"targetArmature","epicfight:entity/biped"));
        addRenderableWidget(WorkbenchStyle.button(panelX+panelWidth-128,panelY+panelHeight-34,112,WorkbenchI18n.tr("done"),this::onClose));}
    /**
     * The labels are drawn before super.render, so the widgets are painted on top of the panel.
     */
    @Override public void render(GuiGraphics g,int mx,int my,float partial){renderModalBackground(g,parent,partial);g.fill(panelX-1,panelY-1,panelX+panelWidth+1,panelY+panelHeight+1,WorkbenchStyle.BORDER);g.fill(panelX,panelY,panelX+panelWidth,panelY+panelHeight,WorkbenchStyle.BACKGROUND);g.drawString(font,title,panelX+16,panelY+16,WorkbenchStyle.TEXT,false);
        g.drawString(font,WorkbenchI18n.tr("preview.speed"),panelX+16,panelY+89,WorkbenchStyle.TEXT,false);g.drawString(font,WorkbenchI18n.tr("unit.multiplier"),panelX+198,panelY+89,WorkbenchStyle.MUTED,false);g.drawString(font,WorkbenchI18n.tr("preview.distance"),panelX+254,panelY+89,WorkbenchStyle.TEXT,false);g.drawString(font,WorkbenchI18n.tr("unit.blocks"),panelX+438,panelY+89,WorkbenchStyle.MUTED,false);g.drawString(font,WorkbenchI18n.tr("preview.target"),panelX+16,panelY+114,WorkbenchStyle.MUTED,false);g.drawString(font,WorkbenchI18n.tr("model"),panelX+16,panelY+140,WorkbenchStyle.TEXT,false);g.drawString(font,WorkbenchI18n.tr("armature"),panelX+16,panelY+168,WorkbenchStyle.TEXT,false);g.drawWordWrap(font,Component.literal(WorkbenchI18n.tr("preview.target_hint")),panelX+16,panelY+197,panelWidth-32,WorkbenchStyle.MUTED);super.render(g,mx,my,partial);
        // The error text is shortened to fit the line; hovering that line shows the full message,
        // wrapped, as a tooltip.
        g.drawString(font,font.plainSubstrByWidth(error,panelWidth-160),panelX+16,panelY+panelHeight-27,WorkbenchStyle.ERROR,false);if(!error.isEmpty()&&mx>=panelX+16&&mx<panelX+panelWidth-144&&my>=panelY+panelHeight-30&&my<panelY+panelHeight-16)setTooltipForNextRenderPass(font.split(Component.literal(error),panelWidth-32));}
    /**
     * Speed must be finite and above zero, while distance only needs to be finite, so zero or
     * negative values are allowed. For example, speed "0" gives the range error. On success, all
     * four values are written in a single edit before returning to the parent.
     */
    @Override public void onClose(){double parsedSpeed;double parsedDistance;try{parsedSpeed=Double.parseDouble(speed.getValue());parsedDistance=Double.parseDouble(distance.getValue());}catch(NumberFormatException ex){error=WorkbenchI18n.tr("preview.settings_numeric");return;}if(!Double.isFinite(parsedSpeed)||parsedSpeed<=0||!Double.isFinite(parsedDistance)){error=WorkbenchI18n.tr("preview.settings_range");return;}project.edit(()->{project.preview.addProperty("speed",parsedSpeed);project.preview.addProperty("targetDistance",parsedDistance);project.preview.addProperty("targetModel",targetModel.getValue());project.preview.addProperty("targetArmature",targetArmature.getValue());});minecraft.setScreen(parent);} }
