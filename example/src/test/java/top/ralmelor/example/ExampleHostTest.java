/*
 * Runs the whole example session into a temporary folder and checks the results three ways. It
 * checks the recorded lines, the project, imported and exported files the workbench wrote, and the
 * text visible in the screenshots. The shows helper renders the wanted text with the same font
 * into a GuiGraphics and uses the lit pixels as a mask. That mask is matched against each PNG, so
 * no stored reference images are needed.
 */
package top.ralmelor.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.ralmelor.workbench.WorkbenchI18n;

class ExampleHostTest {
    @Test
    void sessionAppliesBuildsSavesExportsAndShowsEachPage(@TempDir Path dir) throws Exception {
        Path png = dir.resolve("shot.png");
        // The pack path is relative to the working directory the test runs in.
        List<String> lines = ExampleHost.run(Path.of("pack"), png);
        assertTrue(lines.contains("Swordsman's model on the server: example:brute"), lines.toString());
        assertTrue(lines.contains("after undo the route shows [1. Distance condition]"), lines.toString());
        assertTrue(lines.contains("after redo the route shows [1. Distance condition, 2. Sword Auto1]"), lines.toString());
        assertTrue(lines.contains("assigned longsword_auto2 to the action, the route shows [1. Longsword Auto2]"), lines.toString());

        // The same folder run builds: workbench beside the PNG, then cnpcef-workbench inside it.
        Path work = dir.resolve("workbench/cnpcef-workbench");
        String saved = Files.readString(work.resolve("cnpcef_new_combat.efblueprint.json"));
        assertTrue(saved.contains("within_distance") && saved.contains("epicfight:biped/combat/sword_auto1"), saved);
        assertTrue(saved.contains("\"skeleton\": true") && saved.contains("\"speed\": 1.5"), saved);
        // Whitespace runs collapse to one space, so the checks do not depend on indentation or
        // line breaks in the saved JSON.
        String imported = Files.readString(work.resolve("cnpcef_cnpcef_new_combat.efblueprint.json")).replaceAll("\\s+", " ");
        assertTrue(imported.contains("\"format\": \"INDESTRUCTIBLE\"") && imported.contains("\"animation\": \"epicfight:biped/combat/greatsword_auto1\"")
                && imported.contains("\"command_list\": [ { \"command\": \"say hit\", \"execute_at_target\": false, \"time\": 9.89 } ]"), imported);
        try (ZipFile zip = new ZipFile(work.resolve("combat-datapack.zip").toFile())) {
            var entry = zip.getEntry("data/cnpcef/npc_epicfight_mobpatch/new_combat.json");
            // All whitespace is removed here, so the expected fragment is written without any
            // spaces.
            String config = new String(zip.getInputStream(entry).readAllBytes()).replaceAll("\\s", "");
            assertTrue(config.contains("\"behaviors\":[{\"animation\":\"epicfight:biped/combat/sword_auto1\",\"conditions\":[{\"predicate\":\"within_distance\""), config);
        }

        // The permission text is looked for only at row 465, and the page titles below only at row
        // 8.
        assertTrue(shows(png, WorkbenchI18n.tr("network.permission"), 465), "permission error");
        assertTrue(shows(dir.resolve("shot-presets.png"), WorkbenchI18n.tr("presets.title"), 8));
        for (String page : List.of("config", "blueprint", "combos", "animations", "files", "validation"))
            assertTrue(shows(dir.resolve("shot-" + page + ".png"), WorkbenchI18n.tr("page." + page), 8), page);
        assertTrue(shows(dir.resolve("shot-dialog.png"), WorkbenchI18n.tr("save.hint"), -1), "dialog");
        // The extra command_list argument only matters for a key whose text takes one.
        for (String[] dialog : new String[][] {{"settings", "preview.settings"}, {"array", "events.title"}, {"menu", "project.list_title"}})
            assertTrue(shows(dir.resolve("shot-" + dialog[0] + ".png"), WorkbenchI18n.tr(dialog[1], "command_list"), -1), dialog[0]);
        // The files page of the active draft shows its id, which proves the switch back to the
        // first draft.
        assertTrue(shows(dir.resolve("shot-files.png"), "Id: cnpcef:new_combat", -1), "first draft active again");
    }

    /**
     * Whether the PNG shows the text at some x on row y (any row for -1): in each row of the text's box, the pixels
     * where the stand-in paints its glyphs share one colour that no other pixel of that row in the box has.
     */
    private static boolean shows(Path png, String text, int y) throws Exception {
        BufferedImage image = ImageIO.read(png.toFile());
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(minecraft);
        // The text is drawn at y 2, so the mask has two rows above the glyphs; this is why the
        // search starts at y - 2.
        graphics.drawString(minecraft.font, text, 0, 2, -1, false);
        int width = minecraft.font.width(text);
        boolean[][] glyph = new boolean[12][width];
        // A mask pixel is a glyph pixel when it is not opaque black.
        for (int row = 0; row < 12; row++) for (int i = 0; i < width; i++) glyph[row][i] = graphics.pixel(i, row) != 0xFF000000;
        // For y -1 every top from 0 to height - 12 is tried. Otherwise only top = y - 2 is tried,
        // so for y 8 only top 6 is checked.
        for (int top = Math.max(0, y - 2); top <= (y < 0 ? image.getHeight() - 12 : y - 2); top++)
            next: for (int x = 0; x + width < image.getWidth(); x++) {
                for (int row = 0; row < 12; row++) {
                    int colour = 0;
                    boolean seen = false;
                    for (int i = 0; i < width; i++)
                        if (glyph[row][i]) {
                            int pixel = image.getRGB(x + i, top + row);
                            if (seen && pixel != colour) continue next;
                            colour = pixel;
                            seen = true;
                        }
                    // No other pixel of that row in the box may share the glyph colour, so text
                    // drawn in the colour of its background is not found.
                    for (int i = 0; i < width && seen; i++) if (!glyph[row][i] && image.getRGB(x + i, top + row) == colour) continue next;
                }
                // The first position where all 12 rows pass counts as a match.
                return true;
            }
        return false;
    }
}
