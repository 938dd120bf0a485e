// Stand-in for the game's GameRules (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** A server's game rules; the keys (and their types) are one static registry, filled by m_46189_. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    /** register */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.keySet().stream().anyMatch(k -> k.id.equals(name)))
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    /** Stand-in: every registered key, in registration order (the /gamerule command offers them). */
    public static synchronized Collection<Key<?>> keys() { return List.copyOf(TYPES.keySet()); }

    /** getRule: a rule not yet set has its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type;
            synchronized (GameRules.class) { type = TYPES.get(k); }
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.factory.get();
        });
    }

    /** getInt */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).get(); }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id, Category category) { this.id = id; }

        /** getId */
        public String m_46328_() { return id; }

        @Override public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }
    }

    public abstract static class Value<T extends Value<T>> {
        /** Stand-in: set from typed text; throws IllegalArgumentException on a bad value. */
        public abstract void set(String text);
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) { this.value = value; }

        /** create: the type of an integer rule with this default. */
        public static Type<IntegerValue> m_46312_(int defaultValue) { return new Type<>(() -> new IntegerValue(defaultValue)); }

        /** get */
        public int get() { return value; }

        @Override public void set(String text) { value = Integer.parseInt(text.trim()); }

        @Override public String toString() { return Integer.toString(value); }
    }
}
