/*
 * Lists the three combat data formats. Each one pairs a display label with the two directory names
 * its files are stored under, and a directory name can be mapped back to its format.
 */
package top.ralmelor.workbench;

import java.util.Arrays;
import java.util.Optional;

public enum CombatFormat {
    EPIC_FIGHT("Epic Fight", "epicfight_mobpatch", "npc_epicfight_mobpatch"),
    INDESTRUCTIBLE("坚不可摧", "advanced_mobpatch", "adv_npc_epicfight_mobpatch"),
    COMBAT_EVOLUTION("CombatEvolution", "ce_mobpatch", "ce_npc_epicfight_mobpatch");

    public final String label;
    public final String nativeDirectory;
    public final String npcDirectory;

    CombatFormat(String label, String nativeDirectory, String npcDirectory) {
        this.label = label;
        this.nativeDirectory = nativeDirectory;
        this.npcDirectory = npcDirectory;
    }

    /**
     * Either directory name must match exactly, and the first match in declaration order wins; a
     * name matching nothing, including null, gives an empty Optional.
     */
    public static Optional<CombatFormat> forDirectory(String directory) {
        return Arrays.stream(values()).filter(format -> format.nativeDirectory.equals(directory)
                || format.npcDirectory.equals(directory)).findFirst();
    }
}
