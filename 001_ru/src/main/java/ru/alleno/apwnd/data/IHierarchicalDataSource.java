package ru.alleno.apwnd.data;

/**
 * Источник данных с иерархией: элементы текущей группы, переход в группу и обратно.
 */
public interface IHierarchicalDataSource {

    /** Elements of the current group. */
    int getItemsCount();

    IHierarchicalDataSourceItem getItem(int index);

    long getItemId(int index);

    /** The open group; the root has no parent. */
    IHierarchicalDataSourceItem getCurent();

    void setCurent(IHierarchicalDataSourceItem item);

    interface IHierarchicalDataSourceItem {

        /** A group opens into its own elements. */
        boolean isGroupItem();

        /** The value of the named field (the picture field gives a graphics.Picture). */
        Object getCellData(String member);

        IHierarchicalDataSourceItem getParent();
    }
}
