// Stand-in for Minecraft's Util: the platform (for opening folders) and the background executor.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    /** Files "opened" through the platform; this host records them instead of starting a program. */
    public static final List<File> OPENED_FILES = new ArrayList<>();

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

        public void openFile(File file) {
            OPENED_FILES.add(file);
        }
    }
}
