package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import ru.alleno.agentp2.R;

/**
 * Открывает настройки уведомлений приложения.
 */
public class NotificationEnablingDialog extends SettingsPromptDialog
{
	public NotificationEnablingDialog(final Context context)
	{
		super(context, R.string.notifications_dialog_title, R.string.notifications_dialog_message, new Runnable()
		{
			public void run()
			{
				Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				}
				else
				{
					intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
				}
				context.startActivity(intent);
			}
		});
	}
}
