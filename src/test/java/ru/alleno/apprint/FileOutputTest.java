package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.awaitCore;
import static ru.alleno.apprint.PrintJobs.enc;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.webkit.WebViewProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.corestub.CoreHandler;
import ru.alleno.corestub.CoreLog;

/** Job 5: text printed to a file, HTML printed to PNG files. */
@RunWith(RobolectricTestRunner.class)
public class FileOutputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		CoreLog.clear();
	}

	@Test
	public void textToFileReplacesTheFileWithTheEncodedTextWithoutTags() throws Exception {
		File file = tmp.newFile("check.txt");
		Files.write(file.toPath(), new byte[100]);
		assertTrue(ApPrint.printToFile(file.getPath(), "<b>Итого</b>: <i>5</i> <u>шт</u>\r\n", "UTF-8"));
		// exactly the encoded bytes: no zero bytes past them, nothing left of the old file
		assertArrayEquals(enc("Итого: 5 шт\r\n", "UTF-8"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void htmlToPngFiles() throws Exception {
		AgentP2 activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		File png = new File(tmp.getRoot(), "page.png");
		RecordingWebViewShadow.last = null;
		new ApPrint.printToFileHTMLTask(activity, "file:///android_asset/page.html", png.getPath(), new PrintSettings(), null,
				new CoreHandler("ApPrint.printToFileHTML")).start();
		awaitCore("ApPrint.printToFileHTML", 1);
		RecordingWebViewShadow view = RecordingWebViewShadow.last;
		assertEquals("file:///android_asset/page.html", view.getLastLoadedUrl());
		assertFalse(new File(tmp.getRoot(), "page_0.png").exists());
		pageLoadedAndDrawn(view);

		// the renderer here gives no content height: one 1155 x 1705 band in the first page's file
		byte[] written = Files.readAllBytes(new File(tmp.getRoot(), "page_0.png").toPath());
		int images = 0;
		for (int at = 0; at >= 0; at = indexOf(written, PNG_END, at + 1))
			if (at > 0)
				images++;
		assertEquals(1, images);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(written, 0, written.length, size);
		assertEquals(1155, size.outWidth);
		assertEquals(1705, size.outHeight);
	}

	@Test
	public void htmlOfTwoPagesToOnePngFilePerPage() throws Exception {
		AgentP2 activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		new ApPrint.printToFileHTMLTask(activity, "file:///android_asset/page.html", new File(tmp.getRoot(), "page.png").getPath(),
				new PrintSettings(), null, new CoreHandler("ApPrint.printToFileHTML")).start();
		awaitCore("ApPrint.printToFileHTML", 1);
		RecordingWebViewShadow view = RecordingWebViewShadow.last;
		// a renderer that lays the page out two bands high at scale 1
		Object renderer = ReflectionHelpers.getField(view.webView, "mProvider");
		ReflectionHelpers.setField(view.webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, (proxy, method, args) -> method.getName().equals("getContentHeight") ? 2 * 1705
						: method.getName().equals("getScale") ? 1f : method.invoke(renderer, args)));
		pageLoadedAndDrawn(view);

		// each page a file of its own, holding one readable image
		for (String name : new String[] { "page_0.png", "page_1.png" }) {
			byte[] written = Files.readAllBytes(new File(tmp.getRoot(), name).toPath());
			assertEquals(name, indexOf(written, PNG_END, 0), indexOf(written, PNG_END, written.length - 12));
			assertEquals(name, 1705, BitmapFactory.decodeByteArray(written, 0, written.length).getHeight());
		}
	}

	private static final byte[] PNG_END = { 'I', 'E', 'N', 'D' };

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int k = 0; k < what.length; k++)
				if (data[i + k] != what[k])
					continue outer;
			return i;
		}
		return -1;
	}

	/** What the WebView does, on its own thread, once the page is loaded and drawn. */
	private static void pageLoadedAndDrawn(RecordingWebViewShadow view) throws InterruptedException {
		CountDownLatch drawn = new CountDownLatch(1);
		new Handler(view.webView.getWebViewLooper()).post(() -> {
			view.getWebViewClient().onPageFinished(view.webView, "file:///android_asset/page.html");
			view.pictureListener.onNewPicture(view.webView, null);
			drawn.countDown();
		});
		assertTrue(drawn.await(60, TimeUnit.SECONDS));
	}
}
