// Stand-in for Forge's RegisterGuiOverlaysEvent (host API not served by any registry): only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

import java.util.Map;

/** Mod-bus event: HUD overlays drawn over the game every frame. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) { this.overlays = overlays; }

    public void registerAboveAll(String id, IGuiOverlay overlay) { overlays.put(id, overlay); }
}
