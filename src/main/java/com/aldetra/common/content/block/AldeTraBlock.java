/*
 * Defines the machine block behind the QIO autocrafter block entity, with properties built from a
 * Mekanism block type and a ticker that forwards to Mekanism's client or server tick. On the
 * server, a player's interaction either binds the machine to the QIO frequency of a resolvable
 * portable dashboard in the used hand, or checks access and opens the GUI. Sustained data moves
 * from the block entity into the dropped item's data map and back into the block entity on
 * placement. The block entity is told to prepare just before the block is replaced by a different
 * block.
 */
package com.aldetra.common.content.block;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.registration.ModBlockEntities;
import com.aldetra.compat.mekanism.qio.MekanismQioContextResolver;
import com.aldetra.compat.mekanism.qio.QioMenuContext;
import com.aldetra.util.LangKeys;

import java.util.List;

import mekanism.common.block.attribute.Attribute;
import mekanism.common.block.interfaces.IHasTileEntity;
import mekanism.common.block.interfaces.ITypeBlock;
import mekanism.common.block.states.BlockStateHelper;
import mekanism.common.content.blocktype.BlockType;
import mekanism.common.content.blocktype.BlockTypeTile;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.util.ItemDataUtils;
import mekanism.common.util.WorldUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AldeTraBlock extends Block implements ITypeBlock, IHasTileEntity<AldeTraBlockEntity> {
    // Holds the type while the super constructor runs, before the field is assigned
    private static final ThreadLocal<BlockTypeTile<AldeTraBlockEntity>> CONSTRUCTING_TYPE = new ThreadLocal<>();

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * This field is null only while the super constructor runs, and getType falls back to
     * CONSTRUCTING_TYPE in that window.
     */
    private final BlockTypeTile<AldeTraBlockEntity> type;

    public AldeTraBlock(BlockTypeTile<AldeTraBlockEntity> type) {
        // prepareProperties stores the type in the thread-local before the superclass constructor
        // runs, because code reached from that constructor, such as m_7926_, can ask for getType
        // before this.type is assigned.
        super(prepareProperties(type));
        this.type = type;
        m_49959_(BlockStateHelper.getDefaultState(m_49966_()));
        // Cleared so that a block built later on the same thread cannot see this type.
        CONSTRUCTING_TYPE.remove();
    }

    private static BlockBehaviour.Properties prepareProperties(BlockTypeTile<AldeTraBlockEntity> type) {
        CONSTRUCTING_TYPE.set(type);
        return createProperties(type);
    }

    private static BlockBehaviour.Properties createProperties(BlockType type) {
        // Starts from fixed base values, then lets every attribute of the type adjust the same
        // Properties object in iteration order, so a later attribute can override an earlier one.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 16F).m_60999_();
        for (Attribute attribute : type.getAll()) {
            attribute.adjustProperties(properties);
        }
        return properties;
    }

    @Override
    public BlockType getType() {
        return type != null ? type : CONSTRUCTING_TYPE.get();
    }

    @Override
    public TileEntityTypeRegistryObject<AldeTraBlockEntity> getTileType() {
        // Every instance reports the same block entity type, whatever BlockTypeTile it was built
        // with.
        return ModBlockEntities.QIO_AUTOCRAFTER;
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> blockEntityType) {
        // One ticker serves both sides: the level flag picks tickClient or tickServer on each
        // call, and block entities of another class are skipped.
        BlockEntityTicker<BlockEntity> ticker = (tickerLevel, tickerPos, tickerState, blockEntity) -> {
            if (blockEntity instanceof AldeTraBlockEntity tile) {
                if (tickerLevel.f_46443_) {
                    TileEntityMekanism.tickClient(tickerLevel, tickerPos, tickerState, tile);
                } else {
                    TileEntityMekanism.tickServer(tickerLevel, tickerPos, tickerState, tile);
                }
            }
        };
        // Any other block entity type gets null and no ticker. The unchecked cast holds because
        // the lambda acts only on AldeTraBlockEntity.
        return blockEntityType == ModBlockEntities.QIO_AUTOCRAFTER.get() ? (BlockEntityTicker<T>) ticker : null;
    }

    @Override
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // Adds the properties derived from this block's type on top of the inherited ones. This
        // runs during the superclass constructor, which is why getType needs its fallback.
        BlockStateHelper.fillBlockStateContainer(this, builder);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return BlockStateHelper.getStateForPlacement(this, m_49966_(), context);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING is rotated; every other state property keeps its value.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)));
    }

    @Deprecated
    @Override
    public @NotNull InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // With no matching block entity at the position there is nothing to act on, so the
        // interaction passes.
        AldeTraBlockEntity tile = WorldUtils.getTileEntity(AldeTraBlockEntity.class, level, pos);
        if (tile == null) {
            return InteractionResult.PASS;
        }
        // The client side and non-server players stop here with a side-dependent result. Binding,
        // access checks and GUI opening all run only on the server.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // A dashboard context in the used hand takes priority over the GUI: the machine tries to
        // bind to that frequency instead.
        QioMenuContext frequencyContext = MekanismQioContextResolver.resolvePortableDashboardContext(serverPlayer, hand).orElse(null);
        if (frequencyContext != null) {
            // Each named bind outcome sends a translated message. Any other outcome sends nothing,
            // but every path still returns SUCCESS, so the GUI is not opened.
            switch (tile.tryBind(serverPlayer, frequencyContext.frequencyTarget())) {
                case BOUND -> serverPlayer.m_5661_(LangKeys.translate("block.aldetra.bound_frequency", frequencyContext.frequencyTarget().name()), true);
                case BUSY -> serverPlayer.m_5661_(LangKeys.translate("block.aldetra.rebind_busy"), true);
                case ACCESS_DENIED -> serverPlayer.m_5661_(LangKeys.translate("block.aldetra.access_denied"), true);
                default -> {
                }
            }
            return InteractionResult.SUCCESS;
        }
        // A player the block entity rejects gets a denial message, and SUCCESS still consumes the
        // interaction.
        if (!tile.canPlayerUse(serverPlayer)) {
            serverPlayer.m_5661_(LangKeys.translate("block.aldetra.access_denied"), true);
            return InteractionResult.SUCCESS;
        }
        return tile.openGui(serverPlayer);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The drop is always exactly one item of this block. When the loot context carries an
        // AldeTraBlockEntity, its sustained data is written into the item's data map, so breaking
        // and placing again keeps that state.
        ItemStack stack = new ItemStack(m_5456_());
        BlockEntity blockEntity = builder.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof AldeTraBlockEntity tile) {
            tile.writeSustainedData(ItemDataUtils.getDataMap(stack));
        }
        return List.of(stack);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Sustained data is restored only on the server, and only when the placed stack already
        // has a data map.
        if (level.f_46443_) {
            return;
        }
        AldeTraBlockEntity tile = WorldUtils.getTileEntity(AldeTraBlockEntity.class, level, pos);
        if (tile == null) {
            return;
        }
        CompoundTag dataMap = ItemDataUtils.getDataMapIfPresent(stack);
        if (dataMap != null) {
            tile.readSustainedData(dataMap);
        }
    }

    @Override
    public void m_6810_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState newState, boolean isMoving) {
        // This runs only on the server and only when the block itself changes, not on state-only
        // updates such as a new facing, so prepareForRemoval fires only on a real replacement, and
        // only when the level has a server to pass it.
        if (!level.f_46443_ && state.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof AldeTraBlockEntity tile && level.m_7654_() != null) {
                tile.prepareForRemoval(level.m_7654_());
            }
        }
        // Called last so the block entity is still present while prepareForRemoval runs.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

}
