// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding that counts the
// presses of its key until they are consumed. Its category is a String (1.21) or a Category (26.x);
// it only groups mappings on the controls screen, which the stand-in lacks, so it is not kept.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Type type;
    private final int code;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this(name, type, code, (String) null);
    }

    /**
     * Counts one press for every mapping bound to the keyboard key.
     */
    public static void click(int key) {
        ALL.stream().filter(mapping -> mapping.type == InputConstants.Type.KEYSYM && mapping.code == key).forEach(mapping -> mapping.clickCount++);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public static class Category {
        public Category(Identifier id) {
        }

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
