/*
 * Static helpers that turn JSON paths, animation ids, graph nodes, slot paths, formats and source
 * strings into display text through WorkbenchI18n. field picks a label from the shape of a path,
 * and hint wraps that label with a category help text and the raw path. node and group both reuse
 * animation to translate the weapon and move words inside ids. field falls back to a generic
 * "extension" label containing the raw key when no translation key exists.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.resources.language.I18n;

import top.ralmelor.workbench.CombatFormat;
import top.ralmelor.workbench.CombatGraph;
import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

/** Localized labels derived from schema paths, combat graph nodes and project metadata. */
final class WorkbenchLabels {
    /**
     * Final path keys in TICKS get the ticks hint, and those in the MULTIPLIERS set below get the
     * multiplier hint.
     */
    private static final Set<String> TICKS=Set.of("cooldown","maxCooldown","guard","guardTime","stun_immunity_time","wander","wanderTime","waitTime","inaction_time","stamina_regan_delay","setCoolDown");
    private static final Set<String> MULTIPLIERS=Set.of("play_speed","playSpeed","damage","damageMultiplier","impact","impactMultiplier","armor_negation","armorNegationMultiplier","counter_speed","stamina_regan_multiply","speed");
    static String field(String path) {
        // These path-specific cases are checked before the generic key lookup, because keys like
        // "guard" or "impact" alone would get the generic label.
        if (path.startsWith("/custom_guard_motion/")&&path.endsWith("/guard"))return WorkbenchI18n.tr("field.guard_animation");
        if (path.startsWith("/attributes/")) { if(path.endsWith("/impact"))return WorkbenchI18n.tr("field.base_impact"); if(path.endsWith("/armor_negation"))return WorkbenchI18n.tr("field.base_armor_negation"); }
        String[] parts=path.split("/"); String key=parts[parts.length-1];
        // A numeric last segment is an array element. Under interruptedWindow, 0 is the start and
        // any other index is the end; otherwise the label is the parent's label plus a 1-based
        // index, so "/phases/2" gives item 3 of phases. "/3" splits into only two parts and falls
        // through.
        if (key.matches("\\d+")&&parts.length>2){ String parent=parts[parts.length-2]; if(parent.equals("interruptedWindow"))return WorkbenchI18n.tr(key.equals("0")?"field.window_start":"field.window_end"); return WorkbenchI18n.tr("field.item", I18n.exists("cnpcefaddon.workbench.field."+parent)?WorkbenchI18n.tr("field."+parent):parent, Integer.parseInt(key)+1); }
        return I18n.exists("cnpcefaddon.workbench.field."+key)?WorkbenchI18n.tr("field."+key):WorkbenchI18n.tr("field.extension",key);
    }
    /**
     * The first matching test wins, so "/health/weight" gets the weight hint rather than the
     * threshold hint.
     */
    static String hint(String path){ String label=field(path), key=path.substring(path.lastIndexOf('/')+1); String help=path.endsWith("/weight")?"hint.weight":path.endsWith("/looping")?"hint.looping":path.endsWith("/animation")?"hint.animation":(path.endsWith("/model")||path.endsWith("/armature"))?"hint.resource":(path.contains("health")||(path.contains("stamina")&&path.contains("conditions")))?"hint.threshold":TICKS.contains(key)?"hint.ticks":MULTIPLIERS.contains(key)?"hint.multiplier":"hint.field"; return WorkbenchI18n.tr("hint.full",label,WorkbenchI18n.tr(help),path); }
    static String animation(String id) {
        // The leaf is whatever follows the later of the last '/' and the first ':', so
        // "mod:biped/sword_auto1" gives "sword_auto1". The longer words come first in the
        // alternation so that "greatsword" is not translated as "sword". quoteReplacement stops
        // '$' or '\' in translations from being read as group references.
        String leaf=id.substring(Math.max(id.lastIndexOf('/'),id.indexOf(':'))+1);
        return Pattern.compile("greatsword|longsword|sword|spear|dagger|katana|auto|dash|airslash|guard|counter|idle").matcher(leaf).replaceAll(m->Matcher.quoteReplacement(WorkbenchI18n.tr("animation.word."+m.group()))).replace('_',' ');
    }
    static String node(CombatGraph.Node n) {
        // An ACTION node named after its own animation id, or by the generic attack-animation
        // name, shows the translated animation. A node with the generic action name is labelled by
        // the first of these data fields it contains.
        if (n.kind==CombatGraph.Kind.ACTION) { String ani=JsonPath.text(n.data,"animation",""); if(!ani.isEmpty()&&(n.name.equals(ani)||n.name.equals("攻击动画")))return animation(ani); if(n.name.equals("动作")){ if(n.data.has("guardTime"))return template("防御反击"); if(n.data.has("wander")||n.data.has("wanderTime"))return template("游荡等待"); if(n.data.has("waitTime"))return template("等待"); if(n.data.has("set_phase")||n.data.has("setPhase"))return template("设置战斗阶段"); } }
        return template(n.name);
    }
    /**
     * The group is the slot's parent object. A slot with no parent, or a parent that is not an
     * object, is "general". Three known styles are translated and others are shown raw, and the
     * name of the weapon category field depends on the format.
     */
    static String group(WorkbenchProject project,String slot){ if(slot.lastIndexOf('/')<=0)return WorkbenchI18n.tr("group.general"); JsonElement value=JsonPath.get(project.document,slot.substring(0,slot.lastIndexOf('/'))); if(!value.isJsonObject())return WorkbenchI18n.tr("group.general"); JsonObject group=value.getAsJsonObject(); String style=JsonPath.text(group,"style","common"); style=switch(style){case "common","one_hand","two_hand"->WorkbenchI18n.tr("style."+style);default->style;}; String names=JsonPath.array(group,project.format==CombatFormat.COMBAT_EVOLUTION?"weaponCategories":"weapon_categories").asList().stream().map(e->animation(e.getAsString())).collect(Collectors.joining(" / ")); return(names.isEmpty()?WorkbenchI18n.tr("group.no_weapon"):names)+" · "+style; }
    static String format(CombatFormat format){ return format==CombatFormat.INDESTRUCTIBLE?WorkbenchI18n.tr("format.indestructible"):format.label; }
    /**
     * Copy prefixes are stripped recursively, so a copy of a copy gets the copy label twice around
     * the inner source.
     */
    static String source(String source){ if(source.equals("新建工作副本"))return WorkbenchI18n.tr("source.new"); for(String prefix:List.of("预设副本 · ","工作副本 · ")) if(source.startsWith(prefix))return WorkbenchI18n.tr("source.copy",source(source.substring(prefix.length()))); return source; }
    static String template(String name){ return WorkbenchI18n.template(name); }
    private WorkbenchLabels(){}
}
