package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.controls.GalleryBase;
import ru.alleno.apwnd.controls.Gallery;
import ru.alleno.apwnd.data.proxy.HierarchicalDataSourceBase;
import ru.alleno.apwnd.graphics.Picture;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HorizontalScrollingGalleryTest {
	private static final String PHOTO = "Фото";
	private AgentP2 activity;
	private ExactLayout host;
	private HorizontalScrollingGallery gallery;
	private HierarchicalDataSourceBase source;
	private Gallery inner;

	/** As the core does over JNI: writes the object's private _wrapperPtr. */
	private static <T> T wrap(T obj, Class<?> declaring, long ptr) throws Exception {
		Field f = declaring.getDeclaredField("_wrapperPtr");
		f.setAccessible(true);
		f.setLong(obj, ptr);
		return obj;
	}

	private Picture photo(String id, int color, String description) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(activity.getCacheDir(), id + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Picture picture = new Picture(activity, id, file.getAbsolutePath());
		picture.setDescription(description);
		return picture;
	}

	@Before
	public void setUp() throws Exception {
		CoreLog.clear();
		activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		host = new ExactLayout(activity);
		activity.setContentView(host);
		// the core fills its data source: a group of two photos and one without, and a photo
		source = wrap(new HierarchicalDataSourceBase(), HierarchicalDataSourceBase.class, 31);
		source.addItem(0, 100, true);
		source.addItem(100, 101, false);
		source.setCellData(101, PHOTO, photo("p101", Color.RED, "Молоко 1 л"));
		source.addItem(100, 102, false);
		source.setCellData(102, PHOTO, photo("p102", Color.GREEN, "Кефир"));
		source.addItem(100, 103, false);
		source.addItem(0, 104, false);
		source.setCellData(104, PHOTO, photo("p104", Color.BLUE, "Хлеб\nржаной"));

		gallery = wrap(new HorizontalScrollingGallery(activity, 0, 0, 400, 300), HorizontalScrollingGallery.class, 21);
		host.addView(gallery);
		gallery.setDataMember(PHOTO);
		gallery.setDataSource(source);
		inner = (Gallery) gallery.getChildAt(0);
		settle();
	}

	/**
	 * Lets the gallery run as the device would: the clock goes on in small steps, one due task at a
	 * time (the gallery's scrolling posts itself until it has moved), and the pictures decoded in
	 * the background reach the main thread.
	 */
	private void settle() throws InterruptedException {
		Looper main = Looper.getMainLooper();
		for (int i = 0; i < 1500; i++) {
			if (i % 10 == 0) {
				host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
				host.layout(0, 0, 400, 300);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			Duration next = shadowOf(main).getNextScheduledTaskTime();
			if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis())
				shadowOf(main).runOneTask();
			else if (i % 20 == 0)
				Thread.sleep(2);
		}
	}

	private GalleryBase.ImageFrame selectedFrame() {
		return (GalleryBase.ImageFrame) inner.getSelectedView();
	}

	private int shownColor() {
		BitmapDrawable d = (BitmapDrawable) selectedFrame().getPictureView().getDrawable();
		Bitmap b = d.getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private int resourceColor(int id) {
		Bitmap b = android.graphics.BitmapFactory.decodeResource(activity.getResources(), id);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private void screen(String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		host.draw(new Canvas(bmp));
		File out = new File("target/screens/gallery_" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	@Test
	public void coreShowsPicturesOpensGroupsSelectsGoesBackAndHearsTheGallery() throws Exception {
		assertEquals(2, inner.getCount());
		assertEquals("1 из 2", selectedFrame().getCommentView().getText().toString());
		screen("top");

		// a tap on the group opens it
		inner.performItemClick(inner.getSelectedView(), 0, inner.getItemIdAtPosition(0));
		settle();
		assertEquals(3, inner.getCount());
		assertEquals("1 из 3\nМолоко 1 л", selectedFrame().getCommentView().getText().toString());
		assertEquals(Color.RED, shownColor());
		screen("group");

		// the user steps on: the current item and the settled scroll reach the core
		CoreLog.clear();
		inner.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		settle();
		assertEquals(1, gallery.getSelection());
		assertTrue(CoreLog.entries().toString(), CoreLog.entries().contains("EventHelper.NotifyOnGalleryCurrentItemChanged[21, 1]"));
		assertTrue(CoreLog.entries().toString(), CoreLog.entries().contains("EventHelper.NotifyOnGalleryFinishedScroll[21]"));
		assertEquals(Color.GREEN, shownColor());

		// a long press goes to the core
		inner.getOnItemLongClickListener().onItemLongClick(inner, inner.getSelectedView(), 1, 102);
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyOnGalleryItemLongClick[21, 1]"));

		// back to the top level, then the core selects the photo in the group by its pointer
		gallery.back();
		settle();
		assertEquals(2, inner.getCount());
		gallery.setSelection(100, 1);
		settle();
		assertEquals(3, inner.getCount());
		assertEquals(1, gallery.getSelection());

		gallery.setStretch(1);
		gallery.setPageViewing(true);
		settle();
		assertEquals(Color.GREEN, shownColor());
	}

	@Test
	public void anItemOrGroupWithoutItsOwnPictureShowsThePlaceholder() throws Exception {
		// the group at the top has no picture: the folder placeholder
		assertNotNull(selectedFrame().getPictureView().getDrawable());
		assertEquals(resourceColor(ru.alleno.apwnd.R.drawable.gallery_folder), shownColor());
		gallery.setSelection(100, 2);
		settle();
		assertEquals(2, gallery.getSelection());
		assertEquals("3 из 3", selectedFrame().getCommentView().getText().toString());
		assertEquals(resourceColor(ru.alleno.apwnd.R.drawable.gallery_item), shownColor());
		screen("placeholder");
	}

	@Test
	public void aHiddenGalleryShowsItsPicturesAgain() throws Exception {
		gallery.hide();
		gallery.refresh();
		settle();
		assertEquals(2, inner.getCount());
		assertEquals(resourceColor(ru.alleno.apwnd.R.drawable.gallery_folder), shownColor());
	}
}
