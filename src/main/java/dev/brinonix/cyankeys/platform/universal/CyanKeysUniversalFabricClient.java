/*
 * Delegates client initialization to the version-specific initializer that
 * CyanKeysUniversalFabricEntrypoints picks and creates at call time.
 */
package dev.brinonix.cyankeys.platform.universal;

import net.fabricmc.api.ClientModInitializer;

public final class CyanKeysUniversalFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CyanKeysUniversalFabricEntrypoints.client().onInitializeClient();
    }
}
