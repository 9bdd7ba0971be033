/*
 * Asks for an email and a code in a dialog fragment and hands both to the hosting activity, which
 * must implement RestoreDialogListener. onCreateDialog builds the form with a positive button that
 * does nothing. onResume then replaces that button's click handler so the dialog stays open while
 * either field is empty. On a valid submit the code is sent with its dashes removed and the dialog
 * closes.
 */
package ru.alleno.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ru.alleno.agentp2.R;

public class RestoreDeviceIdFormDialog extends DialogFragment {

    private TextView tvEmail;
    private TextView tvCode;

    public interface RestoreDialogListener {
        void onRestoreDeviceRequested(String email, String code);
    }

    /**
     * The host activity, cast and stored in onAttach. If it is still null at submit time, an error
     * toast is shown instead.
     */
    private RestoreDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.restore_device_id_dialog_content, null);
        tvEmail = view.findViewById(R.id.email);
        tvCode = view.findViewById(R.id.code);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.restore_form_restore_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = tvEmail.getText().toString();
                    String code = tvCode.getText().toString();
                    if (!email.equals("") && !code.equals("")) {
                        if (listener != null) {
                            // Dashes are removed from the code, so "12-34" is sent as "1234". The
                            // dialog closes only after the listener has been called.
                            listener.onRestoreDeviceRequested(email, code.replaceAll("-", ""));
                            d.dismiss();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.restore_form_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.restore_form_required_fields), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement RestoreDialogListener fails here with a
            // ClassCastException naming the activity.
            listener = (RestoreDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement RestoreDialogListener");
        }
    }
}
