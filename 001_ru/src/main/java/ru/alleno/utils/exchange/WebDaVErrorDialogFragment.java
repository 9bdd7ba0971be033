/*
 * Dialog that shows a WebDav error and lets the user correct the user name and password.
 * newInstance puts the name, password and message into the arguments, and onCreateView reads them
 * back into the layout. Confirming saves the pair through MdmService. Each dismissal clears the
 * AgentP2 check flag and, if the fragment is still attached, removes it from its activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;

public class WebDaVErrorDialogFragment extends DialogFragment {

    private EditText userNameView;
    private EditText passwordInput;
    private TextView messageView;
    private Button showPassword;
    private View dialogView;
    private AgentP2 activity;

    public static WebDaVErrorDialogFragment newInstance(AgentP2 activity, UserParameters userParameters, String errorMessage) {
        WebDaVErrorDialogFragment f = new WebDaVErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString("name", userParameters.getUserName());
        args.putString("password", userParameters.getPassword());
        args.putString("error", errorMessage);
        // The activity is not put into the Bundle; the fragment takes its current
        // host activity when the view is created.
        f.setArguments(args);

        return f;
    }

    /**
     * The keys match those written in newInstance; a missing key defaults to an empty string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String userName = getArguments().getString("name", "");
        String password = getArguments().getString("password", "");
        String errorMessage = getArguments().getString("error", "");
        // Kept for onDismiss, which needs the host's fragment manager; the host must be an
        // AgentP2, or the cast throws.
        activity = (AgentP2) getActivity();

        dialogView = inflater.inflate(R.layout.webdav_error_dialog, container, false);

        // The message, name and password come from the arguments, so they survive the fragment
        // being recreated.
        messageView = dialogView.findViewById(R.id.message_text);
        messageView.setText(errorMessage);

        userNameView = dialogView.findViewById(R.id.editUserName);
        userNameView.setText(userName);

        passwordInput = dialogView.findViewById(R.id.editPassword);
        passwordInput.setText(password);

        showPassword = dialogView.findViewById(R.id.show_button);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressShowPassword();
            }
        });


        Button buttonPos = dialogView.findViewById(R.id.pos_button);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                String userName = userNameView.getText().toString();

                // With either field empty, the click does nothing and the dialog stays open.
                if(!userName.isEmpty() && !password.isEmpty()) {
                    MdmService.saveWebDawParameters(getContext(), userName, password);
                    dismiss();
                }
            }
        });


        Button buttonNeg = dialogView.findViewById(R.id.neg_button);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    private void onPressShowPassword() {
        // Web password (masked) and visible password (plain text) swap; any other current type is
        // switched to masked.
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
        final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

        super.onResume();
        // Sizing applies only when the fragment is shown as a dialog. The width is the shorter
        // screen side, so it fits in either orientation (1080×1920 gives 1080 both ways), and the
        // height wraps the content.
        if (getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels); //One dimension is Smaller, other bigger
            getDialog().getWindow().setLayout(dialogWidth, WRAP_CONTENT);
        }
    }

    /**
     * Left empty: cancelling adds nothing here, and the cleanup happens in onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * The AgentP2 flag is cleared even when the fragment is no longer added. commitNow removes the
     * fragment at once, before the "webDavMessage" back stack entry and everything above it is
     * popped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        AgentP2.setCheckWebDawParametersStopped();
        if (isAdded()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(this);
            fragmentTransaction.commitNow();

            fragmentManager.popBackStackImmediate("webDavMessage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
