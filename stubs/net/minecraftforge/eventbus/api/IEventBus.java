// Stand-in for Forge's IEventBus (host API not served by any registry): only what this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Listens for the event type the listener's parameter names (a lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Hooks every @SubscribeEvent method: static ones of a Class, instance ones of an object. */
    void register(Object target);

    boolean post(Event event);
}
