package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;
import tornezo.init.ModSounds;
import tornezo.telephone.TelephoneCallManager;
import tornezo.telephone.TelephoneRegistry;

/**
 * BlockEntity проводного телефона. Хранит:
 *   - number — собственный номер.
 *   - state  — IDLE / RINGING / IN_CALL / DIALING. Определяет BlockState (так мы рисуем
 *              телефон на клиенте) и режим ПКМ.
 *   - номер регистрируется в TelephoneRegistry при onLoad.
 *
 * Состояние дублируется в BlockState (свойство state) для клиентского рендера.
 */
public class TelephoneBlockEntity extends BlockEntity {

    public static final int STATE_IDLE    = 0;
    public static final int STATE_RINGING = 1;
    public static final int STATE_IN_CALL = 2;
    /** Фейк-набор: звучат гудки ожидания, по истечении таймера — отбой и IDLE. */
    public static final int STATE_DIALING = 3;

    private String number = "";
    private int    state  = STATE_IDLE;
    /** Таймер звона (тики). RINGING: PHONE_RING каждые 6.5с. DIALING: PHONE_WAITING каждые 3с. */
    private int    ringTimer     = 0;
    /** Сколько ещё тиков до автоматического отбоя в DIALING. */
    private int    fakeRingTimer = 0;

    public TelephoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TELEPHONE.get(), pos, state);
    }

    // ===== ПУБЛИЧНОЕ API =====

    public String getNumber() { return number; }
    public int getState() { return state; }

    /** Задаёт номер телефона с проверкой уникальности. Если номер занят — номер не меняется. */
    public void setNumber(String newNumber) {
        // On the client the value is taken as-is, with no trimming or registry check; it only
        // mirrors what the server sent.
        if (f_58857_ == null || f_58857_.f_46443_) {
            this.number = newNumber == null ? "" : newNumber;
            return;
        }
        String safeNew = newNumber == null ? "" : newNumber.trim();
        String oldNumber = this.number;
        org.apache.logging.log4j.LogManager.getLogger("TorneZo")
            .info("[TorneZo][phone] setNumber: old='{}' new='{}' pos={}", oldNumber, safeNew, f_58858_);
        // Тот же номер — ничего не делаем.
        if (safeNew.equals(oldNumber)) return;
        // Registry entries are keyed by dimension id string and position, and unregister must be
        // called with the same pair.
        String dim = f_58857_.m_46472_().m_135782_().toString();
        // Новый номер не пустой — проверяем уникальность.
        if (!safeNew.isEmpty()) {
            // The new number is registered before the old one is released, so when the new number
            // is taken the phone keeps its old registration intact.
            if (!TelephoneRegistry.register(safeNew, dim, f_58858_)) {
                org.apache.logging.log4j.LogManager.getLogger("TorneZo")
                    .warn("[TorneZo][phone] setNumber: '{}' is taken — abort", safeNew);
                return; // занят
            }
        }
        // Снимаем старый номер из реестра.
        if (!oldNumber.isEmpty()) TelephoneRegistry.unregister(oldNumber, dim, f_58858_);
        this.number = safeNew;
        m_6596_();
        syncToClient();
    }

    /**
     * Фейк-набор: телефон ставится в состояние STATE_DIALING (звучит PHONE_WAITING).
     * Через {@code durationTicks} автоматически проигрывает PHONE_HANGUP_PEER и
     * возвращается в IDLE.
     */
    public void startFakeRing(int durationTicks) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // The timer is set before the state change, so it holds even when the phone is already
        // DIALING and setState returns early.
        this.fakeRingTimer = durationTicks; // таймер автоматического hangup
        // setState(STATE_DIALING) не сбрасывает fakeRingTimer (это отдельное поле,
        // не state), так что таймер сохранится.
        setState(STATE_DIALING);
    }

    /** Меняем состояние и синхронизуем BlockState для корректного рендера. */
    public void setState(int newState) {
        // Setting the same state is a no-op: no resync, and ringTimer is not reset.
        if (this.state == newState) return;
        int oldState = this.state;
        this.state = newState;
        // With ringTimer reset, the first tick in RINGING or DIALING hits ringTimer == 1 and
        // sounds immediately.
        this.ringTimer = 0; // сбрасываем длительность звона при переходе
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            BlockState old = m_58900_();
            // Flag 3 both updates neighbours and sends the new block state to clients for
            // rendering.
            f_58857_.m_7731_(f_58858_, old.m_61124_(TelephoneBlock.STATE, newState), 3);
            syncToClient();
            // При выходе из RINGING или DIALING останавливаем звонок/гудки у клиентов рядом.
            if ((oldState == STATE_RINGING || oldState == STATE_DIALING) && f_58857_ instanceof ServerLevel sl) {
                TelephoneBlock.stopPhoneSounds(sl, f_58858_);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.f_46443_) return;
        String dim = f_58857_.m_46472_().m_135782_().toString();
        // Проверяем/регистрируем номер
        if (number == null || number.isEmpty()) {
            number = TelephoneRegistry.generateUnused();
            TelephoneRegistry.register(number, dim, f_58858_);
            m_6596_();
        } else {
            // Номер не удалось зарегистрировать за этой позицией — генерим новый.
            if (!TelephoneRegistry.register(number, dim, f_58858_)) {
                number = TelephoneRegistry.generateUnused();
                TelephoneRegistry.register(number, dim, f_58858_);
                m_6596_();
            }
        }
        // После загрузки телефон всегда в IDLE; setState keeps the rendered block state in step.
        setState(STATE_IDLE);
    }

    @Override
    public void m_7651_() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Снимаем звонок, если телефон не в IDLE — иначе собеседник останется
            // в IN_CALL без возможности hangup.
            if (state != STATE_IDLE) {
                TelephoneCallManager.CallSide side = TelephoneCallManager.get(f_58858_);
                TelephoneCallManager.hangup(f_58858_);
                if (side != null) {
                    TelephoneBlock.syncPeerStateAndHangup(f_58857_.m_7654_(), side);
                }
            }
            if (!number.isEmpty()) TelephoneRegistry.unregister(number, f_58857_.m_46472_().m_135782_().toString(), f_58858_);
        }
        super.m_7651_();
    }

    // ===== СЕРВЕРНЫЙ ТИК =====

    public static void serverTick(Level lvl, BlockPos pos, BlockState state, TelephoneBlockEntity be) {
        if (be.state == STATE_RINGING) {
            be.ringTimer++;
            // Звонок сразу и затем каждые 130 тиков (6.5с).
            if (be.ringTimer == 1 || be.ringTimer % 130 == 0) {
                lvl.m_5594_(null, pos, ModSounds.PHONE_RING.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // One burst of 4 particles per second, spread 0.3/0.1/0.3 around a point 1.1 above the
            // block.
            if (be.ringTimer % 20 == 0 && lvl instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123758_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5,
                    4, 0.3, 0.1, 0.3, 0.0);
            }
        } else if (be.state == STATE_DIALING) {
            be.ringTimer++;
            // Гудки "я набираю" — каждые 3с чуть тише
            if (be.ringTimer == 1 || be.ringTimer % 60 == 0) {
                lvl.m_5594_(null, pos, ModSounds.PHONE_WAITING.get(),
                    SoundSource.BLOCKS, 0.7F, 1.0F);
            }
            // Фейк-hangup: когда таймер дотикал — проигрываем HANGUP_PEER и IDLE
            if (be.fakeRingTimer > 0) {
                be.fakeRingTimer--;
                if (be.fakeRingTimer == 0) {
                    lvl.m_5594_(null, pos,
                        ModSounds.PHONE_HANGUP_PEER.get(),
                        SoundSource.BLOCKS, 0.9F, 1.0F);
                    // Going to IDLE from DIALING also makes setState stop the waiting tone for
                    // nearby players.
                    be.setState(STATE_IDLE);
                }
            }
        } else {
            // In IDLE and IN_CALL both timers are cleared, so a stale countdown cannot resume
            // later.
            be.ringTimer = 0;
            be.fakeRingTimer = 0;
        }
    }

    // ===== СОХРАНЕНИЕ / СИНХРОНИЗАЦИЯ =====

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("number", number);
        tag.m_128405_("state", state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        number = tag.m_128441_("number") ? tag.m_128461_("number") : "";
        // Missing keys fall back to an empty number and IDLE.
        state  = tag.m_128441_("state")  ? tag.m_128451_("state") : STATE_IDLE;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries the same fields as the save, so the client receives the number
        // and state.
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    private void syncToClient() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Passing the same state as old and new only triggers a resend of the block entity data to
        // clients.
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
}
