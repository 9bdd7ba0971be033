/*
 * Static helpers for controls: saving and restoring state through the optional IStatefulControl
 * interface, style-name constants in two languages, and delayed showing or hiding of the soft
 * keyboard. Objects that are not stateful controls or not Views are ignored without error.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ControlHelper {
    // This interface allows controls to save their state
    // and restore it back
    public interface IStatefulControl {
        void saveControlState(Bundle outState);
        void restoreControlState(Bundle savedState);
    }

    /**
     * Returns null rather than an empty Bundle when the control does not implement
     * IStatefulControl, so callers must handle a null result.
     */
    public static Bundle saveControlState(Object control) {
        Bundle bundle = null;

        if (control instanceof IStatefulControl) {
            bundle = new Bundle();
            ((IStatefulControl) control).saveControlState(bundle);
        }
        return bundle;
    }

    /**
     * The bundle is passed on unchanged, so a null from saveControlState reaches
     * restoreControlState as null.
     */
    public static void restoreControlState(Object control, Bundle savedState) {
        if (control instanceof IStatefulControl) {
            ((IStatefulControl) control).restoreControlState(savedState);
        }
    }

    public final static String STYLE_BORDER_ENG = "Border";
    public final static String STYLE_DISABLED_ENG = "Disabled";
    public final static String STYLE_BORDER_RUS = "Рамка";
    public final static String STYLE_DISABLED_RUS = "Выключен";

    public static void showSoftInput(final Context context, Object control) {
        if (control instanceof View) {
            final View view = (View) control;

            // Focus is requested right away, while the keyboard call runs later, so the input
            // method targets the view that holds focus by then.
            view.requestFocus();

            // The keyboard call is posted to run 300 ms later on the view's queue instead of
            // running immediately.
            view.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     InputMethodManager keyboard = (InputMethodManager)
                                       context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                     keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                                 }
                             },
              300);
        }
    }

    /**
     * Фокус переводится на переданное представление, а через некоторое время
     * вызывается функция, скрывающая клавиатуру.
     */
    public static void hideSoftInput(final Context context, Object control) {

        if (control instanceof View) {
            final View view = (View) control;

            view.requestFocus();

            view.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     InputMethodManager keyboard = (InputMethodManager)
                                       context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                     // Hides by the view's window token with flags 0, so it needs
                                     // the view attached to a window by then.
                                     keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                 }
                             },
              300);
        }
    }
}
