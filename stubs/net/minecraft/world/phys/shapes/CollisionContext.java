// Stand-in for the game's CollisionContext (host API not served by any registry): only what this mod calls.
package net.minecraft.world.phys.shapes;

/** What asks for a shape; the stand-in has one empty context. */
public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() { return new CollisionContext() {}; }
}
