// Stand-in for NeoForge's ConfigurationScreen: a toggle button per boolean config value of a mod, and Done.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    /** One row per boolean value, named by its translation key or its path; the comment is the tooltip. */
    @Override
    protected void init() {
        int y = 40;
        // Values of all configs share one flat page; NeoForge's screen first lists the mod's
        // config files and opens each in its own section screen.
        for (ModConfig config : mod.getConfigs()) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) continue;
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                if (!(value instanceof ModConfigSpec.BooleanValue flag)) continue;
                String name = flag.getTranslation() != null ? I18n.get(flag.getTranslation()) : String.join(".", flag.getPath());
                Button button = addRenderableWidget(Button.builder(Component.literal(name + ": " + flag.get()), b -> {
                    flag.set(!flag.get());
                    flag.save();
                    b.setMessage(Component.literal(name + ": " + flag.get()));
                }).bounds(width / 2 - 155, y, 310, 20).build());
                if (!flag.getComment().isEmpty()) button.setTooltip(Tooltip.create(Component.literal(flag.getComment())));
                y += 24;
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFFFF);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
