// Stand-in for Forge's ForgeRegistry (host API not served by any registry): only what this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One registry ("minecraft:block", ...): ids in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<String, V> byId = new LinkedHashMap<>();
    private final Map<V, String> ids = new IdentityHashMap<>();

    public ForgeRegistry(String name) { this.name = name; }

    public String name() { return name; }

    /**
     * A repeated id silently replaces the old value here; Forge throws on a name registered twice.
     */
    void add(String id, V value) {
        V old = byId.put(id, value);
        if (old != null && old != value) ids.remove(old);
        ids.put(value, id);
    }

    private static ResourceLocation rl(String id) {
        int c = id.indexOf(':');
        return new ResourceLocation(id.substring(0, c), id.substring(c + 1));
    }

    @Override
    public ResourceLocation getKey(V value) {
        String id = ids.get(value);
        return id == null ? null : rl(id);
    }

    /**
     * Unknown keys give null here, while Forge returns a defaulted registry's default value.
     */
    @Override
    public V getValue(ResourceLocation key) { return byId.get(key.toString()); }

    @Override
    public boolean containsKey(ResourceLocation key) { return byId.containsKey(key.toString()); }

    @Override
    public Set<ResourceLocation> getKeys() {
        Set<ResourceLocation> s = new LinkedHashSet<>();
        for (String id : byId.keySet()) s.add(rl(id));
        return s;
    }

    @Override
    public Collection<V> getValues() { return new ArrayList<>(byId.values()); }

    @Override
    public String toString() { return name; }
}
