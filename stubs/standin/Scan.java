// Stand-in host piece (not served by any registry): finds annotated classes on the classpath, as the game's loader does.
package standin;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class Scan {
    /** The classes in the classpath's class folders that carry the (runtime) annotation. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (Path root : roots(loader)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                    // This is a raw byte search, not a class-file parse, so classes that merely
                    // reference the annotation also match, and isAnnotationPresent below weeds
                    // them out.
                    if (!contains(Files.readAllBytes(f), descriptor)) continue;
                    String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    if (c.isAnnotationPresent(annotation) && !found.contains(c)) found.add(c);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("scanning " + root, e);
            }
        }
        return found;
    }

    private static Set<Path> roots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources("");
            for (URL u : Collections.list(urls))
                if ("file".equals(u.getProtocol())) roots.add(Path.of(u.toURI()));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Only directories are scanned and jars on the classpath are skipped, though Forge's
        // loader reads classes inside mod jars.
        for (String e : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Path.of(e);
            if (Files.isDirectory(p)) roots.add(p.toAbsolutePath());
        }
        return roots;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
