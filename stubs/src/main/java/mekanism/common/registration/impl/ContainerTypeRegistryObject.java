// Stand-in for Mekanism's ContainerTypeRegistryObject.
package mekanism.common.registration.impl;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.RegistryObject;

public class ContainerTypeRegistryObject<CONTAINER extends AbstractContainerMenu> {
    private final RegistryObject<MenuType<CONTAINER>> registryObject;

    ContainerTypeRegistryObject(RegistryObject<MenuType<CONTAINER>> registryObject) {
        this.registryObject = registryObject;
    }

    public MenuType<CONTAINER> get() {
        return registryObject.get();
    }
}
