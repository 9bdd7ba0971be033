/*
 * Subclasses the support-library FileProvider unchanged, adding no behaviour of its own.
 */
package ru.alleno.apprint.utils;

import android.support.v4.content.FileProvider;

public class PrinterFileProvider extends FileProvider {
}
