package ru.alleno.apwnd.controls.formattable;

/**
 * Display mode of the table; only TREE indents rows by depth and shows the expander.
 */
public enum FormatTableMode {

    /** Модификация с отступами, предназначено для древовидного представления объектов, многоуровнего меню **/
    TREE,
    /** Табличная модификация, предназначена для табличного представления значений **/
    LINETABLE,
    /** Табличная модификация с элементами-изображениями. Предназначено для отображение галереи **/
    IMAGETABLE
}
