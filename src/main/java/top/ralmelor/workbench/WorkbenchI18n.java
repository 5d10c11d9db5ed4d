package top.ralmelor.workbench;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;

/** Workbench texts, all under the "cnpcefaddon.workbench." language keys. */
public final class WorkbenchI18n {
    private static final String PREFIX = "cnpcefaddon.workbench.";
    /**
     * Built-in template and node names, as the code names them, to their "template." keys.
     */
    private static final Map<String, String> TEMPLATES = Map.ofEntries(
            Map.entry("连招线路", "route"), Map.entry("新线路", "new_route"),
            Map.entry("条件", "condition"), Map.entry("动作", "action"), Map.entry("防御 / 招架", "guard_parry"),
            Map.entry("攻击动画", "attack"), Map.entry("距离条件", "distance"), Map.entry("概率条件", "chance"),
            Map.entry("血量条件", "health"), Map.entry("角度条件", "angle"), Map.entry("高度条件", "height"),
            Map.entry("防御招架", "guard"), Map.entry("游荡等待", "wander_wait"), Map.entry("设置战斗阶段", "set_phase"),
            Map.entry("耐力条件", "stamina"), Map.entry("战斗阶段条件", "phase"), Map.entry("目标破防条件", "target_guard_break"),
            Map.entry("目标倒地条件", "target_knocked_down"), Map.entry("目标攻击阶段条件", "target_attack_level"),
            Map.entry("目标使用物品条件", "target_using_item"), Map.entry("防御反击", "guard_counter"),
            Map.entry("等待", "wait"), Map.entry("游荡", "wander"), Map.entry("修改耐力", "add_stamina"),
            Map.entry("设置冷却", "set_cooldown"));
    /** Generated names: "线路 3" for the third route read, and "… 副本" for a copied route. */
    private static final Pattern NUMBERED = Pattern.compile("线路 (\\d+)"), COPY = Pattern.compile("(.+) 副本");

    private WorkbenchI18n() {}

    public static String tr(String key, Object... args) {
        return I18n.get(PREFIX + key, args);
    }

    /** The translated name of a built-in template or node name; any other name is returned as is. */
    public static String template(String name) {
        String key = TEMPLATES.get(name);
        if (key != null) return tr("template." + key);
        Matcher matcher = NUMBERED.matcher(name);
        if (matcher.matches()) return tr("template.route_number", matcher.group(1));
        matcher = COPY.matcher(name);
        return matcher.matches() ? tr("template.copy", template(matcher.group(1))) : name;
    }
}
