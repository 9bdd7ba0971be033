package ru.alleno.agentp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the "start" entry point. Excluded from the normal suite (surefire excludes),
 * run with: mvn -Pstart test [-Dstart.activity=FQCN]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "ru.alleno.agentp2.AgentP2");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // the host around the app: the MDM app installed, the licence server (refusing) reachable
        DeviceSetup.installMdm();
        DeviceSetup.startLicenseServer();
        long t0 = System.nanoTime();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup().visible();
        Activity a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + " started in " + (System.nanoTime() - t0) / 1_000_000 + " ms");
        if (cls != AgentP2.class) {
            show(a, cls.getSimpleName());
            return;
        }
        // a fresh device: the start-up checklist lists what is wrong
        show(a, "AgentP2-checklist");
        // the user puts the device in order in Settings and comes back: the checklist rechecks
        DeviceSetup.putDeviceInOrder(a);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog checklist = ShadowDialog.getLatestDialog();
        checklist.findViewById(R.id.ndbl_ButtonOk).performClick();
        // the licence check runs against the licence server; wait (bounded) for its answer on screen
        for (int i = 0; i < 200 && !showing(R.id.new_auth_button_enter) && !AgentP2.isMTStarted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== core main thread started: " + AgentP2.isMTStarted());
        show(a, "AgentP2");
    }

    private static boolean showing(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    /** Prints the activity's view tree and every dialog shown over it; saves a PNG of the top window. */
    private static void show(Activity a, String picture) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View top = a.getWindow().getDecorView();
        System.out.println("== screen " + picture + ": activity " + a.getClass().getSimpleName());
        dump(top, 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing())
                continue;
            System.out.println("== dialog " + d.getClass().getName());
            top = d.getWindow().getDecorView();
            dump(top, 1);
        }
        save(top, picture);
    }

    private static void save(View decor, String picture) throws Exception {
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720, h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFFFFFFF);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("start.out", "target/start"), picture + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== screenshot " + out.getAbsolutePath() + " (" + w + "x" + h + ", " + out.length() + " bytes)");
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Exception e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) sb.append(" [hidden]");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
