/*
 * Activity that shows the "NotifyInfo" string extra from its intent in an alert with one OK
 * button. Pressing OK or cancelling the alert finishes the activity. With a null or empty extra no
 * alert is built and onCreate does nothing further.
 */
package ru.alleno.licensing.presentation.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("Notification", "onCreate");

        String notifyInfo = getIntent().getStringExtra("NotifyInfo");

        if (!TextUtils.isEmpty(notifyInfo)) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(notifyInfo);
            alertbox.setNeutralButton(DictHelper.GetStringByResId(this, R.string.ok), new DialogInterface.OnClickListener() {

                // Действие для Нейтральной кнопки
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });

            // Back or an outside tap cancels the alert rather than pressing OK. This listener
            // finishes the activity in that case too, so it isn't left open without its dialog.
            alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }

            });

            alertbox.show();
        }

    }

}
