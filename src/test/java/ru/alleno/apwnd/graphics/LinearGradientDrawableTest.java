package ru.alleno.apwnd.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearGradientDrawableTest {

	@Test
	public void singleColourIsNotDrawn() {
		LinearGradientDrawable gradient = new LinearGradientDrawable(new int[] { Color.RED }, null, 0);
		gradient.setBounds(0, 0, 10, 10);
		Bitmap target = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

		gradient.draw(new Canvas(target));

		assertEquals(Color.TRANSPARENT, target.getPixel(5, 5));
	}
}
