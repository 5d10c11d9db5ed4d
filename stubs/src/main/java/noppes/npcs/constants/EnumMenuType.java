// Stand-in for CustomNPCs' EnumMenuType: which part of an NPC a menu save applies to.
package noppes.npcs.constants;

public enum EnumMenuType {
    DISPLAY, STATS
}
