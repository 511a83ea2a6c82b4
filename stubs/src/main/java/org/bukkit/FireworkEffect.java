// Stand-in for the Bukkit API: a firework effect and its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FireworkEffect {
    public enum Type { STAR }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final boolean trail;
    private final boolean flicker;

    private FireworkEffect(Builder b) {
        type = b.type; colors = List.copyOf(b.colors); fadeColors = List.copyOf(b.fade);
        trail = b.trail; flicker = b.flicker;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * Starts at STAR, the only type in this stub. Bukkit's builder starts at BALL, and its
         * Type has more values.
         */
        private Type type = Type.STAR;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fade = new ArrayList<>();
        private boolean trail;
        private boolean flicker;

        public Builder withColor(Color... c) { colors.addAll(Arrays.asList(c)); return this; }
        public Builder withFade(Color... c) { fade.addAll(Arrays.asList(c)); return this; }
        public Builder with(Type t) { type = t; return this; }
        public Builder trail(boolean t) { trail = t; return this; }
        public Builder flicker(boolean f) { flicker = f; return this; }

        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(this);
        }
    }
}
