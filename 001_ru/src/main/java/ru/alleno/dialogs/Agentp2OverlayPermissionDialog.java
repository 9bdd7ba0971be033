package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;

/**
 * Открывает экран разрешения "поверх других окон" для приложения.
 */
public class Agentp2OverlayPermissionDialog extends SettingsPromptDialog
{
	public static final int REQUEST_OVERLAY = 23521;

	public Agentp2OverlayPermissionDialog(final Context context, final AgentP2 AP2)
	{
		super(context, R.string.overlay_dialog_title, R.string.overlay_dialog_message, new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
				AP2.startActivityForResult(intent, REQUEST_OVERLAY);
			}
		});
	}
}
