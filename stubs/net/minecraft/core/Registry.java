package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's registry: looks up what was registered, by id and by value.
 */
public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    /**
     * A second value under one id replaces the first here, while Minecraft's registry rejects the
     * duplicate.
     */
    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    /** The id of a value, or null when it is not registered. */
    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }
}
