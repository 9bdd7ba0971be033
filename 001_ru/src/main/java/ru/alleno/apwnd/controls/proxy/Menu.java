/*
 * Adds a wrapper-layer interface to the base menu. Items are inserted as separators, as text items
 * tagged with a data pointer, or as submenus. They are then found, enabled, retitled or removed by
 * that pointer or by position. A click on a tagged item sends the owning menu's wrapper pointer
 * and the item's data pointer to EventHelper. Submenus are held as these proxy menus, so their
 * wrapper pointers can be returned to the caller.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.res.ColorStateList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.utils.BrandingHelper;

public class Menu extends ru.alleno.apwnd.controls.Menu implements IWrapped {
    private long _wrapperPtr = 0;

    public Menu(Context context) {
        super(context);
    }

    //#region Menu Show

    /**
     * Показать меню.
     * Координаты X и Y никакого влияния не оказывают.
     */
    public void show(int absoluteX, int absoluteY) {
        show();
    }

    //#endregion

    //#region Menu Items

    /**
     * Вставить разделитель
     */
    public boolean insert(int position) {
        // A negative position appends: with 3 items, insert(-1) places the separator at index 3.
        // The method always returns true.
        insertItem(position < 0 ? getItemsCount() : position, new Separator(getContext()));
        return true;
    }

    /**
     * Вставить элемент с заданным текстом и данными
     */
    public boolean insert(int position, String text,  long dataPtr, boolean valid) {
        // The item keeps dataPtr, and this value later identifies it for lookups and click events.
        insertItem(position < 0 ? getItemsCount() : position, new IdTextMenuItem(getContext(), text, dataPtr, valid));
        return true;
    }

    /**
     * Вставить подменю
     */
    public boolean insert(int position, String text, Menu subMenu, boolean valid) {
        // Submenu items keep a data pointer of 0, so a lookup for 0 can match them.
        insertItem(position < 0 ? getItemsCount() : position, new IdTextMenuItem(getContext(), text, subMenu, valid));
        return true;
    }

    /**
     * Получить позицию элемента меню по ссылке на данные элемента меню
     */
    public int getIndexByItemDataPtr(long dataPtr) {
        int res = -1;
        // A linear scan that returns the first item whose data pointer matches. Separators and
        // other item types are skipped, and -1 means no match.
        for (int i = 0; i < getItemsCount(); i++) {
            MenuItem mi = getItem(i);
            if ((mi instanceof IdTextMenuItem) &&
                ((IdTextMenuItem) mi).getMenuItemDataPtr() == dataPtr) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Удалить элемент по указателю на данные
     */
    public void removeItem(long dataPtr) {
        int index = getIndexByItemDataPtr(dataPtr);
        this.removeItemAt(index);
    }

    /**
     * Задать доступность элемента по указателю на его данные
     */
    public void enableItem(long dataPtr, boolean enable) {
        int index = getIndexByItemDataPtr(dataPtr);
        // Data pointers that match no item are ignored.
        if (index >= 0) getItem(index).setEnabled(enable);
    }

    /**
     * Получить указатель на подменю
     */
    public long getSubMenu(int position) {
        long res = 0;
        if (position >= 0 && position < getItemsCount()) {
            // The cast needs each submenu in this menu to be this proxy Menu class. An item
            // without a submenu returns 0.
            Menu subMenu = (Menu)(getItem(position).getSubMenu());
            if (subMenu != null)
                res = subMenu.getWrapperPtr();
        }
        return res;
    }

    /**
     * Удалить подменю по номеру
     * @return указатель на подменю
     */
    public long deleteSubMenu(int position) {
        long res = 0;
        if (position >= 0 && position < getItemsCount()) {
            // Only an item that has a submenu is removed. For other items and for out-of-range
            // positions, nothing changes and 0 is returned.
            Menu subMenu = (Menu)(getItem(position).getSubMenu());
            if (subMenu != null) {
                removeItemAt(position);
                // The submenu's wrapper pointer is read after removal, so the caller gets the
                // handle of the detached submenu.
                res = subMenu.getWrapperPtr();
            }
        }
        return res;
    }

    /**
     * Изменить текст пункта меню по номеру
     */
    public void setText(int position, String text) {
        // The item is cast to TextMenuItem2, so the position must hold a TextMenuItem2; other item
        // types throw ClassCastException.
        if (position >= 0 && position < getItemsCount()) {
            ((TextMenuItem2)getItem(position)).setText(text);
        }
    }

    /**
     * Изменить текст пункта меню по его идентификатору
     */
    public void setTextByCommand(long dataPtr, String text) {
        int index = getIndexByItemDataPtr(dataPtr);
        // The lookup returns -1 when no IdTextMenuItem has this pointer, and the text is then left
        // unchanged.
        if (index >= 0 && index < getItemsCount()) {
            ((TextMenuItem2) getItem(index)).setText(text);
        }
    }

    //#endregion

    //#region Fields

    public void setTextColor(int color) {
        // States are tried in order. A pressed item uses a contrast colour computed from the
        // branding pressed colour. An enabled item uses the given colour, and a disabled one uses
        // control_text_light_disabled.
        ColorStateList cl = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_enabled },
                        new int[] {-android.R.attr.state_enabled},
                },
                new int[] {
                        ColorUtils.calcContrastColor(BrandingHelper.getMenuItemPressedColor(getContext())),
                        color,
                        getContext().getResources().getColor(R.color.control_text_light_disabled)
                }
        );
        super.setTextColor(cl);
    }

    //#endregion

    public static class IdTextMenuItem extends TextMenuItem2 {
        /**
         * Stays 0 for items built with a submenu.
         */
        private long _menuItemDataPtr = 0;
        public IdTextMenuItem(Context context, CharSequence text, long menuItemDataPtr, boolean enabled) {
            super(context, text);
            _menuItemDataPtr = menuItemDataPtr;
            setEnabled(enabled);
        }

        public IdTextMenuItem(Context context, CharSequence text, Menu subMenu, boolean enabled) {
            super(context, text, subMenu);
            setEnabled(enabled);
        }

        public long getMenuItemDataPtr() {
            return _menuItemDataPtr;
        }

        @Override
        protected void onItemClick(ru.alleno.apwnd.controls.Menu owner) {
            // Only a menu that implements IWrapped produces a notification; the base onItemClick
            // is not called.
            if (owner instanceof IWrapped) {
                IWrapped wmenu = (IWrapped) owner;
                EventHelper.NotifyMenuItemClick(wmenu.getWrapperPtr(), getMenuItemDataPtr());
            }
        }
    }

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }
}
