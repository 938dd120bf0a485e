// Stand-in for the voice-chat API's VoicechatServerStartedEvent (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStartedEvent implements Event {
    private final VoicechatServerApi api;

    public VoicechatServerStartedEvent(VoicechatServerApi api) { this.api = api; }

    public VoicechatServerApi getVoicechat() { return api; }
}
