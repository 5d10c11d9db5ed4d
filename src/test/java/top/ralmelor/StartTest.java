package top.ralmelor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import top.ralmelor.common.NpcPatchReloadListener;

class StartTest {
    @Test
    void start() {
        assertTrue(TestHost.SERVER.isSameThread());
        assertTrue(NpcPatchReloadListener.clientModels().size() >= 1);
    }
}
