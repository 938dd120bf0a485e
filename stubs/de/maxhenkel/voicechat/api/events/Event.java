// Stand-in for the voice-chat API's Event (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
