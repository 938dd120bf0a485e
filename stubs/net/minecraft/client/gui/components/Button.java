// Stand-in for the game's Button (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A button that runs its action when pressed (clicked, or m_5691_ called). */
public class Button extends AbstractButton {
    public interface OnPress { void m_93750_(Button button); }

    public interface CreateNarration { Component m_253229_(Component message); }

    public static final CreateNarration f_252438_ = message -> message;

    protected final OnPress f_93717_;

    /**
     * The narration argument is ignored in this stub, unlike the game's Button, which keeps it to
     * build the text spoken by the narrator.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override
    public void m_5691_() { f_93717_.m_93750_(this); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }

        public Builder m_252780_(int width) { this.width = width; return this; }

        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }

        public Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); }
    }
}
