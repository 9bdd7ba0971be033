/*
 * A dialog without a title that sits at the bottom of the screen and leaves the content behind it
 * undimmed. Leaving it by back press or cancel shows a long toast that joins the dismiss message,
 * a destination-folder label and the file path, then dismisses the dialog if it is still showing.
 * setOnDismissMessage and setFilePath replace the defaults used in that toast.
 */
package ru.alleno.apprint.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apprint.R;

public class CustomDialog extends Dialog {
    private Context _context;
    private String _dismissMessage;
    private String _filePath;

    public CustomDialog(Context context){
        super(context);

        // Default folder name shown in the toast until setFilePath replaces it.
        _filePath = "AlleNoPrint";

        _context = context;
        _dismissMessage = DictHelper.GetStringByResId(_context, R.string.print_app_not_choosen);

        // requestWindowFeature must run before the dialog content is set, which is why it is
        // called in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    private void sendNotification(){
        ToastCompat.makeText(_context, String.format(Locale.US, "%s %s %s", _dismissMessage, DictHelper.GetStringByResId(_context, R.string.print_app_destination_folder), _filePath), Toast.LENGTH_LONG).show();
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean onSearchRequested() {
        super.onSearchRequested();
        // Returns false whatever the superclass did.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendNotification();
    }

    @Override
    public void show() {
        super.show();

        // After super.show() the window attributes are changed: gravity moves the window to the
        // bottom, and clearing FLAG_DIM_BEHIND leaves the screen behind it undimmed.
        Window window = getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.gravity =  Gravity.BOTTOM;
        windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowLayoutParams);
    }

    @Override
    public void cancel() {
        super.cancel();
        sendNotification();
    }

    public void setOnDismissMessage(String msg){
        _dismissMessage = msg;
    }

    public void setFilePath(String path){
       _filePath = path;
    }
}
