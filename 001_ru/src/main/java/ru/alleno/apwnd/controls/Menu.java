package ru.alleno.apwnd.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.RoundDrawable;
import ru.alleno.apwnd.graphics.proxy.MaskedStateListDrawable;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.BrandingHelper;

/**
 * Hierarchical popup menu. It holds items and shows them in a MenuDialog. Each show() builds a new
 * dialog, so only one dialog per Menu is open at a time.
 */
public class Menu
{
    /*
     * Предотвращает повторное обращение к OnItemClickListener ListView, пока предыдущий вызов не завершился
     */
    private static AtomicBoolean _inProgress = new AtomicBoolean(false);

    /**
     * Контекст, к которому относится меню
     */
    private Context _context;

    /**
     * Список всех элементов меню
     */
    private ArrayList<MenuItem> _items = new ArrayList<MenuItem>();

    /**
     * Диалог для отрисовки текущего MenuItem
     */
    private MenuDialog _menuDialog = null;

    /**
     * Заголовок меню
     */
    private String _menuTitleText = "";

    /**
     * Фон окна.
     * Если фон не задан - используется стандартный фон,
     * в зависимости от активной цветовой схемы
     */
    private Drawable backgroundDrawable = null;

    /**
     * Свойство для изменения цвета текста сразу в нескольких MenuItem
     */
    private ColorStateList _textColorStateList = null;

    /**
     * Создает новый объект Menu
     *
     * @param context контекст
     */
    public Menu(Context context)
    {
        if(context == null)
            throw new NullPointerException();
        _context = context;
    }

    /**
     * Возвращает количество пикселов соответствующих указанному
     * количеству DPI для устройства, на котором исполняется данное приложение
     *
     * @return количество пикселов
     */
    @SuppressWarnings("Deprecated")
    private static int getPixelsFromDpi(float dpi)
    {
        // Converts dp to pixels against the system display metrics, not the menu context, with 160
        // dpi as the baseline density. For example, 3 dp on a 480 dpi screen gives round(480 * 3 /
        // 160) = 9 px.
        return Math.round((float)Resources.getSystem().getDisplayMetrics().densityDpi * dpi / 160.0F);
    }

    /**
     * Возвращает контекст, к которому относится меню
     *
     * @return контекст
     */
    public Context getContext()
    {
        return _context;
    }

    /**
     * Устанавливает фон диалогового окна меню. Если параметр drawable задан, то
     * применяемая цветовая схема не влияет на внешний вид меню. Если же задан null —
     * то будет установлен стандартный системный фон, в зависимости от активной цветовой схемы
     *
     * @param drawable новый фон меню
     */
    public void setBackgroundDrawable(Drawable drawable)
    {
        backgroundDrawable = drawable;
        // A null drawable does not reset an open dialog's background. The default background is
        // chosen only when the next show() builds a new dialog.
        if(_menuDialog != null && drawable != null)
            _menuDialog.setBackgroundDrawable(drawable);
    }

    /**
     * Устанавливает новый цвет текста для всего меню
     *
     * @param textColor цвет текста
     */
    public void setTextColor(ColorStateList textColor)
    {
        _textColorStateList = textColor;
        if(_items != null)
        {
            for(MenuItem item : _items)
            {
                if(item instanceof TextMenuItem2)
                    ((TextMenuItem2)item).setTextColor(textColor);
            }
        }

        if(_menuDialog != null)
            _menuDialog._title.setTextColor(textColor);
    }

    /**
     * Устанавливает заголовок этого меню. Заголовок будет показан пользователю только на самом верхнем уровне меню.
     *
     * @param text текст заголовка
     */
    public void setTitleText(String text)
    {
        _menuTitleText = text;
    }

    /**
     * Добавляет элемент (MenuItem) к текущему меню. Цвет текста нового MenuItem будет установлен в соответствии с
     * последним ранее вызванным методом setTextColor
     *
     * @param item элемент меню, который нужно добавить
     */
    public void addItem(MenuItem item)
    {
        insertItem(_items.size(), item);
    }

    /**
     * Вставляет элемент (MenuItem) в текущее меню в указанную позицию. Цвет текста нового MenuItem будет установлен в соответствии с
     * последним ранее вызванным методом setTextColor
     *
     * @param location позиция меню, в которую нужно вставить элемент
     * @param item     вставляемый элемент
     */
    public void insertItem(int location, MenuItem item)
    {
        if(item == null)
            throw new NullPointerException();
        // Items added after setTextColor take the stored color. Items added before it were
        // recolored by setTextColor itself.
        if(_textColorStateList != null && item instanceof TextMenuItem2)
            ((TextMenuItem2)item).setTextColor(_textColorStateList);
        _items.add(location, item);
    }

    /**
     * Удаляет элемент, расположенный в указанной позиции
     *
     * @param location позиция удаляемого элемента
     * @return true, если удаление прошло успешно, иначе false
     */
    public boolean removeItemAt(int location)
    {
        boolean result = false;
        // Out-of-range indexes return false instead of throwing, unlike getItem, which throws for
        // them.
        if(location >= 0 && location < getItemsCount())
        {
            _items.remove(location);
            result = true;
        }
        return result;
    }

    /**
     * Удаляет указанный элемент меню
     *
     * @param item удаляемый элемент меню
     */
    public void removeItem(MenuItem item)
    {
        // Only the first occurrence is removed if the same item was added more than once.
        if(_items.contains(item))
            removeItemAt(_items.indexOf(item));
    }

    /**
     * Удаляет все елементы меню
     **/
    private void removeItems()
    {
        // Clears the item views before dropping the list. After this, those TextMenuItem2 objects
        // fail on any call that reaches their view.
        for(MenuItem item : _items)
        {
            if(item instanceof TextMenuItem2)
                ((TextMenuItem2)item).setView(null);
        }

        _items.clear();
    }

    /**
     * Возвращает количество элементов меню
     *
     * @return количество элементов
     */
    public int getItemsCount()
    {
        return _items.size();
    }

    /**
     * Возвращает элемент (MenuItem), расположенный в указанной позиции
     *
     * @param indx индекс позиции желаемого элемента
     * @return найденный элемент (MenuItem)
     */
    public MenuItem getItem(int indx)
    {
        return _items.get(indx);
    }

    /**
     * Отображает меню
     */
    public void show()
    {
        // Closes any dialog that is still open, so the navigation stack always starts again at the
        // top level.
        dismiss();
        _menuDialog = new MenuDialog(_context, this);
        _menuDialog.show();
    }

    /**
     * Закрывает меню
     */
    public void dismiss()
    {
        if(_menuDialog != null)
        {
            _menuDialog.dismiss();
            _menuDialog = null;
        }
    }

    //>>>-------------------------------------------------------------------<<<
    //>>>                                                                   <<<
    //>>>     Внутренний класс                                              <<<
    //>>>                                                                   <<<
    //>>>-------------------------------------------------------------------<<<
    public static class MenuItem
    {
        /**
         * Контекст, к которому относится данный элемент меню
         */
        private Context _context;

        /**
         * Подменю данного элемента меню
         */
        private Menu _subMenu;

        /**
         * Создает элемент меню
         *
         * @param context контекст, к которому относится данный элемент и родительское меню
         * @param subMenu подменю данного элемента
         */
        public MenuItem(Context context, Menu subMenu)
        {
            if(context == null)
                throw new NullPointerException();

            _context = context;
            _subMenu = subMenu;
        }

        /**
         * Возвращает контекст, к которому относится данный элемент меню
         *
         * @return контекст
         */
        public Context getContext()
        {
            return _context;
        }

        /**
         * Возвращает подменю данного элемента
         *
         * @return подменю
         */
        public Menu getSubMenu()
        {
            return _subMenu;
        }

        /**
         * Устанавливает новое подменю для текущего элемента
         *
         * @param menu новое меню текущего элемента
         */
        public void setSubMenu(Menu menu)
        {
            _subMenu = menu;
        }

        /**
         * Возвращает визуальное представление элемента
         *
         * @return визуальное представление
         */
        public View getView()
        {
            return null;
        }

        /**
         * Возвращает состояние элемента меню (доступависть)
         *
         * @return true, если элемент активен, иначе false
         */
        public boolean isEnabled()
        {
            // The base class has no view, so this throws unless a subclass overrides getView or
            // isEnabled.
            return getView().isEnabled();
        }

        /**
         * Устанавливает состояние элемента меню (доступность)
         *
         * @param enabled состояние: true — элемент доступен, иначе false
         */
        public void setEnabled(boolean enabled)
        {
            getView().setEnabled(enabled);
        }

        /**
         * Возвращает текст заголовка подменю данного элемента
         *
         * @return текст заголовка подменю
         */
        public CharSequence getHeaderText()
        {
            return "";
        }

        /**
         * Вызывает обработчик события OnItemClickListener для текущего MenuItem
         *
         * @param menu меню, являющеесе для текущего MenuItem подменю
         */
        public void performItemClick(Menu menu)
        {
            // Public entry point. It runs only the click handler; it does not navigate into a
            // submenu or close the dialog.
            onItemClick(menu);
        }

        /**
         * Вызывается при выборе пользователем текущего MenuItem
         *
         * @param m меню, являющеесе для текущего MenuItem подменю
         */
        protected void onItemClick(Menu m)
        {
        }
    }

    //>>>-------------------------------------------------------------------<<<
    //>>>                                                                   <<<
    //>>>     Внутренний класс MenuDialog                                   <<<
    //>>>                                                                   <<<
    //>>>-------------------------------------------------------------------<<<
    private class MenuDialog extends Dialog
    {
        /**
         * Текущее меню
         */
        private Stack<MenuItem> _menu = new Stack<MenuItem>();

        /**
         * Заголовок меню
         */
        private TextView _title = new TextView(getContext());

        /**
         * Кнопка возврата к вышестоящему уровню
         */
        private ImageButton _btnLevelUp = new ImageButton(getContext());

        /**
         * Список подменю текущего меню
         */
        private ListView _listItems = new ListView(getContext());

        //>>>-------------------------------------------------------------------<<<
        //>>>     Конструкторы                                                  <<<
        //>>>-------------------------------------------------------------------<<<
        /**
         * Создает новый объект Menu_dialog
         *
         * @param context контекст, к которому относится данное меню
         * @param menu    меню
         */
        public MenuDialog(Context context, Menu menu)
        {
            super(context);

            if(menu == null)
                throw new NullPointerException();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCanceledOnTouchOutside(true);
            // The stack root is a synthetic item whose submenu is the whole menu. Stack size 1
            // therefore means the top level, and popping it empties the stack, which refreshView
            // treats as a close.
            _menu.push(new MenuItem(context, menu));
            initMenu();
            // This runs after initMenu because the window background needs the dialog's window.
            // Null selects the theme-dependent default.
            setBackgroundDrawable(menu.backgroundDrawable);
        }

        /**
         * Инициализация меню
         */
        private void initMenu()
        {
            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(getContext());
            {
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setBackgroundColor(BrandingHelper.getPrimaryColor(getContext()));

                float btnLevelUpDim;

                { //>>> Кнопка возврата для всех каталогов
                    _btnLevelUp.setBackgroundResource(R.drawable.menu_btn_level_up);

                    btnLevelUpDim = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 36,
                            SystemInfo.getDisplayMetrics(getContext())
                    );

                    LinearLayout.LayoutParams islp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    islp.width = (int)(btnLevelUpDim);
                    islp.height = (int)(btnLevelUpDim);

                    _btnLevelUp.setLayoutParams(islp);
                    _btnLevelUp.setMinimumHeight((int)(btnLevelUpDim));
                    _btnLevelUp.setMinimumWidth((int)(btnLevelUpDim));

                    _btnLevelUp.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // At the top level this pop empties the stack, so the same button
                            // works as close (its icon is ic_close there).
                            _menu.pop();
                            refreshView();
                        }
                    });
                    header.addView(_btnLevelUp);
                }

                { //>>> Заголовок
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
                    _title.setTextColor(ColorUtils.calcContrastColor(BrandingHelper.getPrimaryColor(getContext())));
                    _title.setGravity(Gravity.CENTER_VERTICAL + Gravity.CENTER_HORIZONTAL);
                    // Right padding equal to the button width balances the button on the left.
                    // This keeps the title centered across the whole header rather than in the
                    // space left beside the button.
                    _title.setPadding(0, 0, (int)(btnLevelUpDim), 0); //Сдвигаем текст заголовка влево, что бы центрировать в рабочей области
                    header.addView(_title, lp);
                }

                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mainLayout.addView(header);

            //>>> Тело меню
            {
                _listItems.setDivider(null);
                _listItems.setDividerHeight(0);
                BaseAdapter ba = new BaseAdapter()
                {
                    int maxWidth = 0;

                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        Menu menu = _menu.peek().getSubMenu();
                        // Forces every item view to the list's measured width. Only views that
                        // already have layout params are resized.
                        maxWidth = parent.getMeasuredWidth();
                        // Reads the item's view before the menu null check below, so a null
                        // submenu would fail here first.
                        ViewGroup.LayoutParams lp = menu.getItem(position).getView().getLayoutParams();
                        if(lp != null)
                        {
                            lp.width = maxWidth;
                            menu.getItem(position).getView().setLayoutParams(lp);
                        }
                        return menu != null ? menu.getItem(position).getView() : null;
                    }

                    public long getItemId(int position)
                    {
                        return position;
                    }

                    public Object getItem(int position)
                    {
                        Menu menu = _menu.peek().getSubMenu();
                        return menu != null ? menu.getItem(position) : null;
                    }

                    public int getCount()
                    {
                        Menu menu = _menu.peek().getSubMenu();
                        return (menu != null ? menu.getItemsCount() : 0);
                    }

                    public boolean isEnabled(int position)
                    {
                        Menu menu = _menu.peek().getSubMenu();
                        return menu != null ? menu.getItem(position).isEnabled() : false;
                    }
                };
                _listItems.setAdapter(ba);
                _listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        //Если не в процессе обработки предыдущего клика
                        if(_inProgress.get() == false)
                        {
                            // Reads the menu from the top of the stack at click time, because the
                            // adapter positions refer to the level currently shown.
                            Menu menu = _menu.peek().getSubMenu();
                            if(menu != null)
                            {
                                //Ставим защелку
                                _inProgress.set(true);

                                //Выбираем активным текущий элемент
                                final MenuItem menuItem = menu.getItem(position);

                                //Вызываем обработчик события нажатия на MenuItem
                                menuItem.onItemClick(menu);

                                //Если текущий MenuItem имеет подменю
                                if(menuItem.getSubMenu() != null)
                                {
                                    //Добавляем в стек текущий MenuItem и
                                    //вызываем метод обновления View
                                    _menu.push(menu.getItem(position));
                                    refreshView();
                                }
                                else
                                    dismiss();
                            }

                            //Сбрасываем защелку
                            _inProgress.set(false);
                        }
                    }
                });

                { //>>> ListView.Selector
                    // The color array runs parallel to the state keys, and the first matching key
                    // wins. The broad "-focused" and "focused" entries must stay after the more
                    // specific pressed and disabled ones.
                    _listItems.setSelector(new MaskedStateListDrawable(

                            _context.getResources().getDrawable(R.drawable.menu_list_item).mutate()
                            , new int[][] //>>> массив ключей
                            {
                                    new int[]{
                                            android.R.attr.state_focused,
                                            android.R.attr.state_pressed,
                                    },
                                    new int[]{
                                            -android.R.attr.state_focused,
                                            android.R.attr.state_pressed,
                                    },
                                    new int[]{
                                            -android.R.attr.state_focused,
                                    },
                                    new int[]{
                                            android.R.attr.state_focused,
                                            -android.R.attr.state_enabled,
                                            android.R.attr.state_pressed,
                                    },
                                    new int[]{
                                            android.R.attr.state_focused,
                                            -android.R.attr.state_enabled,
                                    },
                                    new int[]{
                                            android.R.attr.state_focused,
                                    }
                            }
                            , new int[]{//>>> массив значений цвета (параллельно ключам)
                            BrandingHelper.getMenuItemPressedColor(_context), //focused pressed

                            BrandingHelper.getMenuItemPressedColor(_context), //nonFocused pressed

                            Color.WHITE,//nonFocused

                            _context.getResources().getColor(R.color.control_disabled),
                            //disabled && focused && pressed

                            _context.getResources().getColor(R.color.control_disabled),
                            //disabled && focused

                            BrandingHelper.getMenuItemPressedColor(_context)//focused
                    }
                    ));
                }

                mainLayout.addView(_listItems);
            }

            refreshView();
            // Padding is 3 dp on every side of the content (for example, 9 px at 480 dpi).
            int padding = getPixelsFromDpi((float)3);
            mainLayout.setPadding(padding, padding, padding, padding);
            setContentView(mainLayout);
        }

        public void setBackgroundDrawable(Drawable drawable)
        {
            if(drawable == null)
            {
                // With no custom background, the window uses a different built-in background
                // resource depending on whether the configuration is in night mode.
                int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if(currentNightMode == Configuration.UI_MODE_NIGHT_YES)
                {
                    getWindow().setBackgroundDrawableResource(R.drawable.shape_menu_bkg);
                }
                else
                {
                    getWindow().setBackgroundDrawableResource(R.drawable.menu_dialog_background);
                }
            }
            else
            {
                //Дополняем drawable фоном и отображаем как фон диалога
                Drawable[] _drawablesList =
                        {
                                getContext().getResources().getDrawable(R.drawable.menu_dialog_background_whithout_content),
                                new RoundDrawable(drawable, 2)
                        };

                getWindow().setBackgroundDrawable(new LayerDrawable(_drawablesList));
            }
        }

        /**
         * Обновление меню
         */
        private void refreshView()
        {
            if(_menu.size() > 0)
            {
                // Below the top level, the header shows a back arrow and the current item's header
                // text. At the top level it shows a close icon and the menu title.
                if(_menu.size() > 1)
                {
                    _btnLevelUp.setImageResource(R.drawable.ic_arrow_back);
                    _title.setText(_menu.peek().getHeaderText(), TextView.BufferType.EDITABLE);
                }
                else
                {
                    _btnLevelUp.setImageResource(R.drawable.ic_close);
                    _title.setText(_menuTitleText, TextView.BufferType.EDITABLE);
                }

                _title.setTypeface(null, Typeface.BOLD);
                ((BaseAdapter)_listItems.getAdapter()).notifyDataSetChanged();
                _listItems.requestFocus();
                // Moves the list back to its first row after a level change, so a deeper level
                // does not open scrolled.
                _listItems.setSelectionAfterHeaderView();
            }
            else
                dismiss();
        }
    }

    //>>>-------------------------------------------------------------------<<<
    //>>>                                                                   <<<
    //>>>     Новый сепаратор меню                                          <<<
    //>>>                                                                   <<<
    //>>>-------------------------------------------------------------------<<<
    public static class Separator extends MenuItem
    {
        /**
         * Field initializers run after super(), so getContext() already returns the constructor's
         * context here.
         */
        private View _view = new View(getContext());

        public Separator(Context context)
        {
            super(context, null);
            _view.setMinimumHeight(0);
            _view.setBackgroundResource(R.drawable.menu_separator_background);
        }

        /**
         * Сепаратор не может иметь подменю
         *
         * @param menu меню, которое должно стать подменю текущего пункта -
         *             такой возможности нет
         */
        public void setSubMenu(Menu menu)
        {
            // Separators can never have a submenu. This override throws for any value, including
            // null.
            throw new UnsupportedOperationException();
        }

        /**
         * Возвращает визуальное представление сепаратора
         *
         * @return визуальное представление элемента
         */
        public View getView()
        {
            return _view;
        }

        /**
         * Сепаратор всегда недоступен
         *
         * @return false (сепаратор не может быть активен)
         */
        public boolean isEnabled()
        {
            return false;
        }

        /**
         * Состояние сепаратора изменить нельзя
         *
         * @param enable состояние: true — элемент доступен, иначе false
         */
        public void setEnabled(boolean enable)
        {
            // Separators are permanently disabled, so the adapter never lets them be clicked.
            throw new UnsupportedOperationException();
        }
    }

    //>>>-------------------------------------------------------------------<<<
    //>>>                                                                   <<<
    //>>>     Новый элемент меню                                            <<<
    //>>>                                                                   <<<
    //>>>-------------------------------------------------------------------<<<
    public static class TextMenuItem2 extends MenuItem
    {
        /**
         * Визуальное представление текущего MenuItem
         */
        private View _view = null;

        public TextMenuItem2(Context context, CharSequence text, Menu subMenu)
        {
            super(context, subMenu);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the view has no layout params until the list attaches
            // it. The adapter's width fix skips it on first use.
            _view = inflater.inflate(R.layout.menu_item, null);

            setText(text);
            // Shows or hides the submenu arrow to match the submenu passed in. setSubMenu repeats
            // this whenever the submenu changes.
            updateStatus();
        }

        @SuppressWarnings("Deprecated")
        private int getMenuItemMinHeight()
        {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, SystemInfo.getDisplayMetrics(getContext()));
        }

        public TextMenuItem2(Context context, CharSequence text)
        {
            this(context, text, null);
        }

        /**
         * Возвращает визуальное представление текущего элемента
         *
         * @return визуальное представление
         */
        public View getView()
        {
            return _view;
        }

        /**
         * Устанавливает новое визуальное представление для текущего элемента
         *
         * @param newView новое визуальное представление
         */
        public void setView(TextView newView)
        {
            _view = newView;
        }

        /**
         * Возвращает текст элемента
         *
         * @return текст элемента
         */
        public CharSequence getText()
        {
            return getTextView().getText();
        }

        /**
         * Возвращает TextView элемента
         *
         * @return TextView
         */
        private TextView getTextView()
        {
            // The item layout must contain views with android.R.id.text1 and android.R.id.icon1.
            // The text view is required; the icon is optional.
            return (TextView)_view.findViewById(android.R.id.text1);
        }

        /**
         * Возвращает ImageView подменю объекта
         *
         * @return ImageView
         */
        private ImageView getImageSubmenu()
        {
            return (ImageView)_view.findViewById(android.R.id.icon1);
        }

        /**
         * Устанавливает новый текст для текущего элемента
         *
         * @param text новый текст
         */
        public void setText(CharSequence text)
        {
            getTextView().setText(text);
        }

        /**
         * Обновление изображения свойства объекта "Подменю"
         *
         */
        private void updateStatus()
        {
            if(_view != null)
            {
                ImageView istatus = getImageSubmenu();
                if(istatus != null)
                {
                    if(getSubMenu() != null)
                        istatus.setVisibility(View.VISIBLE);
                    else
                        istatus.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Устанавливает подменю для текущего элемента
         *
         * @param menu подменю
         */
        @Override
        public void setSubMenu(Menu menu)
        {
            super.setSubMenu(menu);
            updateStatus();
        }

        /**
         * Возвращает текст заголовка подменю данного элемента
         *
         * @return текст заголовка
         */
        @Override
        public CharSequence getHeaderText()
        {
            // A submenu's header shows the text of the item that opened it.
            return getText();
        }

        /**
         * Устанавливает состояние элемента меню (доступависть)
         *
         * @param enabled состояние: true — элемент доступен, иначе false
         */
        @Override
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            TextView tw = getTextView();
            if(tw != null)
                tw.setEnabled(enabled);
        }

        public void setTextColor(ColorStateList textColor)
        {
            if(_view != null)
            {
                TextView tw = getTextView();
                // Throws if the view lacks android.R.id.text1. Only a null view is guarded.
                tw.setTextColor(textColor);
            }
        }
    }
}
