// Stand-in for FML's mod loading: sets the mod bus, constructs the @Mod class, registers the
// @Mod.EventBusSubscriber classes on the Forge bus, posts the registry events, client setup,
// the creative tab contents and, with game tests enabled, RegisterGameTestsEvent. Once per JVM.
package net.minecraftforge.fml;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.gametest.ForgeGameTestHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static Object mod;
    private static BuildCreativeModeTabContentsEvent functionalBlocks;

    private ModLoader() {
    }

    public static synchronized Object load(Class<?> modClass, Class<?>... subscribers) {
        if (mod != null) {
            return mod;
        }
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not a @Mod class");
        }
        IEventBus modBus = IEventBus.create();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        try {
            mod = modClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod construction failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Registers only the classes passed in, all on the Forge bus, where FML finds subscribers
        // by scanning and uses the bus each one names.
        for (Class<?> subscriber : subscribers) {
            if (subscriber.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(subscriber);
            }
        }
        // Posts RegisterEvent for just these four registries, where Forge posts one per registry.
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCK_ENTITY_TYPES));
        modBus.post(new RegisterEvent(ForgeRegistries.MENU_TYPES));
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.runEnqueuedWork();
        // Fills only the functional blocks tab, where Forge posts this event for each creative
        // tab.
        functionalBlocks = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256791_);
        modBus.post(functionalBlocks);
        if (ForgeGameTestHooks.isGametestEnabled()) {
            RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
            modBus.post(gameTests);
            gameTests.getHolders().forEach(GameTestRegistry::m_177501_);
        }
        return mod;
    }

    public static BuildCreativeModeTabContentsEvent functionalBlocksTab() {
        return functionalBlocks;
    }
}
