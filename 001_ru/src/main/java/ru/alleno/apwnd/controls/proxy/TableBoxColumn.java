/*
 * Holds one TableBox column's settings and tells the column's adapter when they change. Title,
 * type and header icon call refreshHeader; location and visibility call notifySchemaChanged; width
 * and the width-changeable flag call notifyWidthsChanged; height, auto height, icon location,
 * font, colour, gravity, multiline and checked member call notifyHeightsChanged. Width and height
 * are clamped to their minimum and maximum, and changing a bound re-clamps the current value.
 * XmlInitialize applies generated settings in an order that keeps those bounds consistent.
 */
package ru.alleno.apwnd.controls.proxy;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.tablebox.widget.ColumnBase;
import ru.alleno.apwnd.tablebox.widget.TableBoxAdapterBase;

/**
 * Расширенный класс для описания колонки таблицы TableBox
 */
public abstract class TableBoxColumn extends ColumnBase implements IWrapped {
    /**
     * Codes for setIconLocation, which stores any int without checking it against these.
     */
    public static int ICON_LOCATION_LEFT = 0;
    public static int ICON_LOCATION_RIGHT = 1;
    public static int ICON_LOCATION_CENTER = 3;


    private long _wrapperPtr = 0;
    private String _name = null;
    private String _title = null;
    private String _type = null;
    private Location _location = Location.NewScrollColumn;
    private boolean _visible = true;
    /**
     * Defaults keep width 50 within 0..50 and height 30 within 0..30, so a larger width or height
     * needs a larger maximum first.
     */
    private int _width = 50;
    private boolean _widthChangeable = true;
    private int _height = 30;
    private boolean _autoHeight = false;
    private int _minimumWidth = 0;
    private int _maximumWidth = 50;
    private int _minimumHeight = 0;
    private int _maximumHeight = 30;
    private int _iconLocation = ICON_LOCATION_LEFT;
    private Font _font = null;
    private Integer _textColor = null;
    private int _gravity = 0;
    private boolean _multiline = true;
    private String _checkedMember = null;
    private Bitmap _headerIcon = null;
    private boolean _fixedWidth = false;

    /**
     * Возвращает имя колонки
     */
    public String getName() {
        return _name;
    }

    /**
     * Устанавливает имя колонки
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Возвращает тип колонки
     */
    @Nullable
    public String getType(){
        return _type;
    }

    /**
     * Устанавливает тип колонки
     */
    public void setType(String type){
        // Compared by reference, so an equal string in a different instance still refreshes the
        // header.
        if (_type != type){
            _type = type;
            TableBoxAdapterBase adapter = getAdapter();
            if (adapter != null){
                adapter.refreshHeader();
            }
        }
    }

    /**
     * Возвращает заголовок колонки
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Устанавливает заголовок колонки
     */
    public void setTitle(String title) {
        if (_title != title) {
            _title = title;
            TableBoxAdapterBase adapter = getAdapter();
            if (adapter != null)
                adapter.refreshHeader();
        }
    }

    /**
     * Возвращает место расположение колонки (Location)
     */
    @Override
    public Location getLocation() {
        return _location;
    }

    /**
     * Возвращает целочисленное представление расположения колонки
     */
    public int getLocationInt() {
        // Ordinal of the Location constant; setLocationInt takes the same numbers.
        return _location.ordinal();
    }

    /**
     * Устанавливает место расположение колонки (Location)
     */
    public void setLocation(ColumnBase.Location location) {
        if (_location != location) {
            _location = location;
            notifySchemaChanged();
        }
    }

    /**
     * Устанавливает целочисленное представление расположения колонки
     */
    public void setLocationInt(int location) {
        ColumnBase.Location[] values = ColumnBase.Location.values();
        // Out-of-range numbers are ignored here, unlike XmlInitialize, which indexes
        // Location.values() directly.
        if (location >= 0 && location < values.length)
            setLocation(values[location]);
    }

    /**
     * Возвращает признак видимости колонки
     */
    @Override
    public boolean isVisible() {
        return _visible;
    }

    /**
     * Устанавливает признак видимости колонки
     */
    public void setVisible(boolean visible) {
        if (_visible != visible) {
            _visible = visible;
            notifySchemaChanged();
        }
    }

    /**
     * Уведомляет {@link ru.alleno.apwnd.tablebox.widget.TableBox} о том, что схема
     * колонок изменилась
     */
    protected void notifySchemaChanged() {
        // With no adapter the change is only stored and nothing is notified.
        TableBoxAdapterBase adapter = getAdapter();
        if (adapter != null)
            adapter.notifySchemaChanged();
    }

    /**
     * Уведомляет {@link ru.alleno.apwnd.tablebox.widget.TableBox} о том, что размеры
     * изменились
     */
    protected void notifyWidthChanged() {
        TableBoxAdapterBase adapter = getAdapter();
        if (adapter != null)
            adapter.notifyWidthsChanged();
    }

    protected void notifyHeightChanged() {
        TableBoxAdapterBase adapter = getAdapter();
        if (adapter != null)
            adapter.notifyHeightsChanged();
    }

    /**
     * Clamps value into minValue..maxValue; if minValue exceeds maxValue, maxValue wins:
     * coerceValue(10, 20, 15) gives 15.
     */
    private static int coerceValue(int value, int minValue, int maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }

    /**
     * Возвращает фактическую ширину колонки
     */
    public int getWidth() {
        return _width;
    }

    /**
     * Устанавливает фактическую ширину колонки
     */
    public void setWidth(int width) {
        // Example with defaults 0..50: setWidth(80) stores 50 and notifies only if the width was
        // not already 50.
        int newWidth = coerceValue(width, _minimumWidth, _maximumWidth);
        if (_width != newWidth) {
            _width = newWidth;
            notifyWidthChanged();
        }
    }

    /**
     * Возвращает признак возможности изменения ширины колонки
     */
    public boolean isWidthChangeable() {
        return _widthChangeable;
    }

    /**
     * Устанавливает признак возможности изменения ширины колонки
     */
    public void setWidthChangeable(boolean widthChangeable) {
        if (_widthChangeable != widthChangeable) {
            _widthChangeable = widthChangeable;
            notifyWidthChanged();
        }
    }

    public int getHeight() {
        return _height;
    }

    /**
     * The height is kept inside the current minimum and maximum, like the width.
     */
    public void setHeight(int height) {
        int newHeight = coerceValue(height, _minimumHeight, _maximumHeight);
        if (_height != newHeight){
            _height = newHeight;
            notifyHeightChanged();
        }
    }

    public boolean isAutoHeight() {
        return _autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        if (_autoHeight != autoHeight){
            _autoHeight = autoHeight;
            notifyHeightChanged();
        }
    }

    public int getMinimumWidth() {
        return _minimumWidth;
    }

    public void setMinimumWidth(int minimumWidth) {
        // Negative minimums are ignored; a minimum above the maximum is lowered to it, e.g. 70
        // with maximum 50 becomes 50, and setWidth then pulls the current width into the new
        // range.
        if (minimumWidth >= 0 && _minimumWidth != minimumWidth) {
            _minimumWidth = coerceValue(minimumWidth, 0, _maximumWidth);
            setWidth(_width);
        }
    }

    public int getMaximumWidth() {
        return _maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        if (_maximumWidth != maximumWidth) {
            // Raised to the minimum if set below it, so the range never inverts; the current width
            // is then re-clamped.
            _maximumWidth = coerceValue(maximumWidth, _minimumWidth, Integer.MAX_VALUE);
            setWidth(_width);
        }
    }

    public int getMinimumHeight() {
        return _minimumHeight;
    }

    public void setMinimumHeight(int minimumHeight) {
        if (_minimumHeight != minimumHeight) {
            // A negative minimum becomes 0 through the clamp instead of being ignored as in
            // setMinimumWidth.
            _minimumHeight = coerceValue(minimumHeight, 0, _maximumHeight);
            setHeight(_height);
        }
    }

    public int getMaximumHeight() {
        return _maximumHeight;
    }

    public void setMaximumHeight(int maximumHeight) {
        if (_maximumHeight != maximumHeight){
            _maximumHeight = coerceValue(maximumHeight, _minimumHeight, Integer.MAX_VALUE);
            setHeight(getHeight());
        }
    }

    public int getIconLocation() {
        return _iconLocation;
    }

    public void setIconLocation(int iconLocation) {
        if (_iconLocation != iconLocation) {
            _iconLocation = iconLocation;
            notifyHeightChanged();
        }
    }

    public Font getFont() {
        return _font;
    }

    public void setFont(Font font) {
        if (_font != font){
            _font = font;
            notifyHeightChanged();
        }
    }

    public Integer getTextColor() {
        return _textColor;
    }

    public void setTextColor(Integer textColor) {
        // Integer values are compared by reference, so two boxes holding the same colour can count
        // as a change and notify.
        if (_textColor != textColor) {
            _textColor = textColor;
            notifyHeightChanged();
        }
    }

    public int getGravity() {
        return _gravity;
    }

    public void setGravity(int gravity) {
        if (_gravity != gravity) {
            _gravity = gravity;
            notifyHeightChanged();
        }
    }

    public boolean isMultiline() {
        return _multiline;
    }

    public void setMultiline(boolean multiline) {
        if ( _multiline != multiline) {
            _multiline = multiline;
            notifyHeightChanged();
        }
    }

    public String getCheckedMember() {
        return _checkedMember;
    }

    public void setCheckedMember(String checkedMember) {
        if (_checkedMember != checkedMember){
            _checkedMember = checkedMember;
            notifyHeightChanged();
        }
    }

    public boolean isCheckable() {
        // Checkable only when a non-empty checked member name is set.
        String checkedMember = getCheckedMember();
        return checkedMember != null && checkedMember.length() > 0;
    }

    public Bitmap getHeaderIcon() {
        return _headerIcon;
    }

    public void setHeaderIcon(Bitmap headerIcon) {
        if (_headerIcon != headerIcon) {
            _headerIcon = headerIcon;
            // Масштабируем иконку заголовка в зависимости от её исходной ширины
            if (_headerIcon != null) {
                // Example: a 144-pixel-wide icon becomes 72x72; any unlisted width, 192 included,
                // becomes 32x32, and the height always equals the new width. The field then holds
                // the scaled result, so the comparison above is against it, not the bitmap passed
                // in.
                switch (_headerIcon.getWidth()) {
                    case 32: // ldpi
                        _headerIcon = ManagedBitmaps.createScaledBitmap(_headerIcon, 16, 16, false);
                        break;
                    case 72: // hdpi
                        _headerIcon = ManagedBitmaps.createScaledBitmap(_headerIcon, 48, 48, false);
                        break;
                    case 96: // xhdpi
                    case 144: // xxhdpi
                        _headerIcon = ManagedBitmaps.createScaledBitmap(_headerIcon, 72, 72, false);
                        break;
                    case 192: // xxxhdpi
                    default:
                        _headerIcon = ManagedBitmaps.createScaledBitmap(_headerIcon, 32, 32, false);
                        break;
                }
            }
            TableBoxAdapterBase adapter = getAdapter();
            if (adapter != null)
                adapter.refreshHeader();
        }
    }

    /**
     * Уведомляет адаптер об изменении данных колонки
     */
    public void invalidateData() {
        // Data changes reuse the height notification.
        notifyHeightChanged();
    }

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * Задает параметры колонки, определёные при генерации кода.
     * @param checkedMember      привязанная к колонке проверяемая переменная
     * @param visible            колонка видима
     * @param location           расположение колонки - Location
     * @param multiline          многострочность
     * @param width              ширина
     * @param widthChangeable    возможность изменения ширины
     * @param cellHeight         высота строки
     * @param autoCellHeight     авто подгонка высоты строки под содержимое
     * @param minimumWidth       минимальная ширина
     * @param maximumWidth       максимальная ширина
     * @param minimumHeight      минимальная высота
     * @param maximumHeight      максимальная высота
     */
    public void XmlInitialize(String checkedMember,
                              boolean visible,
                              int location,
                              boolean multiline,
                              int width,
                              boolean widthChangeable,
                              int cellHeight,
                              boolean autoCellHeight,
                              int minimumWidth,
                              int maximumWidth,
                              int minimumHeight,
                              int maximumHeight) {
        // getAdapter() must not be null here, unlike in the setters, which skip notification
        // without an adapter.
        getAdapter().suspendLayout();
        setVisible(visible);
        // location indexes Location.values() directly, so an out-of-range value throws instead of
        // being ignored as in setLocationInt.
        setLocation(Location.values()[location]);
        setMultiline(multiline);
        setCheckedMember(checkedMember);
        setWidthChangeable(widthChangeable);
        setAutoHeight(autoCellHeight);
        // Вначале максимальное свойство, так как минимальное зависит от него
        setMaximumWidth(maximumWidth);
        setMinimumWidth(minimumWidth);
        // Heights follow the same maximum-then-minimum order as widths.
        setMaximumHeight(maximumHeight);
        setMinimumHeight(minimumHeight);
        // Width and height come last so they are clamped against the final bounds; negative values
        // keep the current ones. Example: with the default maximum 50, maximumWidth 200 and width
        // 120 give 120, whereas setting the width first would clamp it to 50.
        if (width >= 0)
            setWidth(width);
        if (cellHeight >= 0)
            setHeight(cellHeight);
        getAdapter().resumeLayout();
    }

    /**
     * Задает признак фиксированой ширины колонки.
     * @param isFixedWidth фиксированая ширина
     */
    public void setFixedWidth(boolean isFixedWidth) {
        // Only stored; unlike the other setters, no adapter notification follows.
        _fixedWidth = isFixedWidth;
    }

    /**
     * Возвращает признак фиксированой ширины колонки
     * @return признак фиксированной ширины колонки
     */
    public boolean getFixedWidth() {
        return _fixedWidth;
    }


}
