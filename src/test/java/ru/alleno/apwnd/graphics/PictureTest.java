package ru.alleno.apwnd.graphics;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

	@Test
	public void savingAPictureWhoseFileIsMissingFails() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Picture picture = new Picture(RuntimeEnvironment.getApplication(), "photo", new File(dir, "missing.png").getPath());

		assertFalse(picture.save(new File(dir, "copy.png").getPath()));
	}
}
