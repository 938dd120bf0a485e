// Stand-in for Forge's RegistryObject (host API not served by any registry): only what this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public class RegistryObject<T> implements Supplier<T> {
    private final String namespace, path;
    T value;

    RegistryObject(String namespace, String path) { this.namespace = namespace; this.path = path; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + namespace + ":" + path);
        return value;
    }

    public boolean isPresent() { return value != null; }

    String id() { return namespace + ":" + path; }

    public ResourceLocation getId() { return new ResourceLocation(namespace, path); }
}
