// Stand-in for Minecraft's key mapping under its intermediary name (1.21): a Mojang-named KeyMapping.
package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public class class_304 extends KeyMapping {
    public class_304(String name, InputConstants.Type type, int code, String category) {
        super(name, type, code, category);
    }
}
