package com.calvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** MscMain.loadFonts registers each bundled font under the name this table reads. */
public class FontNameTableTest {
    @Test
    public void readsTheFullNameOfATrueTypeFont() throws Exception {
        FontNameTable table = new FontNameTable();
        table.load(new File(getClass().getResource("DejaVuSansMono-Oblique.ttf").toURI()).getPath());
        assertEquals("DejaVu Sans Mono Oblique", table.getFontName());
    }

    @Test
    public void aFileThatIsNoTrueTypeFontHasNoName() throws Exception {
        File file = File.createTempFile("font", ".otf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("OTTO\0\0\0\0\0\0\0\0".getBytes("ISO-8859-1"));
        }
        FontNameTable table = new FontNameTable();
        table.load(file.getPath());
        assertNull(table.getFontName());
        file.delete();
    }
}
