package dev.brinonix.cyancore.common.config;

import dev.brinonix.cyancore.api.screen.CyanScreen;

/**
 * The config screen of a mod, titled after its id.
 */
public final class CyanConfigScreen implements CyanScreen {
    private final String modId;

    public CyanConfigScreen(String modId) {
        this.modId = modId;
    }

    @Override
    public String title() {
        return modId + " settings";
    }
}
