package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import ru.alleno.agentp2.R;

/**
 * Просит выключить "Не сохранять действия" в настройках разработчика.
 */
public class DoNotKeepActivitiesDisablingDialog extends SettingsPromptDialog
{
	public DoNotKeepActivitiesDisablingDialog(final Context context)
	{
		super(context, R.string.do_not_keep_activities_dialog_title, R.string.do_not_keep_activities_dialog_message, new Runnable()
		{
			public void run()
			{
				context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
			}
		});
	}
}
