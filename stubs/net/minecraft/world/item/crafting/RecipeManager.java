// Stand-in for the game's RecipeManager (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The recipes of the data files data/<namespace>/recipes/<path>.json on the classpath, each built by the
 * serializer registered under its "type" (with its "category"); types with no registered serializer are skipped.
 */
public class RecipeManager {
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern CATEGORY = Pattern.compile("\"category\"\\s*:\\s*\"([^\"]+)\"");

    private Map<ResourceLocation, Recipe<?>> recipes;

    /**
     * Recipes are read once, on first use, from every classpath data folder. The game reads them
     * from datapacks and reloads them.
     */
    private Map<ResourceLocation, Recipe<?>> recipes() {
        if (recipes != null) return recipes;
        recipes = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) load(url.toURI());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read recipes", e);
        }
        return recipes;
    }

    private void load(URI root) throws IOException {
        if ("jar".equals(root.getScheme())) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(root, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(root);
            }
            walk(fs.provider().getPath(root));
        } else walk(Path.of(root));
    }

    private void walk(Path data) throws IOException {
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(data)) {
            s.filter(p -> p.toString().endsWith(".json")).forEach(files::add);
        }
        for (Path f : files) {
            Path rel = data.relativize(f);
            if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("recipes")) continue;
            String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
            ResourceLocation id = new ResourceLocation(rel.getName(0) + ":" + path.substring(0, path.length() - 5));
            String json = Files.readString(f);
            Matcher type = TYPE.matcher(json);
            if (!type.find()) continue;
            // Only the type and category are taken from the file, by regular expression; the
            // game's serializers parse the whole JSON. A type with no serializer is skipped here
            // without a word, where the game logs a parsing error.
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type.group(1)));
            if (serializer == null) continue;
            Matcher cat = CATEGORY.matcher(json);
            CraftingBookCategory category = cat.find()
                    ? CraftingBookCategory.valueOf(cat.group(1).toUpperCase(Locale.ROOT)) : CraftingBookCategory.MISC;
            recipes.put(id, serializer.create(id, category));
        }
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(recipes().get(id)); }

    /** The first recipe of the type matching the container. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes().values())
            if (r.m_6671_() == type && ((T) r).m_5818_(container, level)) return Optional.of((T) r);
        return Optional.empty();
    }
}
