// Stand-in for Forge's ForgeGameTestHooks: game tests run when forge.enableGameTest is true.
package net.minecraftforge.gametest;

public final class ForgeGameTestHooks {
    private ForgeGameTestHooks() {
    }

    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.enableGameTest");
    }
}
