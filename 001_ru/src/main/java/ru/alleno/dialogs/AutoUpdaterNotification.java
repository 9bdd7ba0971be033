package ru.alleno.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;

/**
 * Tells the user that the MDM server has a new version of the app (started by
 * onNewVersionNotificationReceived) and closes itself once the notice is answered or cancelled.
 */
public class AutoUpdaterNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(DictHelper.GetStringByResId(this, R.string.new_version_available));
        alertbox.setNeutralButton(DictHelper.GetStringByResId(this, R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AutoUpdaterNotification.this.finish();
            }
        });
        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AutoUpdaterNotification.this.finish();
            }
        });
        alertbox.show();
    }
}
