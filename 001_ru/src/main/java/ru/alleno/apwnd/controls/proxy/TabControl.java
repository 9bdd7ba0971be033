/*
 * Extends the base tab control with string-identified tabs, header icons picked from a set of
 * bitmaps to fit the header height, per-tab show and hide that keeps a visible tab current, an
 * integer style API, and Bundle save and restore of the current tab id, style and header height. A
 * Tab re-selects its icon through a size listener on its indicator. Hiding or showing a tab
 * updates the host's content container, current tab, navigation and selectability. Tab changes are
 * reported through EventHelper with the control's wrapper pointer and the previous tab's id.
 * Style, enabled state and restore run between suppressTabChangingEvent and
 * resumeTabChangingEvent.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.widget.IOnViewSizeChangedListener;
import ru.alleno.apwnd.widget.TabHost;

/**
 * Расширенный TabControl
 */

public class TabControl
        extends ru.alleno.apwnd.controls.TabControl
        implements IWrapped, ControlHelper.IStatefulControl {

    /**
     * Tab with a string id, its own VISIBLE/GONE state and a header icon chosen from several
     * bitmaps; the loops below cast every tab in the host to this class, so the host must hold
     * only these tabs.
     */
    public static class Tab extends ru.alleno.apwnd.controls.TabControl.Tab implements IWrapped {
        /**
         * Starts empty rather than null, so getId().toString() in the outer class does not fail
         * for a tab whose id was never set.
         */
        private CharSequence _id = "";

        /**
         * Kept here instead of on the view; only VISIBLE counts as visible and selectable, and any
         * other value is treated as hidden.
         */
        private int _visibility = View.VISIBLE;

        /**
         * Draws one of the given bitmaps unscaled and centred; selectBitmapByHeight picks which
         * one, and until it runs nothing is drawn.
         */
        private class IconDrawable extends Drawable {
            private Bitmap[] _bitmaps;
            /**
             * -1 means no bitmap has been chosen yet, or the array is empty.
             */
            private int _activeBitmap = -1;

            private Rect _bounds = new Rect();

            public IconDrawable(Bitmap[] bitmaps) {
                super();
                _bitmaps = bitmaps;
            }

            @Override
            public void draw(Canvas canvas) {
                if (_activeBitmap >= 0) {
                    Bitmap bitmap = _bitmaps[_activeBitmap];
                    // Centres the bitmap in the drawable's size, e.g. bounds 100x60 and a 48x48
                    // bitmap give the rectangle 26,6 to 74,54.
                    _bounds.left = (getBounds().width() - bitmap.getWidth()) / 2;
                    _bounds.top = (getBounds().height() - bitmap.getHeight()) / 2;
                    _bounds.right = _bounds.left + bitmap.getWidth();
                    _bounds.bottom = _bounds.top + bitmap.getHeight();
                    canvas.drawBitmap(bitmap, null, _bounds, null);
                }
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            /**
             * Picks the tallest bitmap not taller than height, i.e. the smallest non-negative
             * difference. Example: heights 16, 32, 48 and height 40 give deltas 24, 8, -8, so
             * index 1. If every bitmap is taller, index 0 is used; equal heights keep the highest
             * index because the loop runs backwards and replaces only on a strictly smaller delta;
             * an empty array leaves -1.
             */
            protected void selectBitmapByHeight(int height) {
                _activeBitmap = -1;
                if (_bitmaps.length > 0) {
                    int minDelta = Integer.MAX_VALUE;
                    int minDeltaIndex = 0;
                    for (int i = _bitmaps.length - 1; i >= 0; i--) {
                        Bitmap bm = _bitmaps[i];
                        int delta = (int)(height - bm.getHeight());
                        if (delta >= 0 && delta < minDelta) {
                            minDelta = delta;
                            minDeltaIndex = i;
                        }
                    }
                    _activeBitmap = minDeltaIndex;
                }
            }

            @Override
            public int getIntrinsicWidth() {
                // With no chosen bitmap the base Drawable answer is returned, which is -1 (no
                // intrinsic size).
                return _activeBitmap >= 0 ? _bitmaps[_activeBitmap].getWidth() : super.getIntrinsicWidth();
            }

            @Override
            public int getIntrinsicHeight() {
                return _activeBitmap >= 0 ? _bitmaps[_activeBitmap].getHeight() : super.getIntrinsicHeight();
            }
        }

        private long _wrapperPtr;

        /**
         * Indicator minimum width in millimetres for the Tabs style; swiping pages drop it to 0
         * and restore it when freed.
         */
        private static final int TAB_INDICATOR_MINWIDTH_MM = 10;

        public Tab(Context context) {
            super(context);
            // Устанавливаем листенер, позволяющий автоматически подгонять под размер заголовка
            // иконку на нем
            View tabIndicator = getTabIndicator();
            // Only indicators that can report size changes get the listener; for the others
            // selectBitmapByHeight never runs, so an IconDrawable draws nothing.
            if (tabIndicator instanceof IOnViewSizeChangedListener.IViewNotifyingSizeChanged) {
                ((IOnViewSizeChangedListener.IViewNotifyingSizeChanged) tabIndicator).setOnViewSizeChangedListener(new IOnViewSizeChangedListener() {
                    @Override
                    public void onViewSizeChanged(View view, int w, int h, int oldw, int oldh) {
                        // The indicator must contain an ImageView with id tab_header_icon,
                        // otherwise the cast or the getDrawable call fails.
                        final ImageView headerIcon = (ImageView) view.findViewById(R.id.tab_header_icon);
                        Drawable d = headerIcon.getDrawable();
                        // Icons not set through setIcon are left as they are.
                        if (d instanceof IconDrawable) {
                            ((IconDrawable) d).selectBitmapByHeight(h);
                            headerIcon.setSelected(headerIcon.isSelected());
                            // The layout request is posted so it runs after this size-change
                            // callback, letting the ImageView measure the newly chosen bitmap's
                            // intrinsic size.
                            headerIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    headerIcon.requestLayout();
                                }
                            });

                        }
                    }
                });
            }
            // Starts with the Tabs-style minimum; initSwipingPage lowers it to 0.
            applyIndicatorMinWidth(TAB_INDICATOR_MINWIDTH_MM);
        }

        /**
         * Устанавливает минимальную ширину для фиксированного отображения иконки заголовка
         * @param minWidth_mm минимальная ширина в мм (при 0 иконка пропорционально масштабируется
         *                    по высоте)
         */
        private void applyIndicatorMinWidth(int minWidth_mm) {
            View tabIndicator = getTabIndicator();
            // Converts millimetres to pixels with the display metrics, e.g. 10 mm at 320 dpi is
            // about 125.98 px, truncated to 125 by the cast.
            tabIndicator.setMinimumWidth((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, minWidth_mm, SystemInfo.getDisplayMetrics(getContext())));
            tabIndicator.requestLayout();
        }

        public void setId(CharSequence id) {
            _id = id;
        }

        public CharSequence getId() {
            return _id;
        }

        @Override
        public long getWrapperPtr() {
            return _wrapperPtr;
        }

        /**
         * Добавляет представление
         * @param view добавляемое представление на Tab
         */
        public void addView(View view) {
            // Index 0 puts each added view in front of those added before it, so the last one
            // added comes first.
            getTabContent().addView(view, 0);
        }

        /**
         * @see #setVisibility(int)
         * @return значения VISIBLE или  GONE
         */
        public int getVisibility() {
            return _visibility;
        }

        /**
         * Устанавливает видимость вкладки, Tab в этом случае недоступен для выбора пользователем
         * и не попадает в обход клавиатурой.
         * @param visibility VISIBLE или GONE
         */
        public void setVisibility(int visibility) {
            // Read before any change, because activate() and setCurrentTab below may change the
            // current tab.
            TabBase currTab = getTabHost().getCurrentTab();
            // Lets a VISIBLE call on an already visible tab skip the re-activation below.
            boolean wasVisible = _visibility == View.VISIBLE;
            _visibility = visibility;
            if (visibility == View.VISIBLE) {
                // empty stays true only when no other tab in the host is visible, i.e. this tab is
                // becoming the only visible one.
                boolean empty = true;
                for (int i = 0; i < getTabHost().getTabCount(); i++) {
                    Tab tab = (Tab) getTabHost().getTabAt(i);
                    if (tab != this && tab.getVisibility() == View.VISIBLE) {
                        empty = false;
                        break;
                    }
                }
                // Only when the control had no visible tab must the content container be shown
                // again and this tab made current; in Tabs style its page is also put back into
                // the container that the hiding branch emptied.
                if (empty && !wasVisible) {
                    getTabHost().getTabsContent().setVisibility(visibility);
                    // Активируем первое видимое вкладку
                    activate();
                    // Добавляем в содержимое первое страницу
                    if (getTabHost().getStyle() == TabHost.Style.Tabs) {
                        getTabHost().getTabsContent().addView(getTabContent());
                    }
                }
            } else {
                // Hiding a tab that is not current only hides its header; hiding the current one
                // moves the selection first.
                if (currTab == this) {
                    // пытаемся найти ближайшую видимую вкладку
                    int selectTab = -1;
                    // Prefers the first visible tab after this one; visible tabs before it keep
                    // overwriting selectTab, so without one after, the nearest visible tab before
                    // is used. Example: five tabs, this is index 2, visible 0, 1 and 4 gives 4;
                    // only 0 and 1 visible gives 1.
                    boolean before = true;
                    for (int i = 0; i < getTabHost().getTabCount(); i++) {
                        Tab tab = (Tab) getTabHost().getTabAt(i);
                        if (tab == this) {
                            before = false;
                            continue;
                        }
                        if (tab.getVisibility() == View.VISIBLE) {
                            selectTab = i;
                            if (before)
                                continue;
                            break;
                        }
                    }
                    if (selectTab >= 0) {
                        getTabHost().setCurrentTab(selectTab);
                    } else {
                        // No visible tab remains: Tabs style empties the content container,
                        // swiping styles hide it.
                        if (getTabHost().getStyle() == TabHost.Style.Tabs) {
                            getTabHost().getTabsContent().removeAllViews();
                        } else {
                            // Для swiping принудительно используем указанную видимость
                            getTabHost().getTabsContent().setVisibility(visibility);
                        }
                    }
                }
            }
            // скрываем заголовок вкладки
            View indicator = getTabIndicator();
            if (indicator != null) {
                indicator.setVisibility(visibility);
            }

            // Обновляем состояние кнопок навигации контрола вкладки
            ((TabControl) getTabHost()).updateCurrentTabParams();

            // Navigation is refreshed on every tab, not only this one, once visibility and the
            // current tab have settled.
            for (int i = 0; i < getTabHost().getTabCount(); i++) {
                Tab tab = (Tab) getTabHost().getTabAt(i);
                tab.updateNavigation();;
            }

            // Called last, after header, current tab and navigation reflect the new state.
            onSelectableChanged();
        }

        /**
         * Same test as isVisible: only VISIBLE makes the tab selectable.
         */
        public boolean isSelectable() {
            return _visibility == View.VISIBLE;
        }

        public void show(boolean visible) {
            setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public boolean isVisible() {
            return getVisibility() == View.VISIBLE;
        }

        @Override
        public String getText() {
            return super.getText().toString();
        }

        public void setText(String title) {
            super.setText(title);
        }

        public void setIcon(Bitmap[] bitmaps) {
            setIconDrawable(new IconDrawable(bitmaps));
        }

        @Override
        protected void initSwipingPage() {
            super.initSwipingPage();
            // Swiping pages drop the minimum width so the icon can scale with the header height.
            applyIndicatorMinWidth(0);
        }

        @Override
        protected void freeSwipingPage() {
            super.freeSwipingPage();
            // Back to the fixed minimum used by the Tabs style.
            applyIndicatorMinWidth(TAB_INDICATOR_MINWIDTH_MM);
        }

    }

    /**
     * Bundle keys written by saveControlState and read by restoreControlState.
     */
    private static final String KEY_CURRENTTABID = "CurrentTabId";
    private static final String KEY_STYLE = "TabsStyle";
    private static final String HEADER_HEIGHT = "HeaderHeight";

    /**
     * Integer codes used by setTabsStyle and getTabsStyle; setTabsStyle ignores any other value.
     */
    public static final int STYLE_TABS = 1;
    public static final int STYLE_SWIPING = 2;
    public static final int STYLE_SWIPING_WITOUT_HEADER = 3;

    /**
     * Returned by getWrapperPtr and passed to EventHelper on each tab change; starts at 0.
     */
    private long _wrapperPtr = 0;

    public TabControl(Context context) {
        super(context);
    }

    public TabControl(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);
    }

    public TabControl(Context context, int x, int y, int width, int height, Style style) {
        super(context, x, y, width, height, style);
    }

    /**
     * Установка некоторых свойств после формирования XML формы
     * @param enabled доступность контрола
     * @param style @see #setTabsStyle
     * @param headerHeight @see #setHeaderHeight
     */
    public void XmlInitialize(boolean enabled, int style, int headerHeight) {
        // Tab-changing events are suppressed around the style change; setTabsStyle suppresses
        // again inside, so the pairs nest.
        suppressTabChangingEvent();
        setEnabled(enabled);
        setTabsStyle(style);
        // A negative headerHeight keeps the current header height.
        if (headerHeight >= 0)
            setHeaderHeight(headerHeight);
        resumeTabChangingEvent();
    }

    /**
     * Позволяет отложено установить размер контола
     */
    public void XmlInitializeSize(int left, int top, int width, int height) {
        getMeasures().setMeasures(left, top, width, height);
    }

    /**
     * Скрывает отображает контрол TabControl
     * @param show true - отображает, false - скрывает
     */
    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * @return возвращает значение видимости контрола
     */
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Устанавливает доступность контрола
     * @param disabled true - недоступный
     */
    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    /**
     * @return возвращает доступность контрола
     */
    public boolean getDisabled() {
        return !isEnabled();
    }

    /**
     * Добавляет вкладку
     * @param id уникальный идентификатор вкладки
     * @param tab вкладка
     */
    public void addTab(String id, Tab tab) {
        // The id is set before the tab is added; uniqueness is not checked, and
        // restoreControlState activates the first tab whose id matches.
        tab.setId(id);
        addTab(tab);
    }

    /**
     * @return возвращает идентификатор активной вкладки
     */
    public String getCurrentTabId() {
        // Null when there is no current tab; the cast requires the current tab to be this Tab
        // class.
        Tab res = (Tab)getCurrentTab();
        return res != null ? res.getId().toString() : null;
    }

    /**
     * Возвращает стиль отображения TabControl - обычные Tab или "ленточные" типа Swiping
     * @see #setTabsStyle
     * @return STYLE_TABS, STYLE_SWIPING, STYLE_SWIPING_WITOUT_HEADER.
     */
    public int getTabsStyle() {
        // Tabs maps to 1; any other style maps by the header flag rather than by the Style value:
        // shown gives 2, hidden gives 3.
        return getStyle() == Style.Tabs ? STYLE_TABS : (
                isShowTabHeader() ? STYLE_SWIPING : STYLE_SWIPING_WITOUT_HEADER
        );
    }

    /**
     * Устанавливает стиль отображения TabControl - обычные Tab или "ленточные" типа Swiping
     * @param value STYLE_TABS, STYLE_SWIPING, STYLE_SWIPING_WITOUT_HEADER
     */
    public void setTabsStyle(int value) {
        suppressTabChangingEvent();
        // Unknown values change nothing, though the suppress/resume pair still runs.
        switch (value) {
            case STYLE_TABS:
                setStyle(Style.Tabs);
                break;
            case STYLE_SWIPING:
                setStyle(Style.Swiping);
                break;
            case STYLE_SWIPING_WITOUT_HEADER:
                setStyle(Style.SwipingWithoutHeader);
                break;
        }
        resumeTabChangingEvent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Every tab follows the control's enabled state; each must be this Tab class for the cast.
        for (int i = 0; i < getTabCount(); i++ ) {
            Tab tab = (Tab) getTabAt(i);
            tab.setEnabled(enabled);
        }
    }

    @Override
    protected void onCurrentTabChanged(int oldTabIndex) {
        // Reports the previous tab's id, or null when oldTabIndex is negative.
        EventHelper.NotifyOnTabChanged(getWrapperPtr(),
                oldTabIndex >= 0 ? ((Tab) getTabAt(oldTabIndex)).getId().toString() : null);
    }

    /**
     * Выбирает текущую вкладку
     * @param tab текущая вкладка
     */
    public void setCurrentTabObject(Tab tab) {
        // A tab from another host is ignored, so only this control's tabs become current here.
        if (tab.getTabHost() == this)
            tab.activate();
    }

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    @Override
    protected void updateCurrentTabParams() {
        // Only calls the base; Tab.setVisibility calls it through this class.
        super.updateCurrentTabParams();
    }

    @Override
    public void saveControlState(Bundle savingControlState) {
        TabHost.TabBase currTab = getCurrentTab();
        // Nothing is saved unless the current tab is this Tab class, so without a current tab the
        // style and header height are not saved either.
        if (currTab instanceof TabControl.Tab) {
            savingControlState.putCharSequence(KEY_CURRENTTABID, ((TabControl.Tab) currTab).getId());
            // The Style name from toString is read back by Style.valueOf in restoreControlState.
            savingControlState.putString(KEY_STYLE, getStyle().toString());
            savingControlState.putInt(HEADER_HEIGHT, getHeaderHeight());
        }
    }

    @Override
    public void restoreControlState(Bundle savedControlState) {
        // The saved tab is activated before style and header height are applied, all within one
        // suppressed-event span.
        suppressTabChangingEvent();
        if (savedControlState.containsKey(KEY_CURRENTTABID)) {
            String key = savedControlState.getString(KEY_CURRENTTABID);
            for (int i = 0; i < getTabCount(); i++) {
                TabHost.TabBase tab = getTabAt(i);
                // Ids match case-insensitively and the first match wins; a null key matches
                // nothing.
                if (tab instanceof TabControl.Tab && ((TabControl.Tab)tab).getId().toString().equalsIgnoreCase(key)) {
                    tab.activate();
                    break;
                }
            }
        }
        if (savedControlState.containsKey(KEY_STYLE))
            setStyle(Style.valueOf(savedControlState.getString(KEY_STYLE)));
        if (savedControlState.containsKey(HEADER_HEIGHT))
            setHeaderHeight(savedControlState.getInt(HEADER_HEIGHT));
        resumeTabChangingEvent();
    }
}
