// Stand-in for Mojang's InputConstants: GLFW key codes and the held keys of the stand-in client.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE, KEY_RETURN = GLFW.GLFW_KEY_ENTER,
            KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER, KEY_SPACE = GLFW.GLFW_KEY_SPACE,
            KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE, KEY_DELETE = GLFW.GLFW_KEY_DELETE,
            KEY_LEFT = GLFW.GLFW_KEY_LEFT, KEY_RIGHT = GLFW.GLFW_KEY_RIGHT, KEY_UP = GLFW.GLFW_KEY_UP,
            KEY_DOWN = GLFW.GLFW_KEY_DOWN, KEY_HOME = GLFW.GLFW_KEY_HOME, KEY_END = GLFW.GLFW_KEY_END,
            KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT, KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT,
            KEY_LCONTROL = GLFW.GLFW_KEY_LEFT_CONTROL, KEY_RCONTROL = GLFW.GLFW_KEY_RIGHT_CONTROL,
            KEY_LALT = GLFW.GLFW_KEY_LEFT_ALT, KEY_RALT = GLFW.GLFW_KEY_RIGHT_ALT,
            KEY_A = GLFW.GLFW_KEY_A;
    /** Keys held down; {@code Minecraft.keyDown/keyUp} keep it. */
    static final Set<Integer> DOWN = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    /** GLFW modifier bits of the held keys, as passed to keyPressed and charTyped. */
    public static int modifiers() {
        return (DOWN.contains(KEY_LSHIFT) || DOWN.contains(KEY_RSHIFT) ? GLFW.GLFW_MOD_SHIFT : 0)
                | (DOWN.contains(KEY_LCONTROL) || DOWN.contains(KEY_RCONTROL) ? GLFW.GLFW_MOD_CONTROL : 0)
                | (DOWN.contains(KEY_LALT) || DOWN.contains(KEY_RALT) ? GLFW.GLFW_MOD_ALT : 0);
    }
}
