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
public class IconDrawableTest {

	@Test
	public void resizedIconFitsItsBounds() {
		Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		IconDrawable icon = new IconDrawable(new Bitmap[] { wide });
		icon.setDrawMethod(IconDrawable.DrawMethod.Resize);
		icon.setBounds(0, 0, 50, 50);
		Bitmap target = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

		icon.draw(new Canvas(target));

		assertEquals(Color.TRANSPARENT, target.getPixel(25, 5));
		assertEquals(Color.RED, target.getPixel(25, 25));
		assertEquals(Color.TRANSPARENT, target.getPixel(25, 45));
	}

	@Test
	public void alphaSetOnTheIconIsDrawn() {
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		IconDrawable icon = new IconDrawable(new Bitmap[] { red });
		icon.setBounds(0, 0, 10, 10);
		Bitmap target = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

		icon.setAlpha(0);
		icon.draw(new Canvas(target));

		assertEquals(Color.TRANSPARENT, target.getPixel(5, 5));
	}
}
