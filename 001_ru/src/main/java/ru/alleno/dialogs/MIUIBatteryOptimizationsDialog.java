/*
 * Shows a non-cancelable prompt whose positive button opens a vendor power-keeper activity for the
 * given package and waits for its result. requestChangeBatteryOptimizations registers the inner
 * listener with the hosting AgentP2 before it launches that activity for result. The listener
 * unregisters itself when the REQUEST_XIAOMI result arrives, so each registration is undone by the
 * matching result. The context is expected to be an AgentP2: register and unregister skip other
 * contexts, but the launch casts to AgentP2 directly.
 */
package ru.alleno.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.utils.ActivityResultListener;

public class MIUIBatteryOptimizationsDialog
{
	/**
	 * Request code for the power-keeper screen.
	 */
	private final int REQUEST_XIAOMI = 23525;
	/**
	 * Kept so that unregister, which the listener calls without arguments, reaches the same
	 * activity that register used.
	 */
	private Context _context;

	private AlertDialog _dialog;

	public MIUIBatteryOptimizationsDialog(final Context context, final String packageName)
	{
		_context = context;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(DictHelper.GetStringByResId(context, R.string.battery_optimizations_alert_agent));
		builder.setMessage(DictHelper.GetStringByResId(context, R.string.xiaomi_battery_optimizations_message_agent));
		builder.setCancelable(false);

		builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.gotoSettings), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				requestChangeBatteryOptimizations(context, packageName);
				return;
			}
		});

		builder.setNegativeButton(DictHelper.GetStringByResId(context, R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{

			}
		});

		_dialog = builder.create();
	}

	public void register(Context context)
	{
		if (context instanceof AgentP2)
			((AgentP2) context).registerActivityResultListener(listener);
	}

	public void unregister()
	{
		if (_context instanceof AgentP2)
			((AgentP2) _context).unregisterActivityResultListener(listener);
	}

	public void show()
	{
		_dialog.show();
	}

	private class onGetResultListener implements ActivityResultListener
	{
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			switch (requestCode)
			{
				case REQUEST_XIAOMI:
					// Other request codes fall through the switch, which leaves the listener
					// registered. Once this code is handled, later results no longer reach this
					// dialog.
					unregister();

					try
					{
						// Blocks the thread that delivers the activity result for one second. Any
						// exception, including an interruption, is swallowed and only ends the
						// wait early.
						Thread.sleep(1000);
					}
					catch (Exception e)
					{

					}
					break;
			}
		}
	}

	private onGetResultListener listener = new onGetResultListener();

	private void requestChangeBatteryOptimizations(Context context, String packageName)
	{
		// The listener must be registered before startActivityForResult so that it is in place
		// when the result comes back.
		register(context);

		Intent localIntent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
		localIntent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
		localIntent.putExtra("package_name", packageName);
		localIntent.putExtra("package_label", context.getResources().getString(ru.alleno.apgps.R.string.app_name));
		((AgentP2) context).startActivityForResult(localIntent, REQUEST_XIAOMI);
	}
}
