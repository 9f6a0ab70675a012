// Stand-in for Minecraft's net.minecraft.locale.Language: the English texts of every
// assets/<namespace>/lang/en_us.json on the classpath, read once.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    protected Language() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                readAll(assets);
            }
        } catch (IOException | URISyntaxException exception) {
            throw new UncheckedIOException(new IOException("Cannot read the language files", exception));
        }
    }

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /**
     * Fills %s and %1$s with the arguments (components by their text); a text that does not fit its
     * arguments is returned unfilled.
     */
    public String format(String key, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        String text = getOrDefault(key);
        try {
            return String.format(Locale.ROOT, text, values);
        } catch (IllegalFormatException exception) {
            return text;
        }
    }

    /**
     * Reads assets/<namespace>/lang/en_us.json under one "assets" root, a directory or a jar.
     */
    private void readAll(URL assets) throws IOException, URISyntaxException {
        if (assets.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                    read(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8));
                }
            }
        } else if (assets.getProtocol().equals("file")) {
            List<Path> files;
            try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                files = namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList();
            }
            for (Path file : files) {
                read(Files.newBufferedReader(file, StandardCharsets.UTF_8));
            }
        }
    }

    private void read(Reader reader) throws IOException {
        try (reader) {
            JsonParser.parseReader(reader).getAsJsonObject()
                    .entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
