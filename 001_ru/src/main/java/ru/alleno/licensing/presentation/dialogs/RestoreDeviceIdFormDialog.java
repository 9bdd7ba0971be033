/*
 * Shows a form that collects an email and a license or activation code and hands both to the
 * hosting activity. onAttach casts the host to RestoreDialogListener, onCreateDialog inflates the
 * two fields and adds a placeholder positive button, and onResume replaces that button's click
 * handler once the dialog exists. The replacement checks that both fields are filled, strips
 * hyphens from the code, calls the listener and only then dismisses, so an incomplete form stays
 * open with a toast.
 */
package ru.alleno.licensing.presentation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ru.alleno.agentp2.R;

public class RestoreDeviceIdFormDialog extends DialogFragment {

    /**
     * Bound in onCreateDialog and read later by the positive button handler installed in onResume.
     */
    TextView tvEmail;

    TextView tvCode;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.restore_device_id_dialog_content, null);

        tvEmail = (TextView) view.findViewById(R.id.email);
        tvCode = (TextView) view.findViewById(R.id.code);

        builder.setView(view);
        // A button must be set here for getButton to return it later, but AlertDialog's own
        // handler would dismiss the dialog on every click.
        builder.setPositiveButton(getString(R.string.restore_form_restore_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Real handling is installed in onResume
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Override default onCreateDialog onClick listener to prevent dismiss on button click
        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is used without a dialog, and the button is
        // left alone then.
        if(dialog != null)
        {
            Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // validate fields
                    String email = tvEmail.getText().toString();
                    String code = tvCode.getText().toString();

                    // Exact comparison with the empty string, so a field holding only spaces
                    // passes this check.
                    if(email.equals("") || code.equals("")) {
                        Toast.makeText(getContext(), getString(R.string.restore_form_required_fields), Toast.LENGTH_SHORT).show();
                    } else {
                        // call listener
                        if(listener != null) {
                            // Every hyphen is removed, so "AB-12-CD" is sent as "AB12CD"; the
                            // email is passed unchanged.
                            listener.onRestoreDeviceRequested(email, code.replaceAll("-", ""));
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.restore_form_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    public interface RestoreDialogListener {
        void onRestoreDeviceRequested(String email, String licenseOrActivationCode);
    }

    /**
     * Set in onAttach to the host context; the error toast above only appears while it is still
     * null.
     */
    private RestoreDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the RestoreDialogListener so we can send events to the host
            listener = (RestoreDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement RestoreDialogListener");
        }
    }
}
