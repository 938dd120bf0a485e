package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;
import tornezo.radio.RadioConfig;
import tornezo.radio.RadioFrequencyManager;

/**
 * Smart tower: carries only its frequency (88..108) over its own radius, both saved. It
 * registers as a smart tower and re-registers on every change.
 */
public class SmartRadioTowerBlockEntity extends BlockEntity {

    public static final int MIN_RADIUS = 50;

    private float frequency = 88.0f;
    /** 0 until set: the tower then reaches the full base radius. */
    private int radius = 0;

    public SmartRadioTowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMART_RADIO_TOWER.get(), pos, state);
    }

    /** The base tower radius (the radioTowerRange game rule) is the ceiling. */
    public static int getMaxRadius() { return Math.max(MIN_RADIUS, RadioConfig.getTowerBaseRadius()); }

    public float getFrequency() { return frequency; }
    public int getRadius() { return radius > 0 ? Math.min(radius, getMaxRadius()) : getMaxRadius(); }

    public void setFrequency(float freq) {
        // One decimal within the FM band, as the receiver does.
        this.frequency = Math.max(88f, Math.min(108f, Math.round(freq * 10f) / 10f));
        m_6596_();
        register();
    }

    public void setRadius(int r) {
        this.radius = Math.max(MIN_RADIUS, Math.min(getMaxRadius(), r));
        m_6596_();
        register();
    }

    private void register() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get().registerTower(f_58858_, f_58857_, true, frequency).radius = radius;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        register();
    }

    public void onRemoved() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get().unregisterTower(f_58858_);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("frequency", frequency);
        tag.m_128405_("radius", radius);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        frequency = tag.m_128441_("frequency") ? tag.m_128457_("frequency") : 88f;
        radius    = tag.m_128451_("radius");
    }
}
