// Stand-in for Minecraft's BlockPlaceContext: who places what where.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record BlockPlaceContext(Player m_43723_, InteractionHand hand, BlockPos m_8083_) {
    public Level m_43725_() {
        return m_43723_.m_9236_();
    }

    public ItemStack m_43722_() {
        return m_43723_.m_21120_(hand);
    }

    /** getHorizontalDirection: the way the player looks. */
    public Direction m_8125_() {
        return m_43723_.m_6350_();
    }
}
