package ru.alleno.agentp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import ru.alleno.FileManger;

@RunWith(RobolectricTestRunner.class)
public class TextFilesTest {

    @Test
    public void textIsWrittenAndReadBackInTheGivenEncoding() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "orders.txt");
        TextWriter w = new TextWriter(RuntimeEnvironment.getApplication(), f.getAbsolutePath(), "windows-1251");
        assertTrue(w.writeLine("Заказ 1"));
        assertTrue(w.write("Итого"));
        w.close();
        assertFalse(w.write("после закрытия"));
        // The new file is handed to the media scanner with the writer's context.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getAbsolutePath()));
        // A second writer appends.
        TextWriter more = new TextWriter(RuntimeEnvironment.getApplication(), f.getAbsolutePath(), "windows-1251");
        more.writeLine(": 5");
        more.close();
        assertEquals("Заказ 1\nИтого: 5\n", new String(Files.readAllBytes(f.toPath()), Charset.forName("windows-1251")));

        TextReader r = new TextReader(f.getAbsolutePath(), "windows-1251");
        assertEquals("Зак", r.read(3));
        assertEquals("аз 1", r.readLine());
        assertEquals("Итого: 5", r.readLine());
        assertEquals("", r.read(10));
        assertNull(r.readLine());
        r.close();
        assertNull(r.read(1));
    }

    @Test
    public void aMissingFileIsCreatedEmptyAndAnUnknownEncodingWritesNothing() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File missing = new File(dir, "new.txt");
        TextReader r = new TextReader(missing.getAbsolutePath(), "UTF-8");
        assertTrue(missing.exists());
        assertNull(r.readLine());
        TextWriter w = new TextWriter(RuntimeEnvironment.getApplication(), new File(dir, "x.txt").getAbsolutePath(), "no-such-charset");
        assertFalse(w.write("text"));
    }

    @Test
    public void filesAreListedByMask() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "masks");
        new File(dir, "sub").mkdirs();
        for (String name : new String[] {"a.txt", "b.txt.bak", "c.dat", "d(1).txt"})
            assertTrue(new File(dir, name).createNewFile());

        assertEquals(Arrays.asList("a.txt", "d(1).txt"), names(FileManger.filesList(dir.getPath(), "*.txt")));
        assertEquals(Arrays.asList("d(1).txt"), names(FileManger.filesList(dir.getPath(), "?(1)*")));
        assertEquals(Arrays.asList("a.txt", "b.txt.bak", "c.dat", "d(1).txt", "sub"), names(FileManger.filesList(dir.getPath(), "")));
        assertNull(FileManger.filesList(dir.getPath(), "a|b"));
        assertNull(FileManger.filesList(new File(dir, "none").getPath(), "*"));
        assertArrayEquals(new String[0], FileManger.filesList(new File(dir, "sub").getPath(), "*"));
    }

    private static java.util.List<String> names(String[] paths) {
        String[] names = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            names[i] = new File(paths[i]).getName();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
