// Stand-in for Minecraft's registry Holder: a value with its key and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record Holder<T>(T m_203334_, Optional<ResourceKey<T>> m_203543_, Set<TagKey<T>> tags) {
    public static <T> Holder<T> direct(T value) {
        return new Holder<>(value, Optional.empty(), Set.of());
    }

    public Stream<TagKey<T>> m_203616_() {
        return tags.stream();
    }
}
