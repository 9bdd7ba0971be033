package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.utils.BrandingHelper;

/** A form with each control, created as the core creates it, drawn to target/ui/form.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FormScreenTest {

	@Test
	public void formWithEachControlIsDrawn() throws Exception {
		AgentP2 a = CoreHost.start();
		Form form = CoreHost.wrap(new Form(a), 1);
		form.XmlInitialize("Все элементы");
		Label label = new Label(a, 10, 10, 160, 30, "Border");
		label.setText("Метка");
		Button button = new Button(a, 180, 10, 160, 40);
		button.setText("Кнопка");
		Button save = new Button(a, 10, 345, 160, 40);
		save.setType(Button.TYPE_WORKING);
		save.setText("Сохранить");
		save.setTextColor(0xFFFFFFFF);
		CheckBox check = new CheckBox(a, 10, 60, 160, 30);
		check.setText("Флажок");
		TextBox text = new TextBox(a, 180, 60, 160, 40);
		text.setText("Текст");
		SelectionBox sel = new SelectionBox(a, 10, 110, 160, 40);
		sel.setText("Выбор");
		ComboBox combo = new ComboBox(a, 180, 110, 160, 40);
		combo.addItem(1, "Список");
		combo.setSelectionIndex(0);
		DateTimePicker date = new DateTimePicker(a, 10, 160, 160, 40);
		DrawingBox draw = new DrawingBox(a, 180, 160, 160, 60);
		PictureBox pic = new PictureBox(a, 10, 210, 160, 60);
		GroupBox group = new GroupBox(a, 180, 230, 160, 80);
		ScrollBox scroll = new ScrollBox(a, 10, 280, 160, 60);
		HTMLDocument html = new HTMLDocument(a, 180, 320, 160, 60);
		html.setText("<b>HTML</b>");
		TabControl tabs = new TabControl(a, 10, 390, 330, 120);
		TabControl.Tab tab = new TabControl.Tab(a);
		tab.setText("Вкладка");
		tabs.addTab("t1", tab);
		for (View v : new View[] { label, button, save, check, text, sel, combo, date, draw, pic, group, scroll, html, tabs })
			form.addView(v);
		form.addFAB("Добавить", "+", 2);
		form.show(true);
		CoreHost.idle();

		View decor = form.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/ui/form.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}

		// each button shows its own colour under its text
		int[] at = new int[2];
		button.getLocationInWindow(at);
		assertEquals(BrandingHelper.getButtonColor(a), bmp.getPixel(at[0] + 6, at[1] + button.getHeight() / 2));
		save.getLocationInWindow(at);
		assertEquals(0xFF2E7D32, bmp.getPixel(at[0] + 6, at[1] + save.getHeight() / 2));
		check.getLocationInWindow(at);
		assertEquals(0xFFE0E0E0, bmp.getPixel(at[0] + check.getCompoundPaddingLeft() / 2, at[1] + check.getHeight() / 2));
		int[] bar = new int[2];
		View actionBar = form.findViewById(a.getResources().getIdentifier("android:id/action_bar", null, null));
		actionBar.getLocationInWindow(bar);
		assertEquals(BrandingHelper.getPrimaryColor(a), bmp.getPixel(bar[0] + actionBar.getWidth() / 2, bar[1] + 2));
	}
}
