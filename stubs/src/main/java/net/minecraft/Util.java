// Stand-in for Minecraft's Util: the platform (for opening folders) and the background executor.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase();
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : OS.LINUX;
    }

    public static Executor backgroundExecutor() {
        return ForkJoinPool.commonPool();
    }

    public enum OS {
        LINUX,
        WINDOWS,
        OSX;

        /** The host opens no file browser: a no-op. */
        public void openFile(File file) {
        }
    }
}
