package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.alleno.agentp2.R;

/**
 * Открывает настройки приложения MDM, чтобы выдать ему разрешения.
 */
public class MDMPermissionsDialog extends SettingsPromptDialog
{
	public MDMPermissionsDialog(final Context context)
	{
		super(context, R.string.mdm_permissions_dialog_title, R.string.mdm_permissions_dialog_message, new Runnable()
		{
			public void run()
			{
				context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:ru.alleno.mdm")));
			}
		});
	}
}
