// Stand-in for Minecraft's RegistryAccess: recipes only pass it along.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {
    }
}
