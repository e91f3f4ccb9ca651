/*
 * Registers the autocrafter menu type through Mekanism's container register, bound to
 * AldeTraBlockEntity so the menu constructor receives that tile. Calling register attaches the
 * register to the mod event bus.
 */
package com.aldetra.common.registration;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.inventory.AldeTraMenu;

import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ModMenus {

    private static final ContainerTypeDeferredRegister MENUS =
        new ContainerTypeDeferredRegister("aldetra");

    public static final ContainerTypeRegistryObject<AldeTraMenu> QIO_AUTOCRAFTER =
        MENUS.register("aldetra", AldeTraBlockEntity.class, AldeTraMenu::new);

    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
