/*
 * Builds a PRNIT_NF request. The text is cut to at most 41 characters, kept for getText and sent
 * first, followed by five flags for bold, italic, double height, underline and alignment, all
 * fixed at "0" because nothing changes them.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

/**
 * Команда печаты текста
 */

public class DatecsNFText extends DatecsCommand {

    // параметры
    private String bold = "0";
    private String italic = "0";
    private String doubleH = "0";
    private String underline = "0";
    private String aligment = "0";
    private String text;

    public DatecsNFText(String text) {
        TAG = "DatecsNFText";
        hexCommand = CommandsForDatecsDP150.Commands.PRNIT_NF;
        int maxStringSize = 41;
        // A 50-character string keeps characters 0 to 40, and a shorter string stays whole. A null
        // text throws NullPointerException here.
        this.text = text.substring(0,text.length()<=maxStringSize?text.length():maxStringSize);//обрезаю строку до 41 символа
        data = new String[] {this.text,
                bold,
                italic,
                doubleH,
                underline,
                aligment};
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
