/*
 * Declares one method, externalContext, which returns an Android Context.
 */
package ru.alleno.apwnd.utils;

import android.content.Context;

public interface IExternalContextProvider {
    Context externalContext();
}
