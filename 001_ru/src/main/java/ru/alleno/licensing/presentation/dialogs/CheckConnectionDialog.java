/*
 * Builds a modal alert reporting a connection problem, with a Repeat button and an Exit button.
 * Repeat runs the given AsyncTask with the int passed to the constructor. Exit closes via
 * LicenseMessageHandler and finishes the activity. The dialog is built in the constructor and
 * shown only by show().
 */
package ru.alleno.licensing.presentation.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;
import ru.alleno.licensing.domain.LicenseMessageHandler;

public class CheckConnectionDialog {

    AlertDialog.Builder _builder;
    AlertDialog dialog;

     public CheckConnectionDialog(final Activity activity, final AsyncTask task, String message, final int data){
         Log.i("agentp2", "CHECK CONNECTION DIALOG");
         _builder = new AlertDialog.Builder(activity);
         _builder.setMessage(message).setTitle(DictHelper.GetStringByResId(activity, R.string.check_connection_dialog_title));
         _builder.setPositiveButton(DictHelper.GetStringByResId(activity, R.string.check_connection_dialog_repeat), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 Log.i("agentp2", "CHECK CONNECTION POSITIVE CLICK");
                 // An AsyncTask instance can run only once, so a second Repeat on the same task
                 // throws IllegalStateException. Each retry needs a new dialog with a fresh task.
                 task.execute(data);
             }
         });
         _builder.setNegativeButton(DictHelper.GetStringByResId(activity, R.string.exit), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(final DialogInterface dialog, int which) {
                 // Closing is posted to the decor view so it runs after the click callback
                 // returns, on the UI thread.
                 activity.getWindow().getDecorView().post(new Runnable() {
                       @Override
                       public void run() {
                             LicenseMessageHandler.closeMT(activity);
                             dialog.dismiss();
                             activity.finish();
                        }
                 });
             }
         });
         dialog = _builder.create();
         // With both set, neither an outside tap nor Back closes the dialog, so the user must pick
         // Repeat or Exit.
         dialog.setCanceledOnTouchOutside(false);
         dialog.setCancelable(false);
         Log.i("agentp2", "CHECK CONNECTION DIALOG END");
    }

    public void show(){
         Log.i("agentp2", "SHOW");
        dialog.show();
    }
}
