// Stand-in for Forge's DeferredRegister (host API not served by any registry): only what this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new java.util.LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = (ForgeRegistry<T>) registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        // Forge's DeferredRegister accepts any registry key; this stub backs only the creative-tab
        // key and throws for every other one.
        if ((Object) key != Registries.f_279569_) throw new IllegalArgumentException("no stand-in registry for " + key);
        return new DeferredRegister<>((IForgeRegistry<B>) (IForgeRegistry<?>) ForgeRegistries.CREATIVE_MODE_TABS, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> ro = new RegistryObject<>(modid, name);
        // Forge throws on a duplicate name or on a call after the RegisterEvent has fired; this
        // stub checks neither.
        entries.put(ro, sup);
        return ro;
    }

    /** Builds the entries when the bus fires registration of this register's registry. */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, e -> {
            if (e.getForgeRegistry() == registry) addEntries();
        });
    }

    @SuppressWarnings("unchecked")
    private void addEntries() {
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            RegistryObject<T> ro = (RegistryObject<T>) e.getKey();
            // The game registers once per launch: a later world keeps the objects built first.
            if (ro.value == null) ro.value = e.getValue().get();
            registry.add(ro.id(), ro.value);
        }
    }

    @SuppressWarnings("unchecked")
    public List<RegistryObject<T>> getEntries() {
        List<RegistryObject<T>> l = new ArrayList<>();
        for (RegistryObject<? extends T> ro : entries.keySet()) l.add((RegistryObject<T>) ro);
        return l;
    }
}
