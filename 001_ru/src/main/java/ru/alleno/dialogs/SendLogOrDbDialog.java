/*
 * Builds a modal dialog that collects a required comment plus the user's name and contact before a
 * log or database is sent, in the mode picked by MODE_SEND_LOG or MODE_SEND_DB. The constructor
 * inflates the layout, prefills the three fields from SharedStorage, and in log mode may add a red
 * warning line. When the dialog is shown, it takes over the OK button. A valid click saves the
 * fields back to SharedStorage, closes the dialog, and passes the collected description and
 * _dataBaseName to ConfigurationUtils.
 */
package ru.alleno.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.agentp2.R;
import ru.alleno.agentp2.SharedStorage;
import ru.alleno.utils.ConfigurationUtils;
import ru.alleno.utils.NotificationsUtils;

public class SendLogOrDbDialog {

	/**
	 * Mode constants passed to the constructor. They choose the title, whether the warning may
	 * appear, and which ConfigurationUtils send method positiveAction calls.
	 */
	public static final int MODE_SEND_LOG = 1;
	public static final int MODE_SEND_DB = 2;

	private AlertDialog _dialog;
	private final String _dataBaseName;

	//Ключи для SharedStorage
	final static String PREF_COMMENT = "SendLogOrDB_Comment";
	/**
	 * SharedStorage keys that carry the field values from one showing to the next: they are read
	 * into the fields on construction and written when OK succeeds.
	 */
	final static String PREF_USER_NAME = "SendLogOrDB_User_name";
	final static String PREF_USER_EMAIL_OR_PHONE = "SendLogOrDB_User_contact";

	public SendLogOrDbDialog(final Context context, final int mode, String dataBaseName){
		this._dataBaseName = dataBaseName;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		String sTitle;
		// Only the two MODE_ constants build a dialog; any other value returns here and leaves
		// _dialog unset.
		if (mode == MODE_SEND_LOG)
			sTitle = context.getString(R.string.send_log_db_title_log);
		else if (mode == MODE_SEND_DB)
			sTitle = context.getString(R.string.send_log_db_title_db);
		else return;

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.send_log_or_db_dialog, null);
	  	alertDialog.setView(view);

		View v_message = view.findViewById(android.R.id.message);
		if (v_message != null)
			v_message.setVisibility(View.GONE);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		if (tvTitle != null) {
			tvTitle.setText(sTitle);
		}

		TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
		if (tvComment != null) {
			String str = "* " + context.getString(R.string.comment);

			// Colours the leading asterisk red and the rest in the default text colour; for a
			// label "Comment", str is "* Comment", so [0,1) is red and [1,9) is default.
			Spannable spannable = new SpannableString(str);
			ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan blackForegroundColorSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.control_text_default));

			spannable.setSpan(
					redForegroundColorSpan, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			spannable.setSpan(
					blackForegroundColorSpan, 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);

			tvComment.setText(spannable);
		}

		EditText etComment = (EditText) view.findViewById(R.id.et_comment);
		if (etComment != null) {
			// Each field is prefilled with the value saved after the last successful OK, or with
			// an empty string if nothing was saved.
			String viewText = SharedStorage.getString(context, PREF_COMMENT, "");
			etComment.setText(viewText);
		}

		EditText etUserName = (EditText) view.findViewById(R.id.et_user_name);
		if (etUserName != null) {
			String viewText = SharedStorage.getString(context, PREF_USER_NAME, "");
			etUserName.setText(viewText);
		}

		EditText etUserEmailOrPhone = (EditText) view.findViewById(R.id.et_user_email_or_phone);
		if (etUserEmailOrPhone != null) {
			String viewText = SharedStorage.getString(context,
					SendLogOrDbDialog.PREF_USER_EMAIL_OR_PHONE, "");
			etUserEmailOrPhone.setText(viewText);
		}

		if (mode == MODE_SEND_LOG) {
			// In log mode with a null or blank database name, a red warning is inserted under
			// tv_contact_email_comment, but only when that view sits directly in a RelativeLayout,
			// since the BELOW rule needs one.
			if(_dataBaseName == null || _dataBaseName.trim().isEmpty()){
				TextView tv_contact_email_comment = (TextView) view.findViewById(R.id.tv_contact_email_comment);

				if (tv_contact_email_comment != null && tv_contact_email_comment.getParent() instanceof RelativeLayout) {
					RelativeLayout rlContent = (RelativeLayout) tv_contact_email_comment.getParent();
					TextView warningView = new TextView(context);

					warningView.setText(context.getString(R.string.exchange_dir_not_specified));

					warningView.setTextColor(Color.RED);
					final float scale = context.getResources().getDisplayMetrics().density;
					// Padding is given in dp and converted with the screen density: 2dp on top and
					// 5dp below, for example 6px and 15px at density 3.0.
					warningView.setPadding(0, (int) (2 * scale), 0, (int) (5 * scale));

					RelativeLayout.LayoutParams warningViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					warningViewParams.addRule(RelativeLayout.BELOW, R.id.tv_contact_email_comment);

					rlContent.addView(warningView, warningViewParams);
				}
			}
		}

		// With cancelling off, back and outside taps do not close the dialog, so only the close
		// button or a successful OK can dismiss it.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK", null); // set null listener to prevent automatic dialog closing
		alertDialog.setNegativeButton(context.getString(R.string.send_log_db_button_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {}
		});

		_dialog = alertDialog.create();
		_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				// AlertDialog buttons only exist once the dialog is shown, so colouring them and
				// replacing the OK click handler must happen here rather than in the constructor.
				changeButtonsTextColor();

				Button b = _dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						ConfigurationUtils.DescriptionForSend dscr = getDescriptionFromDialog();

						boolean isDescrNotEmpty = true;
						// An empty trimmed comment keeps the dialog open, vibrates and shows a
						// toast; name and contact may be empty.
						if(dscr != null && dscr.comment.isEmpty())
							isDescrNotEmpty = false;

						if(isDescrNotEmpty == false) {
							NotificationsUtils.vibrate(context);

							ToastCompat.makeText(context,
									context.getString(R.string.send_log_msg_fill_comment),
									Toast.LENGTH_LONG
							).show();

						} else {
							 // Fields are saved before the dialog is dismissed and the send
							 // starts, so a later dialog reopens with these values.
							 saveDescriptionInSharedStorage(context, dscr);

							_dialog.dismiss();

							positiveAction(context, mode, dscr);
						}
					}
				});
			}
		});
	}

	public void show(){
		_dialog.show();
	}

	private void changeButtonsTextColor() {
		if (_dialog != null) {
			Button positiveButton = _dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeButton = _dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

			int textColorPrimary = _dialog.getContext().getResources().getColor(R.color.control_text_default);

			if (positiveButton != null) positiveButton.setTextColor(textColorPrimary);
			if (negativeButton != null) negativeButton.setTextColor(textColorPrimary);
		}
	}

	/**
	 * Reads the trimmed text of the three fields from the live dialog; returns null only when
	 * _dialog is null, and a field whose view is missing keeps the default of DescriptionForSend.
	 */
	private ConfigurationUtils.DescriptionForSend getDescriptionFromDialog(){
		ConfigurationUtils.DescriptionForSend dscr = null;
		if (_dialog == null)
			return dscr;

		dscr = new ConfigurationUtils.DescriptionForSend();

		EditText etComment = (EditText) _dialog.findViewById(R.id.et_comment);
		if (etComment != null)
			dscr.comment = etComment.getText().toString().trim();

		EditText etUserName = (EditText) _dialog.findViewById(R.id.et_user_name);
		if (etUserName != null)
			dscr.userName = etUserName.getText().toString().trim();

		EditText etUserEmailOrPhone = (EditText) _dialog.findViewById(R.id.et_user_email_or_phone);
		if (etUserEmailOrPhone != null)
			dscr.userEmailOrPhone = etUserEmailOrPhone.getText().toString().trim();

		return dscr;
	}

	private void saveDescriptionInSharedStorage(Context context, ConfigurationUtils.DescriptionForSend dscr){
		if (dscr != null) {
			SharedStorage.setString(context, PREF_COMMENT, dscr.comment);
			SharedStorage.setString(context, PREF_USER_NAME, dscr.userName);
			SharedStorage.setString(context, PREF_USER_EMAIL_OR_PHONE, dscr.userEmailOrPhone);
		}
	}

	/**
	 * Passes the constructor's _dataBaseName and the description to the send routine for the mode;
	 * for other mode values nothing happens.
	 */
	private void positiveAction(Context context, int mode, ConfigurationUtils.DescriptionForSend dscr){
		if(mode == MODE_SEND_LOG)
			ConfigurationUtils.sendLogToFTPAfterDialog(context, _dataBaseName, dscr);
		else if(mode == MODE_SEND_DB)
			ConfigurationUtils.sendDBToFTPAfterDialog(context, _dataBaseName, dscr);
	}
}
