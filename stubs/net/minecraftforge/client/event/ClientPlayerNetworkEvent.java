// Stand-in for Forge's ClientPlayerNetworkEvent (host API not served by any registry): only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** The local client leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
