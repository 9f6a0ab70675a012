package dev.brinonix.cyankeys.platform.neoforge262;

import dev.brinonix.cyankeys.platform.neoforge26.NeoForge26ClientTest;

/**
 * The start, commands, keys, macro bindings and actions, config screen and saved settings on
 * NeoForge for Minecraft 26.2, through neoforge262's own client; the steps are
 * NeoForge26ClientTest's.
 */
class NeoForge262ClientTest extends NeoForge26ClientTest {
    @Override
    protected String version() {
        return "26.2";
    }
}
