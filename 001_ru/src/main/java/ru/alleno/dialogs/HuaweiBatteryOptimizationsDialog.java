package ru.alleno.dialogs;

import android.content.Context;
import android.content.Intent;

import ru.alleno.agentp2.R;

/**
 * Открывает экран защищённых приложений Huawei, чтобы MDM не выгружался из памяти.
 */
public class HuaweiBatteryOptimizationsDialog extends SettingsPromptDialog
{
	public HuaweiBatteryOptimizationsDialog(final Context context)
	{
		super(context, R.string.battery_optimizations_alert_agent, R.string.huawei_battery_optimizations_message, new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent();
				intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
				context.startActivity(intent);
			}
		});
	}
}
