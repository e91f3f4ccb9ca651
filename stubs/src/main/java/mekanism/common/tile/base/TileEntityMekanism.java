// Stand-in for Mekanism's TileEntityMekanism: block type, energy containers (asked for in the
// constructor), upgrades, active state, ticking, saving, container tracking and opening the GUI.
package mekanism.common.tile.base;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.providers.IBlockProvider;
import mekanism.common.block.interfaces.IHasTileEntity;
import mekanism.common.block.interfaces.ITypeBlock;
import mekanism.common.block.states.BlockStateHelper;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.holder.energy.IEnergyContainerHolder;
import mekanism.common.content.blocktype.BlockType;
import mekanism.common.content.blocktype.BlockTypeTile;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableFloatingLong;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.component.TileComponentUpgrade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public abstract class TileEntityMekanism extends BlockEntity implements IContentsListener {
    private static final String NBT_ENERGY = "EnergyContainers";
    private final IBlockProvider blockProvider;
    private final List<ITileComponent> components = new ArrayList<>();
    private final TileComponentUpgrade upgradeComponent;
    private final List<MachineEnergyContainer<?>> energyContainers;
    private boolean active;

    public TileEntityMekanism(IBlockProvider blockProvider, BlockPos pos, BlockState state) {
        super(((IHasTileEntity<?>) blockProvider.getBlock()).getTileType().get(), pos, state);
        this.blockProvider = blockProvider;
        this.upgradeComponent = getBlockType() instanceof BlockTypeTile<?> type && !type.getSupportedUpgrades().isEmpty()
                ? new TileComponentUpgrade(this) : null;
        IEnergyContainerHolder energy = getInitialEnergyContainers(this);
        this.energyContainers = energy == null ? List.of() : energy.getEnergyContainers();
    }

    protected IEnergyContainerHolder getInitialEnergyContainers(IContentsListener listener) {
        return null;
    }

    public BlockType getBlockType() {
        return ((ITypeBlock) blockProvider.getBlock()).getType();
    }

    public void addComponent(ITileComponent component) {
        components.add(component);
    }

    public List<ITileComponent> getComponents() {
        return components;
    }

    public TileComponentUpgrade getComponent() {
        return upgradeComponent;
    }

    public boolean supportsUpgrade(Upgrade upgrade) {
        return getBlockType() instanceof BlockTypeTile<?> type && type.getSupportedUpgrades().contains(upgrade);
    }

    public Direction getDirection() {
        BlockState state = m_58900_();
        return state.m_61138_(BlockStateProperties.f_61374_) ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
    }

    public boolean getActive() {
        return active;
    }

    /** Shows the active state on the block while the block is still there. */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        // Mekanism's tile waits a configured delay before showing a deactivation on the block;
        // this stub changes the block state at once.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            BlockState state = f_58857_.m_8055_(f_58858_);
            if (state.m_60734_() == m_58900_().m_60734_() && state.m_61138_(BlockStateHelper.activeProperty)) {
                f_58857_.m_7731_(f_58858_, state.m_61124_(BlockStateHelper.activeProperty, active), 3);
            }
        }
    }

    public void markForSave() {
        m_6596_();
    }

    @Override
    public void onContentsChanged() {
        markForSave();
    }

    public static void tickServer(Level level, BlockPos pos, BlockState state, TileEntityMekanism tile) {
        tile.onUpdateServer();
    }

    public static void tickClient(Level level, BlockPos pos, BlockState state, TileEntityMekanism tile) {
        tile.onUpdateClient();
    }

    protected void onUpdateServer() {
    }

    protected void onUpdateClient() {
    }

    public void addContainerTrackers(MekanismContainer container) {
        for (MachineEnergyContainer<?> energy : energyContainers) {
            container.track(SyncableFloatingLong.create(energy::getEnergy, energy::setEnergy));
        }
        if (upgradeComponent != null) {
            upgradeComponent.trackForMainContainer(container);
        }
    }

    /** Opens the block type's GUI: the menu on the server, and on the player's client the matching
     * menu around the client-side tile and its screen. */
    public InteractionResult openGui(Player player) {
        if (!(getBlockType() instanceof BlockTypeTile<?> type) || type.getGuiType() == null) {
            return InteractionResult.PASS;
        }
        MenuType<?> menuType = type.getGuiType().get();
        int containerId = player.nextContainerCounter();
        player.f_36096_ = menuType.create(containerId, player.m_150109_(), this);
        // Mekanism opens the client screen through a network packet; this stub builds the client
        // menu and screen directly, and only when the local client's player has the same UUID.
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_())
                && client.f_91073_.m_7702_(f_58858_) instanceof TileEntityMekanism clientTile) {
            AbstractContainerMenu clientMenu = menuType.create(containerId, client.f_91074_.m_150109_(), clientTile);
            client.f_91074_.f_36096_ = clientMenu;
            client.m_91152_(MenuScreens.create(menuType, clientMenu, client.f_91074_.m_150109_(),
                    Component.m_237115_(getBlockType().getDescription().getTranslationKey())));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ListTag energy = tag.m_128437_(NBT_ENERGY, CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < energy.size() && i < energyContainers.size(); i++) {
            energyContainers.get(i).deserializeNBT(energy.m_128728_(i));
        }
        components.forEach(component -> component.read(tag));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag energy = new ListTag();
        energyContainers.forEach(container -> energy.add(container.serializeNBT()));
        tag.m_128365_(NBT_ENERGY, energy);
        components.forEach(component -> component.write(tag));
    }
}
