// Stand-in for Mekanism's ContainerTypeDeferredRegister: menu types around a tile class.
package mekanism.common.registration.impl;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ContainerTypeDeferredRegister {
    private final DeferredRegister<MenuType<?>> register;

    public ContainerTypeDeferredRegister(String modId) {
        this.register = DeferredRegister.create(ForgeRegistries.MENU_TYPES, modId);
    }

    public <TILE extends TileEntityMekanism, CONTAINER extends AbstractContainerMenu> ContainerTypeRegistryObject<CONTAINER> register(
            String name, Class<TILE> tileClass, TileContainerFactory<TILE, CONTAINER> factory) {
        return new ContainerTypeRegistryObject<>(register.register(name,
                () -> new MenuType<>((id, inv, tile) -> factory.create(id, inv, tileClass.cast(tile)))));
    }

    public void register(IEventBus bus) {
        register.register(bus);
    }

    @FunctionalInterface
    public interface TileContainerFactory<TILE extends TileEntityMekanism, CONTAINER extends AbstractContainerMenu> {
        CONTAINER create(int id, Inventory inv, TILE tile);
    }
}
