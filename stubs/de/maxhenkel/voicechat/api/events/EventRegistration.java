// Stand-in for the voice-chat API's EventRegistration (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
