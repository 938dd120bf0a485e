// Stand-in for the game's InteractionResult (host API not served by any registry): only what this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }

    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
}
