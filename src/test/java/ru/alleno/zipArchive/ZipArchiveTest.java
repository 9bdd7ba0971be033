package ru.alleno.zipArchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context context;

	@Before
	public void setUp() {
		CoreLog.clear();
		context = RuntimeEnvironment.getApplication();
	}

	private File zip(String... names) throws Exception {
		File f = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String n : names) {
				out.putNextEntry(new ZipEntry(n));
				out.write(n.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return f;
	}

	/** Runs the main looper until the core has got an end or an error (or 10 s pass). */
	private static List<String> events() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (CoreLog.find("ZipArchive.onEnd").isEmpty() && CoreLog.find("ZipArchive.onError").isEmpty()
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return CoreLog.entries();
	}

	@Test
	public void unzipsWithProgressAndDeletesTheArchive() throws Exception {
		File zip = zip("a.txt", "b.txt", "c.txt");
		File dest = new File(tmp.getRoot(), "out");
		assertTrue(new ZipArchive(context, zip.getPath()).unzipArchive(dest.getPath()));
		assertEquals("[ZipArchive.onUnzipping[0, 0], ZipArchive.onUnzipping[0, 33], ZipArchive.onUnzipping[0, 66], "
			+ "ZipArchive.onUnzipping[0, 100], ZipArchive.onEnd[0]]", events().toString());
		assertEquals("c.txt", new String(Files.readAllBytes(new File(dest, "c.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(zip.exists());
	}

	@Test
	public void entryInAFolderWithoutItsDirectoryEntryIsWritten() throws Exception {
		File zip = zip("img/a.txt");
		File dest = new File(tmp.getRoot(), "out");
		new ZipArchive(context, zip.getPath()).unzipArchive(dest.getPath());
		assertEquals("[ZipArchive.onUnzipping[0, 0], ZipArchive.onUnzipping[0, 100], ZipArchive.onEnd[0]]", events().toString());
		assertEquals("img/a.txt", new String(Files.readAllBytes(new File(dest, "img/a.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void emptyArchiveEnds() throws Exception {
		File zip = zip();
		new ZipArchive(context, zip.getPath()).unzipArchive(new File(tmp.getRoot(), "out").getPath());
		assertEquals("[ZipArchive.onUnzipping[0, 100], ZipArchive.onEnd[0]]", events().toString());
	}

	@Test
	public void entryLeavingTheTargetAndMissingArchiveGiveErrors() throws Exception {
		File zip = zip("../evil.txt");
		File dest = new File(tmp.getRoot(), "out");
		new ZipArchive(context, zip.getPath()).unzipArchive(dest.getPath());
		assertEquals("[ZipArchive.onUnzipping[0, 0], ZipArchive.onError[0, 1]]", events().toString());
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertFalse(zip.exists());

		CoreLog.clear();
		new ZipArchive(context, new File(tmp.getRoot(), "none.zip").getPath()).unzipArchive(dest.getPath());
		List<String> got = events();
		assertEquals(got.toString(), 1, got.size());
		assertTrue(got.toString(), got.get(0).startsWith("ZipArchive.onError[0, "));
	}
}
