/*
 * Builds and runs a full-screen license activation form. The constructor inflates the layout and
 * wires the masked key field, the name field and the buttons; show then fills in the configuration
 * and platform version and displays the form. Pressing activate checks the phone-state permission,
 * both fields and the key format, then passes the key and name to the native activateLicence with
 * a progress dialog showing. Errors arrive through setErrorInfoText. When the error is the
 * already-used-license text, the support button appears and can upload the saved key, name and
 * device info. dismiss clears the form, closes the progress dialog and starts the MDM services.
 */
package ru.alleno.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;
import ru.alleno.apnetworking.NetworkFTPClient;
import ru.alleno.licensing.LicenseUtils;
import ru.alleno.utils.ConfigurationInfo;
import ru.alleno.utils.DevInfo;
import ru.alleno.utils.MaskedWatcher;

public final class ActivationDialog
{
    private EditText _editlicenseKey;
    private EditText _editTextName;
    private Dialog _dialog;
    /**
     * One DevInfo instance feeds both the on-screen device info and the file sent to support.
     */
    private DevInfo _deviceInfo = DevInfo.getInstance();
    
    private TextView     _descriptionConfiguration;
    private TextView     _versionConfiguration;
    private TextView     _versionPlatform;
    private TextView     _platformName;
    private RelativeLayout _errorBox;
    private TextView     _errorInfo;
    private ImageView    _errorImage;
    /**
     * Support button. It stays hidden until setErrorInfoText sees the already-used-license text,
     * and is hidden again after a successful send.
     */
    private ImageView _messageLink;
    private View _progressOverlay;

    /**
     * This field and _workerName hold the key (with dashes) and the name captured when the
     * already-used error appears. Every activation attempt clears them, and sendInfoToSupport
     * writes them into its file.
     */
    private String _activationKey = "";
    private String _workerName = "";

    /**
     * Becomes true after a successful support upload, which stops setErrorInfoText from offering
     * the support button again on this dialog instance.
     */
    private boolean isMessageButtonShowed = false;

    private Context _context;

    /**
     * Implemented in native code. The activate button calls it with the key stripped of dashes and
     * the name exactly as typed.
     */
    private native void activateLicence (String activationCode, String name);
    
    /**
     * A new one is created on each permitted press of activate, but it is shown only just before
     * the native call. hideProgressDialog closes it and drops the reference.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Конструктор диалогового окна активации
     * 
     * @param context
     *            родительская активити либо контекст если не подходит
     */
    public ActivationDialog(final Context context)
    {	
    	
    	// Uses the Holo light theme on API 13 (HONEYCOMB_MR2) and later and the black theme before
    	// that, with no title bar in either case. Search is refused and Back is ignored, so the
    	// user can leave the form only through its buttons.
    	_dialog = new Dialog(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? 
        						android.R.style.Theme_Holo_Light_NoActionBar : android.R.style.Theme_Black_NoTitleBar) 
        {

			@Override
			public boolean onSearchRequested() 
			{
				return false;
			}

			@Override
			public void onBackPressed() 
			{
			}
		};
        
        _context = context;
        _dialog.setContentView(R.layout.new_activate_license);
        _editlicenseKey = (EditText) _dialog
                .findViewById(R.id.new_auth_activation_code_field);
        _editTextName = (EditText) _dialog.findViewById(R.id.new_auth_worker_name_field);
        _progressOverlay = _dialog.findViewById(R.id.progress_overlay);
        // The mask has sixteen '#' places in four dash-separated groups, and the regex passed with
        // it allows only digits.
        String mask = "####-####-####-####";
        String validSymbols = "\\d"; // set the valid regex for these characters
        _editlicenseKey.addTextChangedListener(new MaskedWatcher(_editlicenseKey, mask, validSymbols));

        // configuration
        _descriptionConfiguration = (TextView) _dialog.findViewById(R.id.new_auth_configuration_description);
        _versionConfiguration = (TextView) _dialog.findViewById(R.id.new_auth_version_field_1);
        _platformName = (TextView) _dialog.findViewById(R.id.new_auth_actionbar_text);
        _versionPlatform = (TextView) _dialog.findViewById(R.id.new_auth_version_field_2);
        _errorBox = (RelativeLayout) _dialog.findViewById(R.id.new_auth_error_box);
        _errorInfo = (TextView) _dialog.findViewById(R.id.new_auth_error_text);
        _errorImage = (ImageView) _dialog.findViewById(R.id.new_auth_error_image);

        TextView btnRestoreDeviceId = (TextView) _dialog.findViewById(R.id.btn_restore_device_id);

        // The restore-device-id button is kept only on API 29 (Q) and later; older versions hide
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            btnRestoreDeviceId.setVisibility(View.GONE);
        }

        _platformName.setText (DictHelper.GetValueByCode (_context, R.string.platform_name));
        _editlicenseKey.setText (DictHelper.GetValueByCode (_context, R.string.licenseKey));
        _errorInfo.setText(DictHelper.GetValueByCode(_context, R.string.platform_error_logo_description));
        _editTextName.setHint (DictHelper.GetValueByCode (_context, R.string.name));
        _editlicenseKey.setHint (DictHelper.GetValueByCode (_context, R.string.licenseKey));

        Button buttonCancel = (Button) _dialog
                .findViewById(R.id.new_auth_button_exit);
        buttonCancel.setText (DictHelper.GetValueByCode (context, R.string.cancel_activation));
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the form, then posts the shutdown to the decor view so that
                // AgentP2.KillJNI and finish run on a later pass of the UI thread. The context
                // must be an Activity or the cast throws.
                _dialog.dismiss();
                ((Activity) context).getWindow()
                                    .getDecorView()
                                    .post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AgentP2.KillJNI();
                                            ((Activity) context).finish();
                                        }
                                    });
            }
        });

        Button buttonActivate = (Button) _dialog
                .findViewById(R.id.new_auth_button_enter);
        buttonActivate.setText (DictHelper.GetValueByCode (context, R.string.activate_license));
        buttonActivate.setOnClickListener(new View.OnClickListener()
        {
            // Sets the given error on an empty field and returns false. For a non-empty field it
            // clears any earlier error and returns true.
            boolean CheckInput(EditText text, String error)
            {
                boolean result;
                if (text.getText().toString().equals(""))
                {
                    text.setError(error);
                    result = false;
                }
                else
                {
                    text.setError(null);
                    result = true;
                }
                return  result;
            }

            @Override
            public void onClick(View v)
            {
                // Without READ_PHONE_STATE, the press only requests the permission (request code
                // 325) and goes no further.
                if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissionArr = {Manifest.permission.READ_PHONE_STATE};
                            ActivityCompat.requestPermissions((Activity) context, permissionArr, 325);
                } else {
                    InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Each attempt first hides the previous error and the support button, and
                    // forgets the key and name saved for support.
                    _errorBox.setVisibility(View.GONE);
                    _errorInfo.setText(null);
                    _errorImage.setVisibility(View.GONE);
                    _messageLink.setVisibility(View.GONE);
                    _activationKey = "";
                    _workerName = "";

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage(DictHelper.GetValueByCode(_context, R.string.activating_license));

                    // The compound &= always evaluates its right side, so each empty field gets
                    // its own error marker, not just the first one.
                    boolean isAllInput = CheckInput(_editlicenseKey, DictHelper.GetValueByCode(_context, R.string.license_Key_Dont_Put));
                    isAllInput &= CheckInput(_editTextName, DictHelper.GetValueByCode(_context, R.string.name_Dont_Put));

                    if (isAllInput) {
                        String licenseKey = _editlicenseKey.getText().toString().replace("-", "");

                        // After the dashes are removed, any key shorter than 16 characters is
                        // rejected. For example, "1234-5678" becomes "12345678" (8 characters) and
                        // is marked as not entered.
                        if (licenseKey.length() < 16 || (float)licenseKey.length()/4 == 0)
                        {
                            _editlicenseKey.setError(context.getString(R.string.license_Key_Dont_Put));
                        }
                        else
                        {
                            // LicenseUtils validates the same dash-free text. Only if it passes is
                            // the progress dialog shown and the native activation started.
                            String activationCode = getEditLicenseText().replace("-", "");
                            boolean isActivationCodeValid = LicenseUtils.validateLicenceActivationCode(activationCode);
                            if (!isActivationCodeValid) {
                                _editlicenseKey.setError(context.getString(R.string.incorrect_license_activation_code));
                            }
                            else {
                                progressDialog.show();
                                activateLicence(getEditLicenseText().replace("-", ""), getNameText());
                            }
                        }
                    }
                }
            }
        });

        ImageView deviceInfoLink = (ImageView) _dialog.findViewById(R.id.new_auth_actionbar_info_button);
        deviceInfoLink.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                displayDeviceInfo(context);
            }
        });
        _messageLink = (ImageView) _dialog.findViewById(R.id.new_auth_actionbar_send_to_support_button);
        _messageLink.setVisibility(View.GONE);

        _messageLink.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                sendInfoToSupport(context);
            }
        });

        btnRestoreDeviceId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogToEnterRestoreCredentials();

            }
        });

    }

    /**
     * Shows the restore overlay. The null check covers a layout that has no progress_overlay view.
     */
    public void showRestoringProgressIndicator() {
        if (_progressOverlay != null) {
            _progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideRestoringProgressIndicator() {
        if (_progressOverlay != null) {
            _progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be a FragmentActivity. Because the form's onAttach casts its host, that
     * activity must also implement RestoreDialogListener.
     */
    private void openDialogToEnterRestoreCredentials() {
        FragmentManager fm = ((FragmentActivity) _context).getSupportFragmentManager();
        RestoreDeviceIdFormDialog fragment = new RestoreDeviceIdFormDialog();
        fragment.show(fm, "restoreDialog");
    }

    /**
     * Does nothing when no progress dialog exists. Setting the field to null makes a second call a
     * no-op.
     */
    private void hideProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Получение имени
     * 
     * @return
     */
    public String getNameText() {
        return _editTextName.getText().toString();
    }

    /**
     * Получение кода прав
     * 
     * @return
     */
    public String getEditLicenseText()
    {
        return _editlicenseKey.getText().toString();
    }

    /**
     * Показать диалог модально с ошибкой
     * 
     * @param text
     *            текст ошибки если null то она не выводится
     * @param platformVersion версия платформы
     */
    public void show(String text, String platformVersion) {
       
        // The English description is used only when the UI language code contains none of ru, kk
        // or uk and an English description exists; otherwise the default description is shown.
        String language = _context.getResources().getConfiguration().locale.getLanguage();
        if (!language.contains("ru") && !language.contains("kk") && !language.contains("uk") && ConfigurationInfo.getInstance().GetDescriptionEN() != null )
        {
            _descriptionConfiguration.setText(ConfigurationInfo.getInstance().GetDescriptionEN());
        }
        else
        {
            _descriptionConfiguration.setText(ConfigurationInfo.getInstance().GetDescription());
        }
        
        _versionConfiguration.setText(ConfigurationInfo.getInstance().GetVersion());

        // The platform version is wrapped in parentheses, so "3.1" is displayed as "(3.1)".
        _versionPlatform.setText("(" + platformVersion + ")");

        // A null text shows no error; the error box keeps whatever visibility it already had.
        if (text != null) 
        {
            setErrorInfoText(text);
        }

        _dialog.show();
    }
    
    /**
     * Убрать диалог
     */
    public void dismiss() {
        // Clears both fields and the progress dialog before starting the MDM services and closing
        // the form.
        _editlicenseKey.setText("");
        _editTextName.setText("");
        hideProgressDialog();
        MdmService.startMdmServices(_context);
        MdmService.instantiateAPDiskInMDM(_context);
        _dialog.dismiss();
    }

    /**
     * Always makes the error box and image visible. If the text equals the already-used-license
     * string and no report has been sent yet, the current key and name are saved and the support
     * button appears.
     */
    public void setErrorInfoText (String errorInfo)
    {
        _errorBox.setVisibility (View.VISIBLE);
        _errorInfo.setText (errorInfo);
        _errorImage.setVisibility (View.VISIBLE);

        if (errorInfo.equals(DictHelper.GetValueByCode (_context, R.string.license_is_already_used)) && !isMessageButtonShowed) {
            _activationKey = _editlicenseKey.getText().toString();
            _workerName    = _editTextName.getText().toString();
            _messageLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the CharSequence to a String and handles it the same way as the String overload.
     */
    public void setErrorInfoText (CharSequence errorInfo)
    {
        setErrorInfoText(errorInfo.toString());
    }

    /**
     * Shows the DevInfo user description in an alert with an info icon and one button that closes
     * it.
     */
    private void displayDeviceInfo(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.info_button_ico);
        builder.setMessage(_deviceInfo.getUserDeviceInfo(context));
        builder.setTitle(DictHelper.GetValueByCode(_context, R.string.device_info_dialog_title));
        builder.setPositiveButton(DictHelper.GetValueByCode(_context, R.string.device_info_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a support prompt in which phone numbers are tappable. Confirming writes the key,
     * worker name and device info to a file in the external cache and uploads it over FTP.
     */
    private void sendInfoToSupport (final Context context) {
        StringBuilder tmp = new StringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The prompt text embeds the label of the confirm button.
        tmp.append(context.getString (R.string.device_send_dialog_message, context.getString(R.string.device_send_dialog_ok)));

        // The RU support text is added unless the user country equals the Ukraine resource string,
        // ignoring case. The UA support text is appended in every case.
        String uCountry = _deviceInfo.getUserCountry(context);
        if (uCountry == null
                || uCountry.equals("")
                || !uCountry.equalsIgnoreCase(context.getString(R.string.ukraine)) ) {
            tmp.append(DictHelper.GetValueByCode(context, R.string.device_send_dialog_message_ru_support));
        }
        tmp.append(DictHelper.GetValueByCode(context, R.string.device_send_dialog_message_ua_support));

        int textViewPadding = (int) context.getResources().getDimension(R.dimen.send_dialog_textView_padding);

        final TextView msg = new TextView (context);

        SpannableString s = new SpannableString(tmp.toString());
        // Linkify turns phone numbers into link spans, and LinkMovementMethod makes those spans
        // respond to taps.
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
        msg.setClickable(true);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setText(s);

        msg.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);
        builder.setView(msg);

        builder.setTitle(DictHelper.GetValueByCode(context, R.string.device_send_dialog_title));
        builder.setIcon(R.drawable.message_button_ico);
        builder.setPositiveButton(DictHelper.GetValueByCode(context, R.string.device_send_dialog_ok),
                new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isFileWritten = false;
                StringBuilder devInfo = new StringBuilder();

                // Each line ends with CRLF. For example, key 1234-5678-9012-3456 gives "LICENSE
                // KEY: 1234-5678-9012-3456\r\n".
                devInfo.append(String.format(Locale.US, "LICENSE KEY: %s\r\n", _activationKey));
                devInfo.append(String.format(Locale.US, "WORKER: %s\r\n", _workerName));
                devInfo.append (_deviceInfo.getSupportDeviceInfo(context));

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // The file name is worker_key.apdi, with "null" for any empty part. Worker w1 with
                // an empty key gives w1_null.apdi.
                File f = new File (
                        context.getExternalCacheDir(),
                        String.format(Locale.US, "%s_%s.apdi",
                                _workerName != null && !_workerName.equals("") ? _workerName : "null",
                                _activationKey != null && !_activationKey.equals("") ? _activationKey : "null"));

                try
                {
                    // If opening or writing fails, the exception is printed and isFileWritten
                    // stays false, so no upload is tried.
                    FileOutputStream fos = new FileOutputStream(f);

                    fos.write(devInfo.toString().getBytes());
                    isFileWritten = true;

                    fos.flush();
                    fos.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                boolean sendingResult = false;

                if (isFileWritten)
                {
                    // Calendar months start at 0, hence the +1. The pattern %04d%02d%02d gives an
                    // eight-digit year-month-day folder under customers/devinfo, with January
                    // written as 01.
                    NetworkFTPClient ftpClient = new NetworkFTPClient(NetworkFTPClient.getERRAPFTPData());
                    sendingResult = ftpClient.sendFile(
                            String.format(Locale.US, "customers/devinfo/%04d%02d%02d",
                                    c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)),
                            f.getAbsolutePath());
                }

                // Only a successful upload hides the support button for good. After a failure the
                // button stays visible, so the user can try again.
                if (sendingResult)
                {
                    ToastCompat.makeText(context, DictHelper.GetValueByCode(_context, R.string.sending_to_support_success), Toast.LENGTH_LONG).show();
                    isMessageButtonShowed = true;
                    _messageLink.setVisibility(View.GONE);
                }
                else
                {
                    ToastCompat.makeText(context, DictHelper.GetValueByCode(_context, R.string.sending_to_support_failed), Toast.LENGTH_LONG).show();
                }
                
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(DictHelper.GetValueByCode(_context, R.string.device_info_dialog_decline), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
