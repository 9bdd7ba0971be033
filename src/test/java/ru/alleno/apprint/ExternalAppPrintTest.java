package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alleno.apprint.PrintJobs.enc;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.mediastub.MediaStoreProvider;

/** Job 6: pages written to the media store, then an app chooser sends them to a print app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppPrintTest {

	private AgentP2 activity;
	private MediaStoreProvider media;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
	}

	@Test
	public void textPagesGoToTheSamsungPrintApp() throws Exception {
		install("com.sec.print.mobileprint");
		assertTrue(printToExternalApp("t_PrintAsFile", "Стр <b>1</b>\fСтр 2", "cp866"));
		ArrayList<Uri> pages = awaitPages(MediaStore.Files.getContentUri("external"), 2);

		ContentValues row = media.row(pages.get(0));
		assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("\\d\\d_\\d\\d_\\d\\d_printPage_0\\.txt"));
		assertTrue(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).matches("Documents/AlleNoPrint/\\d{4}-\\d\\d-\\d\\d"));
		// encoded once, in the job's code page
		assertArrayEquals(enc("Стр 1", "IBM866"), Files.readAllBytes(media.file(pages.get(0)).toPath()));
		assertArrayEquals(enc("Стр 2", "IBM866"), Files.readAllBytes(media.file(pages.get(1)).toPath()));

		Intent sent = chooseApp(0);
		assertEquals("com.sec.print.mobileprint.action.PRINT", sent.getAction());
		assertEquals(pages, sent.getSerializableExtra("com.sec.print.mobileprint.extra.MULTIPLE_CONTENTS"));
		assertEquals("DOCUMENT", sent.getStringExtra("com.sec.print.mobileprint.extra.CONTENT_TYPE"));
		assertEquals("DOCUMENT_PRINT", sent.getStringExtra("com.sec.print.mobileprint.extra.OPTION_TYPE"));
		assertEquals("TRUE", sent.getStringExtra("com.sec.print.mobileprint.extra.AUTO_RETURN"));
		assertTrue(sent.getStringExtra("com.sec.print.mobileprint.extra.JOB_NAME").matches("AlleNo_\\d\\d_\\d\\d_PrintJob"));
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagePagesGoToAGenericPrintAppOrAreShared() throws Exception {
		install("com.nokoprint");
		ResolveInfo printActivity = new ResolveInfo();
		printActivity.activityInfo = new ActivityInfo();
		printActivity.activityInfo.applicationInfo = new ApplicationInfo();
		printActivity.activityInfo.applicationInfo.packageName = "com.nokoprint";
		printActivity.activityInfo.name = "com.nokoprint.PrintActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND_MULTIPLE).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), printActivity);

		assertTrue(printToExternalApp("t_PrintAsImage", "Итого: 5\r\nПодпись", "UTF-8"));
		ArrayList<Uri> pages = awaitPages(1);
		assertEquals("image/jpeg", media.row(pages.get(0)).getAsString(MediaStore.MediaColumns.MIME_TYPE));
		byte[] jpeg = Files.readAllBytes(media.file(pages.get(0)).toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.share).performClick();
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
		assertEquals("image/jpeg", shared.getType());
		assertEquals(pages, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		Intent sent = chooseApp(0);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals("com.nokoprint/com.nokoprint.PrintActivity", sent.getComponent().flattenToString());
		assertEquals(pages, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags());
	}

	@Test
	public void htmlIsPreviewedBeforeThePagesGoToTheChooser() throws Exception {
		String page = "<html><body>Заказ №5</body></html>";
		RecordingWebViewShadow.last = null;
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(printToExternalApp("t_PrintAsHTML", page, "UTF-8"));
		CustomWebView view = (CustomWebView) RecordingWebViewShadow.last.webView;
		assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertEquals(before, ShadowDialog.getLatestDialog());
		// the preview opens once the page has rendered
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		assertEquals(R.id.preview_view, view.getId());
		android.widget.Button confirm = preview.findViewById(R.id.preview_confirm_button);
		assertEquals("Печать", confirm.getText().toString());
		assertEquals("Отмена", ((android.widget.Button) preview.findViewById(R.id.preview_cancel_button)).getText().toString());

		confirm.performClick();
		assertFalse(preview.isShowing());
		// the renderer here draws nothing, so there are no pages; the chooser still opens
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		assertNotNull(chooser.findViewById(R.id.share));
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
		shadowOf(activity.getPackageManager()).setApplicationIcon(packageName, new android.graphics.drawable.ColorDrawable());
	}

	/** The core's call: ApPrint.printToExternalApp (private, reached through JNI). */
	private boolean printToExternalApp(String type, String data, String encoding) {
		return ReflectionHelpers.callStaticMethod(ApPrint.class, "printToExternalApp",
				ClassParameter.from(android.content.Context.class, activity),
				ClassParameter.from(ExternalAppPrinter.PrintersType.class, ExternalAppPrinter.PrintersType.valueOf(type)),
				ClassParameter.from(String.class, data), ClassParameter.from(String.class, encoding),
				ClassParameter.from(String.class, ""), ClassParameter.from(int.class, 100),
				ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
	}

	/** The Uris the chooser offers, once every page file has been written. */
	private ArrayList<Uri> awaitPages(int count) throws InterruptedException {
		return awaitPages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, count);
	}

	private ArrayList<Uri> awaitPages(Uri collection, int count) throws InterruptedException {
		ArrayList<Uri> pages = new ArrayList<Uri>();
		for (int i = 1; i <= count; i++)
			pages.add(Uri.parse(collection + "/" + i));
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean written = true;
			for (Uri page : pages)
				written &= media.file(page).length() > 0;
			if (written)
				return pages;
			Thread.sleep(5);
		}
		throw new AssertionError("page files not written");
	}

	private Intent chooseApp(int position) {
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ListView apps = chooser.findViewById(R.id.app_chooser_list);
		assertEquals(View.GONE, chooser.findViewById(R.id.app_chooser_high_api).getVisibility());
		shadowOf(apps).performItemClick(position);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(sent);
		return sent;
	}
}
