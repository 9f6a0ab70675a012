// Stand-in for Minecraft's net.minecraft.locale.Language: the English texts of every
// assets/<namespace>/lang/en_us.json in the classpath's directories, read once.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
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
import java.util.stream.Stream;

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
     * Fills %s and %1$s with the arguments; a text that does not fit its arguments is returned
     * unfilled.
     */
    public String format(String key, Object... args) {
        String text = getOrDefault(key);
        try {
            return String.format(Locale.ROOT, text, args);
        } catch (IllegalFormatException exception) {
            return text;
        }
    }

    /**
     * Reads assets/<namespace>/lang/en_us.json under one "assets" root if it is a directory (the
     * classpath's jars hold none here).
     */
    private void readAll(URL assets) throws IOException, URISyntaxException {
        if (!assets.getProtocol().equals("file")) {
            return;
        }
        List<Path> files;
        try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
            files = namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList();
        }
        for (Path file : files) {
            read(Files.newBufferedReader(file, StandardCharsets.UTF_8));
        }
    }

    private void read(Reader reader) throws IOException {
        try (reader) {
            JsonParser.parseReader(reader).getAsJsonObject()
                    .entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
