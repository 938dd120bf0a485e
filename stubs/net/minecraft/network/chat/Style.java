// Stand-in for the game's Style (host API not served by any registry): only what this mod calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class), null);

    private final Set<ChatFormatting> formats;
    private final Boolean italic;

    private Style(Set<ChatFormatting> formats, Boolean italic) {
        this.formats = formats;
        this.italic = italic;
    }

    public Set<ChatFormatting> formats() { return formats; }
    public Boolean italic() { return italic; }

    /**
     * Only adds the format to the set; the game's applyFormat also sets the colour, and RESET
     * gives the empty style.
     */
    Style with(ChatFormatting f) {
        EnumSet<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new Style(s, italic);
    }

    public Style m_131155_(boolean italic) { return new Style(formats, italic); }
}
