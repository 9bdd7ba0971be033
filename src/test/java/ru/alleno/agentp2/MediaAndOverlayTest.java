package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.alleno.agentp2.WaetrMark.Watermark;
import ru.alleno.utils.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAndOverlayTest {

    @Test
    public void overlayKeepsAOnePixelViewWhileTheServiceRuns() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ServiceController<AgentP2Fly> service = Robolectric.buildService(AgentP2Fly.class).create();
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        ImageView head = (ImageView) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) head.getLayoutParams()).type);
        assertEquals(1, head.getLayoutParams().width);
        service.destroy();
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    @Test
    public void aPhotoGetsItsWatermarkAndIsSavedOnWhite() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        Watermark mark = new Watermark("Агент", true, true);
        mark.setCoordinates("55.75, 37.62");
        Bitmap marked = mark.repaintWithWatermark(photo);
        assertTrue(photo.isRecycled());
        assertEquals(400, marked.getWidth());
        int light = 0;
        for (int y = 200; y < 300; y++)
            for (int x = 0; x < 200; x++)
                if (Color.red(marked.getPixel(x, y)) > 200) light++;
        assertTrue("white text pixels: " + light, light > 50);

        Bitmap clear = BitmapUtils.CreateEmptyBitmap(20, 10);
        File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        assertTrue(BitmapUtils.SaveBitmapToFile(RuntimeEnvironment.getApplication(), clear, jpeg.getAbsolutePath()));
        Bitmap back = BitmapUtils.CreateBitmapFromFile(jpeg.getAbsolutePath());
        assertEquals(20, back.getWidth());
        assertTrue(Color.red(back.getPixel(5, 5)) > 240 && Color.blue(back.getPixel(5, 5)) > 240);
    }

    @Test
    public void audioIsPlayedOnlyFromAnExistingFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sound = new File(app.getFilesDir(), "beep.wav");
        assertFalse(SystemUtils.playAudioFile(app, sound.getAbsolutePath()));
        assertTrue(sound.createNewFile());
        assertTrue(SystemUtils.playAudioFile(app, sound.getAbsolutePath()));
    }
}
