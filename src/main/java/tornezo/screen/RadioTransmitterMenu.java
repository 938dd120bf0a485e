/*
 * Holds the client's copy of one transmitter's state for its screen. On the server it is built
 * straight from the block entity. On the client it is rebuilt from the buffer that writeOpenData
 * fills, so the reads in the buffer constructor must keep the exact order and types of those
 * writes. While the screen is open, its controls and incoming sync packets update this copy
 * through the setters.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.init.ModMenuTypes;

/**
 * The transmitter screen's copy of the transmitter's state. S2CTransmitterSync keeps the play
 * state current while the screen is open; frequency, volume and silence change only from here.
 */
public class RadioTransmitterMenu extends AbstractContainerMenu {
    /**
     * Fixed for the menu's life; the screen sends it with every packet, and the reach check
     * measures from it.
     */
    private final BlockPos blockPos;
    private float frequency;
    private float volume;
    private boolean playing;
    private boolean repeat;
    /**
     * Zero-based playlist slot; the screen shows it plus one.
     */
    private int currentIndex;
    /**
     * Wall-clock milliseconds that the screen subtracts from System.currentTimeMillis to get the
     * time into the track; the screen reads it only while playing.
     */
    private long startTime;
    private String currentTrackName;
    private String stationName;
    private boolean silenced;

    /** Reads what writeOpenData wrote, in its order. */
    public RadioTransmitterMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.RADIO_TRANSMITTER.get(), id);
        this.blockPos = buf.m_130135_();
        this.frequency = buf.readFloat();
        this.volume = buf.readFloat();
        this.playing = buf.readBoolean();
        this.repeat = buf.readBoolean();
        this.currentIndex = buf.readInt();
        this.startTime = buf.readLong();
        this.currentTrackName = buf.m_130277_();
        // Still read, so that the station name and silence flag after it come from the right
        // bytes.
        buf.m_130277_(); // the current URL, not shown
        this.stationName = buf.m_130277_();
        this.silenced = buf.readBoolean();
    }

    public RadioTransmitterMenu(int id, Inventory inv, RadioTransmitterBlockEntity tx) {
        super(ModMenuTypes.RADIO_TRANSMITTER.get(), id);
        this.blockPos = tx.m_58899_();
        this.frequency = tx.getFrequency();
        this.volume = tx.getVolume();
        this.playing = tx.isPlaying();
        this.repeat = tx.isRepeat();
        this.currentIndex = tx.getCurrentIndex();
        this.startTime = tx.getStartTime();
        // The server copy has no track name; only the client copy gets one, from the buffer.
        this.currentTrackName = "";
        this.stationName = tx.getStationName();
        this.silenced = tx.isSilenced();
    }

    /** The open buffer, for RadioTransmitterBlock and C2SOpenTransmitter alike. */
    public static void writeOpenData(FriendlyByteBuf buf, RadioTransmitterBlockEntity tx) {
        buf.m_130064_(tx.m_58899_());
        buf.writeFloat(tx.getFrequency());
        buf.writeFloat(tx.getVolume());
        buf.writeBoolean(tx.isPlaying());
        buf.writeBoolean(tx.isRepeat());
        buf.writeInt(tx.getCurrentIndex());
        buf.writeLong(tx.getStartTime());
        // The track name is the display name of the stack in the current playlist slot; an empty
        // slot is written as an empty string.
        ItemStack current = tx.getInventory().getStackInSlot(tx.getCurrentIndex());
        buf.m_130070_(current.m_41619_() ? "" : current.m_41786_().getString());
        // Written to keep the buffer's layout, even though the client constructor discards it.
        buf.m_130070_(tx.getCurrentUrl());
        buf.m_130070_(tx.getStationName());
        buf.writeBoolean(tx.isSilenced());
    }

    public BlockPos getBlockPos() { return blockPos; }
    public float getFrequency() { return frequency; }
    /** The frequency, volume and silence setters change only this copy; the screen sends them. */
    public void setFrequency(float f) { this.frequency = f; }
    public float getVolume() { return volume; }
    public void setVolume(float v) { this.volume = v; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean p) { this.playing = p; }
    public boolean isRepeat() { return repeat; }
    public void setRepeat(boolean r) { this.repeat = r; }
    public boolean isSilenced() { return silenced; }
    public void setSilenced(boolean s) { this.silenced = s; }
    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int i) { this.currentIndex = i; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long t) { this.startTime = t; }
    public String getCurrentTrackName() { return currentTrackName; }
    public void setCurrentTrackName(String n) { this.currentTrackName = n; }
    public String getStationName() { return stationName; }
    public void setStationName(String n) { this.stationName = n; }

    @Override
    public boolean m_6875_(Player player) {
        // The player must stay within 8 blocks of the block centre, since the squared distance is
        // compared with 64.
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // There are no slots, so a shift-click moves nothing and gets an empty stack back.
        return ItemStack.f_41583_;
    }
}
