package dev.brinonix.cyancore.platform.metadata;

/**
 * CyanGeneratedMetadata holding its five values.
 */
record SimpleCyanGeneratedMetadata(
        String modId,
        String modVersion,
        String cyancoreVersion,
        String loader,
        String minecraftVersion
) implements CyanGeneratedMetadata {
}
