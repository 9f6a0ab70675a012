package dev.brinonix.cyancore.mc.inventory;

import java.util.Map;

/**
 * A platform-neutral item stack: item id, count, stack limit and component data.
 */
public record CyanItemStack(String itemId, int count, int maxCount, Map<String, String> components) {
    private static final CyanItemStack EMPTY = new CyanItemStack("minecraft:air", 0, 0, Map.of());

    public static CyanItemStack empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return count <= 0 || itemId == null || EMPTY.itemId.equals(itemId);
    }

    /**
     * Same item and components, whatever the counts.
     */
    public boolean isExactStackableMatch(CyanItemStack other) {
        return other != null && itemId.equals(other.itemId) && components.equals(other.components);
    }
}
