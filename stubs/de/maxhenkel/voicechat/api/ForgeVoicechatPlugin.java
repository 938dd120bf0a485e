// Stand-in for the voice-chat API's ForgeVoicechatPlugin (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a VoicechatPlugin for the voice-chat host to find and load. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {
}
