/*
 * Implementers accept an ItemManager through a single setter method.
 */
package ru.alleno.apwnd.asyncloader;

public interface AsyncAbsListView {
    void setItemManager(ItemManager itemManager);
}
