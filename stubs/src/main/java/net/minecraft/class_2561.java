// Stand-in for Minecraft's text (net.minecraft.network.chat.Component) under its intermediary name
// (1.21).
package net.minecraft;

import java.util.Locale;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public interface class_2561 extends Component {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    /**
     * The translation when the language has the key, else the fallback filled with the arguments.
     */
    static class_5250 method_48322(String key, String fallback, Object... args) {
        return Language.getInstance().getOrDefault(key).equals(key)
                ? new class_5250(String.format(Locale.ROOT, fallback, args), null)
                : new class_5250(null, key, args);
    }
}
