/*
 * Reads generated metadata from properties text: values are trimmed, and a key that is absent or
 * blank fails with an IllegalStateException naming it.
 */
package dev.brinonix.cyancore.platform.metadata;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PropertiesCyanGeneratedMetadataTest {
    /**
     * modId is padded with spaces on both sides, which the first assertion expects trimmed away.
     */
    private static final String FULL = "modId= cyankeys \nmodVersion=0.1.1\ncyancoreVersion=0.1.2\n"
            + "loader=fabric\nminecraftVersion=1.21.11\n";

    @Test
    void trimsValuesAndNamesTheMissingOrBlankKey() throws IOException {
        assertEquals("cyankeys", read(FULL).modId());
        assertEquals("Missing required cyancore generated metadata property: loader",
                assertThrows(IllegalStateException.class, () -> read(FULL.replace("loader=fabric\n", ""))).getMessage());
        // "0.1.1" appears in FULL only as modVersion's value, so this blanks just that key to two
        // spaces.
        assertEquals("Missing required cyancore generated metadata property: modVersion",
                assertThrows(IllegalStateException.class, () -> read(FULL.replace("0.1.1", "  "))).getMessage());
    }

    private static PropertiesCyanGeneratedMetadata read(String text) throws IOException {
        return PropertiesCyanGeneratedMetadata.fromReader(new StringReader(text));
    }
}
