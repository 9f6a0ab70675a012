// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal text or a translation
// key with arguments, followed by appended components.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    /**
     * Either text (a literal) or key (a translation key, resolved when read) is given.
     */
    public MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(key == null ? text : Language.getInstance().format(key, args));
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }
}
