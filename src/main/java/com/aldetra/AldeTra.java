/*
 * Constructed once by the mod loader, it puts every registry of the mod onto the mod event bus,
 * sets up networking and the shared bootstrap, and adds the client wiring only on a physical
 * client. The registries are attached in the constructor so their entries exist before the bus
 * fires its registration events.
 */
package com.aldetra;

import com.aldetra.client.ClientBootstrap;
import com.aldetra.common.CommonBootstrap;
import com.aldetra.common.registration.ModBlockEntities;
import com.aldetra.common.registration.ModBlocks;
import com.aldetra.common.registration.ModMenus;
import com.aldetra.network.ModNetwork;
import com.aldetra.util.ModLog;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Mod entry point. Registers blocks, block entities, menus and networking, then runs
 * {@link CommonBootstrap} and, on the client, {@link ClientBootstrap}.
 */
@Mod(AldeTra.MOD_ID)
public final class AldeTra {

    public static final String MOD_ID = "aldetra";
    public static final String MOD_NAME = "QIO AutoCrafter";
    public static final String MEKANISM_MOD_ID = "mekanism";

    public AldeTra() {
        ModLog.info("Bootstrapping {}.", MOD_NAME);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenus.register(modBus);
        ModNetwork.init();
        CommonBootstrap.init(modBus);

        // The check uses the physical side, so a dedicated server never loads ClientBootstrap or
        // the client classes it references.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientBootstrap.init(modBus);
        }
    }
}
