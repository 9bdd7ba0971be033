package ru.alleno.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.alleno.utils.PermissionsHelper;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void deniedPermissionsAreRequestedEachWithItsOwnCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Arrays.asList(PermissionsHelper.getListPermissionsDenied(activity)).contains(Manifest.permission.CAMERA));

        assertFalse(Permissions.check(activity, Manifest.permission.CAMERA));
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, first.requestedPermissions);
        assertFalse(Permissions.check(activity, Manifest.permission.RECORD_AUDIO));
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertEquals(first.requestCode + 1, second.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(Arrays.asList(PermissionsHelper.getListPermissionsDenied(activity)).contains(Manifest.permission.CAMERA));
        assertTrue(Permissions.check(activity, Manifest.permission.CAMERA));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
