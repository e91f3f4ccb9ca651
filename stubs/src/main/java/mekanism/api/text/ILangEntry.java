// Stand-in for Mekanism's ILangEntry: a translation key.
package mekanism.api.text;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ILangEntry {
    String getTranslationKey();

    default Component translate() {
        return Component.m_237115_(getTranslationKey());
    }
}
