package dev.brinonix.cyankeys.platform.neoforge262;

import dev.brinonix.cyankeys.platform.neoforge26.NeoForge26ClientTest;

/**
 * Jobs 1 to 11 on NeoForge for Minecraft 26.2, through neoforge262's own client; the steps are
 * NeoForge26ClientTest's.
 */
class NeoForge262ClientTest extends NeoForge26ClientTest {
    @Override
    protected String version() {
        return "26.2";
    }
}
