// Stand-in engine of the recipe viewer (host API not served by any registry): only what this mod needs.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;

/** Loads each @JeiPlugin, runs its registerRecipes and keeps the info pages it adds. */
public final class JeiHost {
    /** One info page: the ingredient and its lines. */
    public record Info(Object ingredient, IIngredientType<?> type, List<Component> lines) {
    }

    private static final List<Info> infos = new ArrayList<>();

    private JeiHost() {
    }

    public static void load() {
        infos.clear();
        for (Class<?> c : standin.Scan.annotated(JeiPlugin.class)) {
            IModPlugin plugin;
            try {
                plugin = (IModPlugin) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load recipe viewer plugin " + c.getName(), e);
            }
            plugin.registerRecipes(new IRecipeRegistration() {
                @Override
                public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... lines) {
                    infos.add(new Info(ingredient, type, List.of(lines)));
                }
            });
        }
    }

    public static List<Info> infos() {
        return infos;
    }
}
