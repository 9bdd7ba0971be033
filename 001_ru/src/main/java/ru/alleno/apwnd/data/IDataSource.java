package ru.alleno.apwnd.data;

/**
 * Источник данных, который ядро передаёт элементу интерфейса (TableBox.setDataSource).
 */
public interface IDataSource {

    /**
     * Запись источника данных.
     */
    interface IDataSourceItem {
    }

    int getItemsCount();

    IDataSourceItem getItem(int position);

    long getItemId(int position);
}
