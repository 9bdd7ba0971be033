/*
 * Collects a WebDAV user name and password in a dialog and, on confirm, stores them through
 * MdmService; the negative button only closes it. onCreateView captures the host AgentP2 activity,
 * inflates the layout and wires the show-password, confirm and cancel buttons. onResume sizes the
 * dialog window. onDismiss tells AgentP2 the parameter check has stopped and removes the fragment
 * through the host's fragment manager. That removal reads the activity field, so it relies on
 * onCreateView having run first.
 */
package ru.alleno.utils.exchange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;

/**
 * Dialog asking for WebDAV user name and password; the host activity is taken when the view is
 * created so dismissal can reach its fragment manager.
 */
public class WebDavLoginAndPasswordDialogFragment extends DialogFragment {

    private View dialogView;
    private TextView messageView;
    private EditText passwordInput;
    private EditText userNameView;
    private Button showPassword;
    /**
     * Set in onCreateView and read in onDismiss to reach the support fragment manager; it stays
     * null until a view has been created.
     */
    private AgentP2 activity;

    /**
     * Attaches an empty argument Bundle; arguments can only be set before the fragment is added to
     * a manager.
     */
    public static WebDavLoginAndPasswordDialogFragment newInstance(AgentP2 activity) {
        WebDavLoginAndPasswordDialogFragment f = new WebDavLoginAndPasswordDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Taken on every view creation, so it is always the current host activity.
        activity = (AgentP2) getActivity();

        dialogView = inflater.inflate(R.layout.webdav_login_and_password_dialog, container, false);
        messageView = (TextView) dialogView.findViewById(R.id.password_message_text);

        String message = getString(R.string.webdav_password_dialog_message);
        messageView.setText(message);

        userNameView = (EditText) dialogView.findViewById(R.id.editUserName);

        passwordInput = (EditText) dialogView.findViewById(R.id.editPassword);

        showPassword = (Button) dialogView.findViewById(R.id.show_button);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPressShowPassword();
            }
        });

        Button buttonPos = (Button) dialogView.findViewById(R.id.pos_button);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String password = passwordInput.getText().toString();
                String userName = userNameView.getText().toString();
                // Only a non-empty user name saves and closes the dialog; an empty name leaves it
                // open with no message, while an empty password is accepted and saved.
                if (!userName.isEmpty()) {
                    // save entered WebDaw credentials
                    MdmService.saveWebDawParameters(getContext(), userName, password);
                    dismiss();
                }
            }
        });

        Button buttonNeg = (Button) dialogView.findViewById(R.id.neg_button);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    private void onPressShowPassword() {
        // Compares the exact input type: only text plus web-password switches to visible text, and
        // any other value switches back to web-password masking, with the button label changed to
        // match.
        if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            showPassword.setText("А");
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            showPassword.setText("*");
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A window exists to size only when the fragment is shown as a dialog; width is the
        // smaller screen side, so a 1080x1920 screen gives a 1080 px wide dialog in either
        // orientation.
        if (getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

            getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both buttons end in dismiss(), so the stopped flag is set whether or not credentials
        // were saved.
        AgentP2.setCheckWebDawParametersStopped();

        // The removal transaction runs only while the fragment is still attached, and uses the
        // activity captured in onCreateView.
        if (this.isAdded()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }
}
