package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFormTest {
    private static final ColorFilter RED = new PorterDuffColorFilter(Color.parseColor("#e34d36"), PorterDuff.Mode.MULTIPLY);

    private AgentP2 agent;

    @Before
    public void setUp() throws Exception {
        agent = DevHost.startAgent();
    }

    /** The colour filter the field's background is drawn with. */
    private static ColorFilter mark(EditText field) {
        return ((NinePatchDrawable) field.getBackground().getCurrent()).getPaint().getColorFilter();
    }

    private Dialog showForm() {
        assertTrue(new RegistrationForm(agent).show("1111-2222", "dev-9", "Лицензия:", "Устройство:",
                "Регистрация", "Персонализация", "Проверить", "Закрыть"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void enteredLicenceAndKeyGoToTheCoreWhichRefusesThem() {
        Dialog d = showForm();
        assertTrue(d.isShowing());
        assertEquals("Лицензия:", ((TextView) d.findViewById(R.id.nLicLbl)).getText().toString());
        assertEquals("Устройство:", ((TextView) d.findViewById(R.id.devIDLbl)).getText().toString());
        assertEquals("dev-9", ((EditText) d.findViewById(R.id.devIDEditText)).getText().toString());
        Spinner type = (Spinner) d.findViewById(R.id.spinner1);
        assertEquals("Персонализация", type.getAdapter().getItem(1));
        EditText lic = (EditText) d.findViewById(R.id.licEditText);
        EditText key = (EditText) d.findViewById(R.id.keyEditText);

        // No key: a registration, whatever the spinner shows; the core refuses the licence.
        type.setSelection(1);
        Button ok = (Button) d.findViewById(R.id.ButtonOk);
        assertEquals("Проверить", ok.getText().toString());
        ok.performClick();
        assertEquals(RED, mark(lic));

        // Editing the licence clears its mark; a key makes it a personalization, the key is refused.
        lic.setText("1111-3333");
        assertFalse(RED.equals(mark(lic)));
        key.setText("KEY");
        ok.performClick();
        assertEquals(RED, mark(key));
        assertTrue(d.isShowing());
        assertEquals(Arrays.asList("RegistrationForm.onOKButton[1111-2222, , 0]",
                "RegistrationForm.onOKButton[1111-3333, KEY, 1]"), CoreLog.entries());
    }

    @Test
    public void cancelClosesTheFormAndACancelFromOutsideStopsTheCore() {
        Dialog d = showForm();
        Button cancel = (Button) d.findViewById(R.id.ButtonCancel);
        assertEquals("Закрыть", cancel.getText().toString());
        cancel.performClick();
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList("RegistrationForm.onCancelButton[]"), CoreLog.entries());

        CoreLog.clear();
        d = showForm();
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList("AgentP2.KillJNI[]"), CoreLog.entries());
    }
}
