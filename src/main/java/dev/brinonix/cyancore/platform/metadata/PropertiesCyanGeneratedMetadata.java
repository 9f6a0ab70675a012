/*
 * Parses a generated properties resource into five required strings and serves them through the
 * CyanGeneratedMetadata accessors. Every reader, stream and classpath entry point loads a
 * Properties object and passes it to fromProperties. fromProperties checks each key with require
 * and builds one SimpleCyanGeneratedMetadata, and each accessor forwards to it. Any missing or
 * blank key throws IllegalStateException, so no instance is created with partial values.
 */
package dev.brinonix.cyancore.platform.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Objects;
import java.util.Properties;

/**
 * CyanGeneratedMetadata backed by generated properties resources.
 */
public final class PropertiesCyanGeneratedMetadata implements CyanGeneratedMetadata {
    /**
     * Default classpath resource holding the generated metadata.
     */
    public static final String DEFAULT_RESOURCE_PATH = "META-INF/cyancore/cyancore-generated.properties";

    /**
     * Set once by the private constructor. It holds the trimmed values that every accessor
     * returns.
     */
    private final SimpleCyanGeneratedMetadata delegate;

    /**
     * Private, so instances only come from the factories, after require has passed for all five
     * keys.
     */
    private PropertiesCyanGeneratedMetadata(SimpleCyanGeneratedMetadata delegate) {
        this.delegate = delegate;
    }

    /**
     * Parses generated metadata from properties.
     */
    public static PropertiesCyanGeneratedMetadata fromProperties(Properties properties) {
        Objects.requireNonNull(properties, "properties");
        // Keys are checked in argument order and the first missing one throws. For example, a file
        // with modId present but modVersion blank fails naming only modVersion, even if later keys
        // are also absent.
        return new PropertiesCyanGeneratedMetadata(new SimpleCyanGeneratedMetadata(
                require(properties, "modId"),
                require(properties, "modVersion"),
                require(properties, "cyancoreVersion"),
                require(properties, "loader"),
                require(properties, "minecraftVersion")
        ));
    }

    /**
     * Parses generated metadata from a reader.
     */
    public static PropertiesCyanGeneratedMetadata fromReader(Reader reader) throws IOException {
        Objects.requireNonNull(reader, "reader");
        Properties properties = new Properties();
        // The reader has already decoded the characters, so the caller chooses the charset.
        properties.load(reader);
        return fromProperties(properties);
    }

    /**
     * Parses generated metadata from a stream.
     */
    public static PropertiesCyanGeneratedMetadata fromStream(InputStream stream) throws IOException {
        Objects.requireNonNull(stream, "stream");
        Properties properties = new Properties();
        // Properties.load(InputStream) decodes bytes as ISO 8859-1, so non-Latin-1 characters must
        // be written as unicode escapes.
        properties.load(stream);
        return fromProperties(properties);
    }

    /**
     * Reads generated metadata from the default classpath resource.
     */
    public static PropertiesCyanGeneratedMetadata fromClasspath(ClassLoader classLoader) throws IOException {
        return fromClasspath(classLoader, DEFAULT_RESOURCE_PATH);
    }

    /**
     * Reads generated metadata from a named classpath resource.
     */
    public static PropertiesCyanGeneratedMetadata fromClasspath(ClassLoader classLoader, String resourcePath)
            throws IOException {
        Objects.requireNonNull(classLoader, "classLoader");
        Objects.requireNonNull(resourcePath, "resourcePath");
        // getResourceAsStream returns null when nothing matches the path. Try-with-resources
        // closes the stream after parsing, including when fromStream throws.
        try (InputStream stream = classLoader.getResourceAsStream(resourcePath)) {
            if (stream == null) {
                throw new IllegalStateException("Missing cyancore generated metadata resource on classpath: "
                        + resourcePath);
            }
            return fromStream(stream);
        }
    }

    @Override
    public String modId() {
        return delegate.modId();
    }

    @Override
    public String modVersion() {
        return delegate.modVersion();
    }

    @Override
    public String cyancoreVersion() {
        return delegate.cyancoreVersion();
    }

    @Override
    public String loader() {
        return delegate.loader();
    }

    @Override
    public String minecraftVersion() {
        return delegate.minecraftVersion();
    }

    /**
     * Whitespace-only values count as missing, and surrounding spaces are dropped. For example, "
     * 1.2.0 " yields "1.2.0", while "   " throws.
     */
    private static String require(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("Missing required cyancore generated metadata property: " + key);
        }
        return value.trim();
    }
}
