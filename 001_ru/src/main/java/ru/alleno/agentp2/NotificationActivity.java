/*
 * Shows the text from the intent's "NotifyInfo" extra as an alert with one neutral button, and
 * finishes the activity when that alert is either clicked or cancelled. If there is no text, no
 * alert appears and the activity stays open.
 */
package ru.alleno.agentp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import ru.alleno.FileSystem.DictHelper;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("Notification", "onCreate");

        String notifyInfo = getIntent().getStringExtra("NotifyInfo");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way.
        if (!TextUtils.isEmpty(notifyInfo)) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(notifyInfo);
            alertbox.setNeutralButton(DictHelper.GetValueByCode(this, R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    NotificationActivity.this.finish();                    
                }
            });
            
            // Back or a tap outside cancels the alert instead of clicking it, so the activity must
            // also be finished here or it would stay open with no dialog.
            alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface arg0) {
                    NotificationActivity.this.finish();                    
                }
            });

            alertbox.show();
        }
    }
}
