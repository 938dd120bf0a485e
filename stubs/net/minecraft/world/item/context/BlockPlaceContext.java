// Stand-in for the game's BlockPlaceContext (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Placing a block: at the clicked position when it holds air, else beside it on the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_8083_(), ctx.m_43719_());
        this.replaceClicked = ctx.m_43725_().m_8055_(ctx.m_8083_()).m_60795_();
    }

    @Override
    public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_()); }

    /** Whether the target position is free. */
    public boolean m_7059_() { return m_43725_().m_8055_(m_8083_()).m_60795_(); }
}
