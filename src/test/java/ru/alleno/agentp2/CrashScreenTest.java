package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Test
    public void crashScreenShowsTheErrorWithAnExitButton() {
        Intent intent = new Intent().putExtra(ExceptionActivity.ERROR_MESSAGE_KEY, "java.lang.IllegalStateException: boom");
        Robolectric.buildActivity(ExceptionActivity.class, intent).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("java.lang.IllegalStateException: boom", ((TextView) d.findViewById(R.id.errorMessage)).getText().toString());
        assertEquals("Выход", ((Button) d.findViewById(R.id.exitButton)).getText().toString());
    }
}
