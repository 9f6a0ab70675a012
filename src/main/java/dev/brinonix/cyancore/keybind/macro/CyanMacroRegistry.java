package dev.brinonix.cyancore.keybind.macro;

import java.util.List;
import java.util.Optional;

/**
 * The macros of a set of bindings, found by macro id.
 */
public final class CyanMacroRegistry {
    private final List<CyanMacro> macros;

    private CyanMacroRegistry(List<CyanMacro> macros) {
        this.macros = macros;
    }

    public static CyanMacroRegistry fromBindings(List<CyanMacroBinding> bindings) {
        return new CyanMacroRegistry(bindings.stream().map(CyanMacroBinding::macro).toList());
    }

    public List<CyanMacro> macros() {
        return macros;
    }

    /**
     * Ids may repeat (nothing stops it in a hand-edited file); the first macro with the id wins.
     */
    public Optional<CyanMacro> find(String macroId) {
        return macros.stream().filter(macro -> macro.id().equals(macroId)).findFirst();
    }
}
