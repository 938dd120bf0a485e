// Stand-in for the game's SoundEvent (host API not served by any registry): only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;

    private SoundEvent(ResourceLocation location, float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    /** A sound heard within 16 blocks, farther when louder than 1. */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, -1f); }

    /** A sound heard within a fixed range. */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range); }

    public ResourceLocation m_11660_() { return location; }

    /** Distance within which a listener hears this sound played at the given volume. */
    public float range(float volume) { return fixedRange >= 0 ? fixedRange : volume > 1f ? 16f * volume : 16f; }
}
