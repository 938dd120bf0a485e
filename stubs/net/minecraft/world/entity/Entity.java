// Stand-in for the game's Entity (host API not served by any registry): only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something in a level with an id, a UUID, a position, a facing and a sneaking flag. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot;
    private boolean sneaking;

    protected Entity(Level level) { this(level, NEXT_ID.getAndIncrement()); }

    protected Entity(Level level, int id) {
        this.level = level;
        this.id = id;
    }

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight(); }
    protected double eyeHeight() { return 0; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /**
     * The partialTick argument is ignored here and the current position is used, unlike the game,
     * which interpolates between the previous and current position.
     */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, m_20188_(), z); }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    public boolean m_6144_() { return sneaking; }
    public void setShiftKeyDown(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * The name is the class's simple name as literal text here, unlike the game, which gives a
     * custom name if set, else the entity type's translated name.
     */
    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }

    public void m_213846_(Component message) {}
}
