// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: a node matched by
// one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.Map;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Matches when the line's first space-separated word is this literal.
     */
    @Override
    public Command<S> match(String line, Map<String, Object> values) {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        return word.equals(literal) ? matchRest(space < 0 ? "" : line.substring(space + 1), values) : null;
    }
}
