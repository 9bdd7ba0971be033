package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.alleno.agentp2.R;

/**
 * Просит исключить приложение из оптимизации батареи.
 */
public class Agentp2BatteryOptimizationsDialog extends SettingsPromptDialog
{
	public Agentp2BatteryOptimizationsDialog(final Context context)
	{
		super(context, R.string.battery_optimizations_alert_agent, R.string.battery_optimizations_message_agent, new Runnable()
		{
			public void run()
			{
				context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName())));
			}
		});
	}
}
