package dev.brinonix.cyancore.platform.metadata;

import dev.brinonix.cyancore.api.CyanModMetadata;

/**
 * Build-time metadata of the mod: its id plus the versions and platform it was built for.
 */
public interface CyanGeneratedMetadata extends CyanModMetadata {
    String modId();
}
