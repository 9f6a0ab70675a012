/*
 * Exposes the shared container-type catalog to this platform package by returning its list
 * directly, with no NeoForge-specific additions.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

/**
 * Delegates to the shared container-type catalog in {@link CyanVanillaContainerTypes}.
 */
public final class NeoForge26CyanContainerTypes {
	private NeoForge26CyanContainerTypes() {
	}

	public static List<CyanTargetContainerType> build() {
		return CyanVanillaContainerTypes.build();
	}
}
