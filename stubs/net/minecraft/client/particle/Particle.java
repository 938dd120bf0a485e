// Stand-in for the game's Particle (host API not served by any registry): only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client particle: moves by its speed each tick and dies when its age passes its lifetime. */
public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107212_, f_107213_, f_107214_;
    protected double f_107215_, f_107216_, f_107217_;
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107230_ = 1.0f;
    protected boolean f_107220_;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = x; this.f_107213_ = y; this.f_107214_ = z;
        this.f_107225_ = 20;
    }

    public void m_5989_() {
        if (f_107224_++ >= f_107225_) { m_107274_(); return; }
        f_107212_ += f_107215_; f_107213_ += f_107216_; f_107214_ += f_107217_;
    }

    public void m_107274_() { f_107220_ = true; }

    public boolean m_107276_() { return !f_107220_; }

    public abstract ParticleRenderType m_7556_();
}
