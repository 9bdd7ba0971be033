/*
 * Shows a fullscreen registration dialog whose license and key entries are checked by native code.
 * show loads the native library, fills the labels, spinner and fields from its arguments, and
 * wires the listeners. OK passes the entered text and a mode index to onOKButton and tints the
 * rejected field red. The cancel paths dismiss the dialog and then notify native code. close
 * depends on show having created the dialog first.
 */
package ru.alleno.agentp2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ru.alleno.FileSystem.DictHelper;

public class RegistrationForm
{
	public static final int	MODE_NORMAL			= 0;
	public static final int	MODE_NOTLOADLIB		= 1;
	public static final int	MODE_NOACTION		= 2;

	/**
	 * Implemented in the native library that show loads. The OK handler reads the returned code: 1
	 * tints the key field red, 2 tints the license field red, and any other value leaves the form
	 * unchanged.
	 */
	public native int	onOKButton(String edtLic, String edtKey, int spinnerType);

	/**
	 * Native counterpart, called by the cancel button after the dialog has been dismissed.
	 */
	public native int	onCancelButton();

	/**
	 * Created anew by each call to show and used by the listeners and close. It stays null until
	 * show runs.
	 */
	private Dialog		regDialog;

	private Context		_context;

	private Context getContext()
	{
		return _context;
	}

	public RegistrationForm(Context context)
	{
		_context = context;
	}

	/**
	 * Returns false without showing anything if any expected view is missing from the layout, and
	 * true once the dialog is shown. The text arguments replace the resource strings set earlier,
	 * so the caller's strings are the ones displayed.
	 */
	public boolean show(
	    String lic, String devID, String txtNLicence, String txtDevID, String txtRegistration,
	    String txtPersonalization, String okBtn, String cancelBtn) {
		// The native methods called from the listeners are bound from this library, so it has to
		// be loaded before any button is pressed.
		System.loadLibrary("aprg");
		// Back and search are swallowed, so neither key dismisses the form.
		regDialog = new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
			
			@Override
	        public boolean onSearchRequested() {
	            return false;//Disable SearchRequested
	        }
			
			@Override
	        public void onBackPressed() { }//Disable back button processing
		};
		regDialog.setContentView(R.layout.reg_dialog);

		// Each lookup returns false on a missing view before the dialog is shown. Apart from the
		// library load, a mismatched layout therefore leaves nothing behind.
		TextView NLicLbl = (TextView)regDialog.findViewById(R.id.nLicLbl);//Find txtNLicence
		if (NLicLbl == null)
		{
			return false;
		}
		NLicLbl.setText(DictHelper.GetStringByResId(_context, R.string.input_license));
		Spinner TypeSpinner = (Spinner)regDialog.findViewById(R.id.spinner1);//Find spinner
		if (TypeSpinner == null)
		{
			return false;
		}
		TextView DevIDLbl = (TextView)regDialog.findViewById(R.id.devIDLbl);//Find txtDevID
		if (DevIDLbl == null)
		{
			return false;
		}
		DevIDLbl.setText(DictHelper.GetStringByResId(_context, R.string.deviceId));

		final EditText licEdit = (EditText)regDialog.findViewById(R.id.licEditText);
		if (licEdit == null)
		{
			return false;
		}
		
		final EditText devIDEdit = (EditText)regDialog.findViewById(R.id.devIDEditText);
		if (devIDEdit == null)
		{
			return false;
		}
		final EditText keyEdit = (EditText)regDialog.findViewById(R.id.keyEditText);
		if (keyEdit == null)
		{
			return false;
		}
		Button buttonCancel = (Button)regDialog.findViewById(R.id.ButtonCancel);
		if (buttonCancel == null)
		{
			return false;
		}
		buttonCancel.setText(DictHelper.GetStringByResId(_context, R.string.cancel));
		Button buttonOk = (Button)regDialog.findViewById(R.id.ButtonOk);
		if (buttonOk == null)
		{
			return false;
		}
		buttonOk.setText(DictHelper.GetStringByResId(_context, R.string.checkin));

		// Overwrites the resource label set above with the caller's text. The device label and
		// both buttons are overwritten the same way further down.
		NLicLbl.setText(txtNLicence);
		// fill Spinner items
		String array_spinner[] = new String[2];
		// Spinner position 0 is registration and position 1 is personalization. The OK handler
		// sends this position as the type.
		array_spinner[0] = txtRegistration;
		array_spinner[1] = txtPersonalization;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_view,
		        array_spinner);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		TypeSpinner.setAdapter(adapter);
		TypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final EditText tmpkeyEdit = (EditText)regDialog.findViewById(R.id.keyEditText);
				// Multiplying by white removes the red error tint that a rejected OK leaves, so
				// switching mode clears the key field's error mark.
				tmpkeyEdit.getBackground().setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
				tmpkeyEdit.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		DevIDLbl.setText(txtDevID);
		devIDEdit.setText(devID);
		licEdit.setText(lic);
		licEdit.addTextChangedListener(new TextWatcher(){

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Any edit clears the error tint on the license field. The key field watcher below
	        	// does the same for the key.
	        	licEdit.getBackground().setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
	        	licEdit.invalidate();
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        }

	    });
		keyEdit.addTextChangedListener(new TextWatcher(){

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	keyEdit.getBackground().setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
	        	keyEdit.invalidate();
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        }

	    });
		buttonCancel.setText(cancelBtn);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismisses the dialog before notifying native code.
				close();
				onCancelButton();//Call the C++ function
			}
		});
		buttonOk.setText(okBtn);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText licText = (EditText)regDialog.findViewById(R.id.licEditText);
				EditText keyText = (EditText)regDialog.findViewById(R.id.keyEditText);
				Spinner TypeSpinner = (Spinner)regDialog.findViewById(R.id.spinner1);
				int type = TypeSpinner.getSelectedItemPosition();
				// An empty key forces type 0 whatever the spinner shows. For example,
				// personalization (1) with no key is sent as registration (0).
				if (keyText.getText().toString().length() == 0)//Registration
				{
					type = 0;
				}
			
				// This handler never dismisses the dialog itself, whatever the result.
				int result = onOKButton(licText.getText().toString(), keyText.getText().toString(), type);//Call the C++ function
				if (result == 1)// Incorrect customer key
				{
					keyText.getBackground().setColorFilter(Color.parseColor("#e34d36"), android.graphics.PorterDuff.Mode.MULTIPLY);
					keyText.invalidate();
				}
				else
				{
					if (result == 2)// Incorrect client license
					{
						licText.getBackground().setColorFilter(Color.parseColor("#e34d36"), android.graphics.PorterDuff.Mode.MULTIPLY);
						licText.invalidate();
					}
				}
			}
		});

		// Runs when the dialog is cancelled rather than closed through the buttons. It dismisses
		// the dialog and then shuts down the native side through AgentP2.KillJNI.
		regDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				close();
				AgentP2.KillJNI();//Call the C++ function
			}});
		regDialog.show();
		return true;
	}

	public void close()
	{
		// Throws NullPointerException if show has not yet created the dialog.
		regDialog.dismiss();
	}

}
