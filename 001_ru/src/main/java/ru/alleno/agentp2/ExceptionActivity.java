/*
 * Shows an error message passed in the launching intent in a dialog without a title. Its single
 * button ends the whole app.
 */
package ru.alleno.agentp2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ExceptionActivity extends Activity {
	
	public static String ERROR_MESSAGE_KEY = "errorMessage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry extras, because getExtras() returns null otherwise and the next
		// line would fail.
		Bundle extras = this.getIntent().getExtras();
		String errorMessage = extras.getString(ERROR_MESSAGE_KEY);
		
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);

        TextView messageTextView = (TextView)dialog.findViewById(R.id.errorMessage);
        messageTextView.setText(errorMessage);
        
        Button buttonDialogExit = (Button) dialog.findViewById(R.id.exitButton);
        buttonDialogExit.setText(getBaseContext().getString(R.string.exit));
        
        View.OnClickListener exit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
	       		 // finish() closes only this activity, and System.exit then ends the whole
	       		 // process.
	       		 System.exit(0);
            }
        };
        
        buttonDialogExit.setOnClickListener(exit);
        dialog.show();
	}

}
