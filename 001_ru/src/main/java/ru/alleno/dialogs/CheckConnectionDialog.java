/*
 * Wraps an alert that tells the user the verification time ran out and cannot be dismissed by Back
 * or an outside tap. Repeat runs the given AsyncNativeCall again with the same int argument, and
 * Exit posts AgentP2.KillJNI to the activity's UI queue. The constructor only builds the dialog;
 * show must be called to display it.
 */
package ru.alleno.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.utils.AsyncNativeCall;

public class CheckConnectionDialog {
	AlertDialog dialog;
	AlertDialog.Builder _builder;
	
	public CheckConnectionDialog(final Activity activity, final AsyncNativeCall nativeHandler, final int data) {
		Log.i("agentp2", "CHECK CONNECTION DIALOG");
		_builder = new AlertDialog.Builder(activity);
		_builder.setMessage(DictHelper.GetValueByCode(activity, R.string.verifying_error_time_is_up))
		       .setTitle(DictHelper.GetValueByCode(activity, R.string.check_connection_dialog_title));
		_builder.setPositiveButton(DictHelper.GetValueByCode(activity, R.string.check_connection_dialog_repeat), new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Log.i("agentp2", "CHECK CONNECTION POSITIVE CLICK");
				// The same data value from the constructor is reused on every retry.
				nativeHandler.execute(data);
			}
		});
		_builder.setNegativeButton(DictHelper.GetValueByCode(activity, R.string.exit), new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Posted to the decor view, so KillJNI runs on the UI thread after the click has
				// been handled.
				activity.getWindow().getDecorView().post(new Runnable() 
				{
					@Override
					public void run() 
					{
						AgentP2.KillJNI();
					}
				});
			}
		});
		dialog = _builder.create();
		// Because neither outside taps nor Back close it, the user has to choose Repeat or Exit.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Log.i("agentp2", "CHECK CONNECTION DIALOG END");
	} 
	
	
	public void show()
	{
		Log.i("agentp2", "SHOW");
		dialog.show();
	}
	
}
