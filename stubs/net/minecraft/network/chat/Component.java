// Stand-in for the game's Component (host API not served by any registry): only what this mod calls.
package net.minecraft.network.chat;

/** A chat text; getString() gives the literal text, or the translation key with its arguments as "key[a, b]". */
public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237119_() { return m_237113_(""); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
}
