package ru.alleno.utils;

/**
 * Режим сканирования: линийный штриховой код
 * или двумерный матричный код
 */
public enum  ScanningMode {
    Barcode,
    Datamatrix;
}
