package dev.brinonix.cyancore.api.config;

import dev.brinonix.cyancore.api.screen.CyanScreen;

/**
 * A mod that offers a config screen.
 */
public interface CyanConfigScreenProvider {
    CyanScreen createConfigScreen(CyanScreen parent);
}
