/*
 * Builds and drives a full-screen license activation screen that the user cannot leave with Back
 * or Search. The constructor inflates the layout, masks the key field, and wires the Cancel,
 * Activate, device-info, support and device-ID-restore buttons. show() fills in the configuration
 * description and versions, then displays the dialog. Activate validates the key and name, saves
 * them, and hands this instance to Licensing.instance.activateLicence. The public methods let
 * other code end the progress indicators, show an error or close the screen. An error matching the
 * "already used" text records the entered key and name and reveals a support button that writes
 * them with device info to a file and sends it over FTP.
 */
package ru.alleno.licensing.presentation.dialogs;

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
import ru.alleno.agentp2.R;
import ru.alleno.apnetworking.NetworkFTPClient;
import ru.alleno.licensing.data.Models.ConfigurationInfo;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.LicenseMessageHandler;
import ru.alleno.licensing.domain.LicenseUtils;
import ru.alleno.licensing.domain.Licensing;
import ru.alleno.utils.DevInfo;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.MaskedWatcher;

public final class ActivationDialog {
    private static final String TAG = "ActivationDialog";

    private View _progressOverlay;
    private Context _context;
    private EditText _editlicenseKey;
    private EditText _editTextName;
    private TextView _descriptionConfiguration;
    private TextView _versionConfiguration;
    private TextView _versionPlatform;
    private TextView _platformName;
    private RelativeLayout _errorBox;
    private TextView _errorInfo;
    private ImageView _errorImage;
    private Dialog _dialog;
    /**
     * Created again on every Activate press that gets past the permission check, shown only once
     * all input checks pass, and set to null by hideProgressDialog.
     */
    private ProgressDialog progressDialog;
    private DevInfo _deviceInfo = DevInfo.getInstance();
    /**
     * Cleared on each Activate press and filled only by setErrorInfoText for the "already used"
     * error. Together with _workerName they form the support report and its file name.
     */
    private String _activationKey = "";
    private String _workerName = "";
    private ImageView _messageLink;
    /**
     * Becomes true after a successful support send, so later "already used" errors in this
     * dialog's lifetime don't show the support button again.
     */
    private boolean isMessageButtonShowed = false;


    /**
     * The context is cast to Activity for Cancel and the permission request, and to
     * FragmentActivity for the restore dialog, so it must be a FragmentActivity.
     */
    public ActivationDialog(final Context context) {

        //диалог на весь экран
        _dialog = new Dialog(context,
                Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.HONEYCOMB_MR2
                        ? android.R.style.Theme_Holo_Light_NoActionBar
                        : android.R.style.Theme_Black_NoTitleBar) {
            //Блокировка скрытия диалога по кнопкам управления
            @Override
            public boolean onSearchRequested() {
                // Returning false ignores the Search key, so it cannot hide the activation screen.
                return false;
            }

            // The empty body swallows Back. Cancel is then the only way out, and it also finishes
            // the activity.
            @Override
            public void onBackPressed() {
                //Блокировка перехода назад
            }
        };

        _context = context;

        // устанавливаем макет
        _dialog.setContentView(R.layout.new_activate_license);

        //ищем элементы
        _editlicenseKey = (EditText) _dialog.findViewById(R.id.new_auth_activation_code_field);
        _editTextName = (EditText) _dialog.findViewById(R.id.new_auth_worker_name_field);
        _progressOverlay = _dialog.findViewById(R.id.progress_overlay);

        String textMask = "####-####-####-####";
        String validMaskSymbols = "\\d";
        // MaskedWatcher gets the four-groups-of-four pattern and the digit regex. The Activate
        // handler later strips the dashes and requires at least 16 characters.
        _editlicenseKey.addTextChangedListener(new MaskedWatcher(_editlicenseKey, textMask, validMaskSymbols));
        _descriptionConfiguration = (TextView) _dialog.findViewById(R.id.new_auth_configuration_description);
        _versionConfiguration = (TextView) _dialog.findViewById(R.id.new_auth_version_field_1);
        _platformName = (TextView) _dialog.findViewById(R.id.new_auth_actionbar_text);
        _versionPlatform = (TextView) _dialog.findViewById(R.id.new_auth_version_field_2);
        _errorBox = (RelativeLayout) _dialog.findViewById(R.id.new_auth_error_box);
        _errorInfo = (TextView) _dialog.findViewById(R.id.new_auth_error_text);
        _errorImage = (ImageView) _dialog.findViewById(R.id.new_auth_error_image);
        TextView btnRestoreDeviceId = (TextView) _dialog.findViewById(R.id.btn_restore_device_id);
        // Скрываем кнопку для Android < 10 (минимальна версия API 29)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            btnRestoreDeviceId.setVisibility(View.GONE);
        }


        //прописываем то что есть в настройках без прелоада
        _platformName.setText(DictHelper.GetStringByResId(_context, R.string.platform_name));
        _editlicenseKey.setHint(DictHelper.GetStringByResId(_context, R.string.licenseKey));

        // кнопака "Отмена"
        Button b = (Button) _dialog.findViewById(R.id.new_auth_button_exit);
        b.setText(DictHelper.GetStringByResId(context, R.string.cancel_activation));
        b.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing and finishing are posted to the activity's decor view, so they
                        // run on the UI thread after this click handler has returned and the
                        // dialog is dismissed.
                        _dialog.dismiss();
                        ((Activity) context).getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                LicenseMessageHandler.closeMT(_context);
                                      ((Activity) context).finish();
                               }
                       });
                    }
                }
        );

        //кнопка "Активировать"
        b = (Button) _dialog.findViewById(R.id.new_auth_button_enter);
        b.setText(DictHelper.GetStringByResId(context, R.string.activate_license));

        //Обработчик кнопки "Активировать" в диалоге активации приложения
        b.setOnClickListener(new View.OnClickListener() {

            // Returns false and puts the message on the field only when the text is exactly empty.
            // A field holding only spaces counts as filled.
            private boolean CheckInput(EditText check, String message) {

                Boolean boolean_edit_Text;

                if (check.getText().toString().equals("")) {

                    check.setError(message);
                    boolean_edit_Text = false;

                } else {

                    check.setError(null);
                    boolean_edit_Text = true;

                }
                return boolean_edit_Text;
            }

            @Override
            public void onClick(View v) {

                // Without READ_PHONE_STATE nothing is validated: the press only asks for the
                // permission, and the user must press Activate again once it is granted.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 325);
                } else {
                    InputMethodManager inputMethodManager;
                    inputMethodManager = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(
                        v.getWindowToken(), 0);

                    // Clears the previous error, the support button and the captured key and name
                    // before a new attempt.
                    _errorBox.setVisibility(View.GONE);
                    _errorInfo.setText(null);
                    _errorImage.setVisibility(View.GONE);
                    _messageLink.setVisibility(View.GONE);
                    _activationKey = "";
                    _workerName = "";
                    // The progress dialog is built here but only shown after every check below
                    // passes, so rejected input never shows it.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage(DictHelper.GetStringByResId(_context, R.string.activating_license));

                    boolean isAllInput = CheckInput(_editlicenseKey, DictHelper.GetStringByResId(_context, R.string.license_Key_Dont_Put));
                    // The compound &= always calls CheckInput, so an empty key and an empty name
                    // both get their error at the same time.
                    isAllInput &= CheckInput(_editTextName, DictHelper.GetStringByResId(_context, R.string.name_Dont_Put));

                    if (isAllInput) {
                        // Dashes are removed, so "1234-5678-1234-5678" becomes 16 digits. Anything
                        // shorter is rejected with the "not entered" message.
                        String licenseKey = _editlicenseKey.getText().toString().replace("-", "");
                        if (licenseKey.length() < 16 || (licenseKey.length() / 4f) == 0) {
                            _editlicenseKey.setError(context.getString(R.string.license_Key_Dont_Put));
                            return;
                        }

                        // Reads the same field again through getEditLicenseText, giving the same
                        // dash-free string as licenseKey.
                        final String licenseKeyFinal = getEditLicenseText().replace("-", "");
                        final String workerName = getNameText();

                        // A code that fails LicenseUtils validation is logged and marked on the
                        // field, and the handler returns before anything is saved or sent.
                        Boolean valid = LicenseUtils.validateLicenceActivationCode(licenseKeyFinal);
                        if (!valid) {
                            FLog.INSTANCE.e(TAG, "invalid activation code: " + licenseKeyFinal);
                            _editlicenseKey.setError(context.getString(R.string.incorrect_license_activation_code));
                            return;
                        }

                        // The code and name are saved before the activation call, so they stay
                        // stored even if activation later fails.
                        LicenseSharedPreferencesMDMWrapper.saveActivationCode(licenseKeyFinal, workerName);

                        progressDialog.show();
                        // Passes this dialog so the activation flow can reach hideProgressDialog,
                        // setErrorInfoText and dismiss.
                        Licensing.instance.activateLicence(ActivationDialog.this, licenseKeyFinal, workerName, false);
                    }
                }
            }
        });


        ImageView deviceInfoLink = (ImageView) _dialog.findViewById(R.id.new_auth_actionbar_info_button);
        deviceInfoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDeviceInfo(context);
            }
        });

        //Кнопка "сообщить в поддержку"
        _messageLink = (ImageView) _dialog.findViewById(R.id.new_auth_actionbar_send_to_support_button);
        // Hidden from the start; only setErrorInfoText shows it, for the "already used" error.
        _messageLink.setVisibility(View.GONE);
        _messageLink.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendInfoToSupport(context);

                    }
                }
        );

        btnRestoreDeviceId.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               openDialogToEnterRestoreCredentials();
           }
        });
    }

    /**
     * Toggles the layout's in-dialog overlay, which is separate from the ProgressDialog used by
     * Activate. It does nothing if the layout has no such view.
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
     * Opens the device-ID restore form as a support DialogFragment tagged "restoreDialog", which
     * requires the context to be a FragmentActivity.
     */
    private void openDialogToEnterRestoreCredentials() {
        FragmentManager fm = ((FragmentActivity) _context).getSupportFragmentManager();
        RestoreDeviceIdFormDialog dialog = new RestoreDeviceIdFormDialog();
        dialog.show(fm, "restoreDialog");
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public String getNameText() {
        return _editTextName.getText().toString();
    }

    public String getEditLicenseText() {
        return _editlicenseKey.getText().toString();
    }

    /**
     * Отображает окно активации лицензии
     *
     * @param error          Текст ошибки
     * @param productVersion Текущая версия клиентского приложения
     */
    public void show(String error, String productVersion) {

        //Описание конфигурации в зависимости от настроек устройства
        String systemLanguage = _context.getResources().getConfiguration().locale.getLanguage();

        // A language code containing "ru", "kk" or "uk" gets the default description, as does any
        // language when no English one exists. For example, "en" shows GetDescriptionEN() if it is
        // non-null.
        if (systemLanguage.contains("ru") || systemLanguage.contains("kk") || systemLanguage.contains("uk")
                || ConfigurationInfo.getInstance().GetDescriptionEN() == null) {
            _descriptionConfiguration.setText(ConfigurationInfo.getInstance().GetDescription());
        } else {
            _descriptionConfiguration.setText(ConfigurationInfo.getInstance().GetDescriptionEN());
        }

        _versionConfiguration.setText(ConfigurationInfo.getInstance().GetVersion());
        //Версия программы
        _versionPlatform.setText("(" + productVersion + ")");
        // A null error leaves the error box as it was, so a previous error stays visible.
        if (error != null) {
            setErrorInfoText(error);
        }

        _dialog.show();
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Empties both fields and hides the progress dialog. It then starts the MDM services through
     * LicenseMessageHandler before closing the screen.
     */
    public void dismiss() {
        _editlicenseKey.setText("");
        _editTextName.setText("");
        hideProgressDialog();
        LicenseMessageHandler.instance.startMdmServices(_context);
        _dialog.dismiss();
    }

    /**
     * The support button appears only when the text exactly equals the localized "already used"
     * string and no report has been sent yet. At that point the fields' current contents are kept
     * for the report.
     */
    public void setErrorInfoText(String text) {
        _errorBox.setVisibility(View.VISIBLE);
        _errorInfo.setText(text);
        _errorImage.setVisibility(View.VISIBLE);
        if (text.equals(DictHelper.GetStringByResId(_context, R.string.license_is_already_used)) &&
                !isMessageButtonShowed) {
            _activationKey = _editlicenseKey.getText().toString();
            _workerName = _editTextName.getText().toString();
            _messageLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CharSequence overload; converts to String so the same exact-match check on the "already
     * used" text applies.
     */
    public void setErrorInfoText(CharSequence text) {
        setErrorInfoText(text.toString());
    }

    /**
     * Shows the text returned by DevInfo.getUserDeviceInfo in an alert whose only button closes
     * it.
     */
    private void displayDeviceInfo(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.info_button_ico);
        builder.setMessage(_deviceInfo.getUserDeviceInfo(context));
        builder.setTitle(DictHelper.GetStringByResId(_context, R.string.device_info_dialog_title));
        builder.setPositiveButton(DictHelper.GetStringByResId(_context, R.string.device_info_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Asks whether to send a support report, then builds and uploads it when the user confirms.
     * The message starts with the main text, with the OK button's label inserted into it.
     */
    private void sendInfoToSupport(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        StringBuilder messageBuild = new StringBuilder();
        messageBuild.append(context.getString(R.string.device_send_dialog_message,
                context.getString(R.string.device_send_dialog_ok)));
        String uCountry = _deviceInfo.getUserCountry(context);
        // The extra support text is appended when the country is unknown (null or empty) or
        // differs, ignoring case, from the localized Ukraine name. The final text is always
        // appended.
        if (uCountry == null || uCountry.equals("")
                || !(uCountry.equalsIgnoreCase(context.getString(R.string.ukraine)))) {
            //пользователь не с Украины и гугл слепить не смог
            messageBuild.append(DictHelper.GetStringByResId(context, R.string.device_send_dialog_message_ru_support));
        }
        messageBuild.append(DictHelper.GetStringByResId(context, R.string.device_send_dialog_message_ua_support));

        int padding = (int) context.getResources().getDimension(R.dimen.send_dialog_textView_padding);
        TextView sendToSupportMsg = new TextView(context);
        SpannableString spanMessage = new SpannableString(messageBuild.toString());
        // Linkify turns email addresses into links. LinkMovementMethod is what makes those links
        // respond to taps inside the TextView.
        Linkify.addLinks(spanMessage, Linkify.EMAIL_ADDRESSES);
        sendToSupportMsg.setClickable(true);
        sendToSupportMsg.setMovementMethod(LinkMovementMethod.getInstance());
        sendToSupportMsg.setText(spanMessage);
        sendToSupportMsg.setPadding(padding, padding, padding, padding);

        builder.setView(sendToSupportMsg);
        builder.setTitle(DictHelper.GetStringByResId(context, R.string.device_send_dialog_title));
        builder.setIcon(R.drawable.message_button_ico);

        builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.device_send_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The report has a line each for the captured key and worker name, ending
                        // in CRLF, followed by the support device info.
                        StringBuilder devInfo = new StringBuilder();
                        //Лицензионный ключ
                        devInfo.append(String.format(Locale.US, "LICENSE KEY: %s\r\n", _activationKey));
                        //ФИО сотрудника
                        devInfo.append(String.format(Locale.US, "WORKER: %s\r\n", _workerName));
                        //Информация об устройстве
                        devInfo.append(_deviceInfo.getSupportDeviceInfo(context));

                        // The current time sets the upload folder's date. The file is named
                        // "<worker>_<key>.apdi" in the external cache, with "null" used for an
                        // empty value.
                        Calendar date = Calendar.getInstance();
                        date.setTimeInMillis(System.currentTimeMillis());
                        //Файл отправки во внешнем кэше приложения
                        File devInfoFile = new File(context.getExternalCacheDir(),
                                String.format(Locale.US, "%s_%s.apdi", (_workerName != null && !_workerName.equals("")) ? _workerName : "null",
                                        (_activationKey != null && !_activationKey.equals("")) ? _activationKey : "null"));
                        //Пытаемся записать информацию об устройстве во внешний кэш
                        boolean isDevInfoGot = false;
                        // Upload is attempted only if the write reaches isDevInfoGot = true. Any
                        // exception only prints a stack trace and leads to the failure toast.
                        try {
                            FileOutputStream fout = new FileOutputStream(devInfoFile);
                            fout.write(devInfo.toString().getBytes());
                            isDevInfoGot = true;
                            fout.flush();
                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean isSend = false;
                        //Если удалось записать
                        if (isDevInfoGot) {
                            //То пытаемся отправить
                            String FolderPath = String.format(Locale.US, "customers/devinfo/%04d%02d%02d",
                                    date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                            // The folder is customers/devinfo/YYYYMMDD. Calendar.MONTH counts from
                            // 0, hence the +1: month index 2 is written as 03. Upload data comes
                            // from NetworkFTPClient.getERRAPFTPData().
                            NetworkFTPClient clientFTP = new NetworkFTPClient(NetworkFTPClient.getERRAPFTPData());
                            isSend = clientFTP.sendFile(FolderPath, devInfoFile.getAbsolutePath());
                        }
                        // After a successful send the support button is hidden and the flag keeps
                        // it hidden for the rest of this dialog's life.
                        if (isSend) {
                            ToastCompat.makeText(context, DictHelper.GetStringByResId(_context,
                                    R.string.sending_to_support_success), Toast.LENGTH_LONG).show();
                            isMessageButtonShowed = true;
                            _messageLink.setVisibility(View.GONE);
                        } else {
                            ToastCompat.makeText(context, DictHelper.GetStringByResId(_context,
                                    R.string.sending_to_support_failed), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });

        // Declining only closes the prompt; no file is written and nothing is sent.
        builder.setNegativeButton(DictHelper.GetStringByResId(_context, R.string.device_info_dialog_decline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * False both when the dialog was never created and when it is hidden.
     */
    public boolean isShowing() {
        return _dialog != null && _dialog.isShowing();
    }

}
