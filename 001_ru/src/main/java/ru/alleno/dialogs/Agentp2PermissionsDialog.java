package ru.alleno.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import ru.alleno.agentp2.R;
import ru.alleno.utils.PermissionsHelper;

/**
 * Просит выдать приложению разрешения, которых у него ещё нет.
 */
public class Agentp2PermissionsDialog extends SettingsPromptDialog
{
	public static final int REQUEST_PERMISSIONS = 23520;

	public Agentp2PermissionsDialog(final Context context)
	{
		super(context, R.string.permissions_dialog_title, R.string.permissions_dialog_message, new Runnable()
		{
			public void run()
			{
				ActivityCompat.requestPermissions((Activity) context, PermissionsHelper.getListPermissionsDenied(context), REQUEST_PERMISSIONS);
			}
		});
	}
}
