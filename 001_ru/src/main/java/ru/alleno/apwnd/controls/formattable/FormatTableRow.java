/*
 * A node of the table's row tree: it holds the picture, a data map, a format string, its children
 * and its display flags. Each row gets a random UUID at construction, and that uuid is the
 * identity the iterator and the listener callbacks pass around. addChild is the only place that
 * sets a child's parent uuid and depth. The display text comes from replacing tags in the format
 * string with values from the data map. It is cached and set back to null when the data or the
 * format string changes, then rebuilt lazily by getFormatedText.
 */
package ru.alleno.apwnd.controls.formattable;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatTableRow {
    private FormatTableViewHolder _viewHolder;
    private String _uuid;
    private String _parentUuid;
    /** Объект, кодирующий изображение **/
    private  Object _picture;
    /** Данные во внутреннем формате **/
    private HashMap<String, Object> _data;
    /** Строка форматирования **/
    private String _formatString;
    /** Форматированный текст **/
    private String _formattedText;
    /** Матрица **/
    private FormatTableMatrix _matrix;
    /** Дочерние элементы таблицы **/
    private List<FormatTableRow> _childs;
    /** Уровень вложенности **/
    private int _levelInTree;
    /** Флаг, необходимо ли разворачивать итем если он является репозиторием дочерних элементов **/
    private boolean _isExpand;
    /** Флаг, необходимо ли отображать разделитель состояния **/
    private boolean _isSeparatorEnabled;
    /** Флаг, отмечена ли строка **/
    private boolean _checked;
    /** Цвет строки **/
    private int _color;

    /**
     * Matches "[", a key with no whitespace, one whitespace character, "#R" and "]", ignoring
     * case; group 1 is the key. For example, "[name #R]" gives the key name.
     */
    private Pattern TEXT_FORMATTING_TAGS_PATTERN = Pattern.compile("\\[([^\\s]*)\\s#R\\]", Pattern.CASE_INSENSITIVE);


    /**
     * The text is formatted right away, so data must be non-null whenever the format string
     * contains a tag.
     */
    FormatTableRow(final Object picture, final HashMap<String, Object> data, final String formatString, boolean isSeparatorEnabled) {
        this._uuid = UUID.randomUUID().toString();
        this._parentUuid = null;

        this._picture = picture;
        this._data = data;

        this._formatString = formatString;
        this._formattedText = formattingText();
        this._matrix = null;
        this._childs = new ArrayList<>();
        this._levelInTree = 0;
        this._isExpand = false;

        this._isSeparatorEnabled = isSeparatorEnabled;

        this._checked = false;

        // Default color, used by the view holder for one-character font icons.
        this._color = Color.BLACK;
    }

    public void viewHolder(FormatTableViewHolder viewHolder) {
        _viewHolder = viewHolder;
    }
    public FormatTableViewHolder viewHolder() {
        return _viewHolder;
    }

    public void uuid(String uuid) {
        _uuid = uuid;
    }
    public String uuid() {
        return _uuid;
    }

    /**
     * Private, so only addChild sets the parent link.
     */
    private void parentUuid(String parentUuid) {
        _parentUuid = parentUuid;
    }
    public String parentUuid() {
        return _parentUuid;
    }

    public void picture(Object picture) {
        _picture = picture;
    }
    public Object picture() {
        return _picture;
    }

    public void data(final HashMap<String, Object> data) {
        _data = data;

        // Clearing the cache makes the next getFormatedText call rebuild the text from the new
        // data.
        _formattedText = null;
    }
    public HashMap<String, Object> data() {
        return _data;
    }

    public void formatString(final String formatString) {
        _formatString = formatString;

        _formattedText = null;
    }
    public String formatString() {
        return _formatString;
    }

    private void levelInTree(int levelInTree) {
        _levelInTree = levelInTree;
    }
    public int levelInTree() {
        return _levelInTree;
    }

    public void isExpand(boolean isExpand) {
        _isExpand = isExpand;
    }
    public boolean isExpand() {
        return _isExpand;
    }

    public void isSeparatorEnabled(boolean isSeparatorEnabled) {
        _isSeparatorEnabled = isSeparatorEnabled;
    }
    public boolean isSeparatorEnabled() {
        return _isSeparatorEnabled;
    }

    public void matrix(int color, String text) {
        _matrix = new FormatTableMatrix(color, text);
    }
    public void matrix(final FormatTableMatrix matrix) {
        _matrix = matrix;
    }
    public FormatTableMatrix matrix() {
        return _matrix;
    }


    /**
     * The child's depth comes from this row's depth at the moment of the call, and rows already
     * under the child keep their depths. Attach parents before their children to get correct
     * levels.
     */
    public void addChild(final FormatTableRow row) {
        row.parentUuid(uuid());
        row.levelInTree(levelInTree() + 1);

        _childs.add(row);
    }

    public boolean hasChilds() {
        return (_childs != null && _childs.size() > 0 ? true : false);
    }

    public boolean hasParent() {
        return (parentUuid() != null ? true : false);
    }

    /**
     * Uses lastIndexOf, so with three children only the one at index 2 gives true. A row that is
     * not a child gives false, unless the list is empty, where -1 equals size - 1.
     */
    public boolean isLastChild(final FormatTableRow child) {
        return _childs.lastIndexOf(child) == _childs.size() - 1;
    }

    /**
     * An index out of range is caught and printed, and the method returns null.
     */
    public FormatTableRow getChild(int position) {
        FormatTableRow row = null;
        try {
            row = _childs.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    public List<FormatTableRow> getChilds() {
        return _childs;
    }

    public int childsCount() {
        int size = 0;
        try {
            size = _childs.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public String getValuePattern() {
        return TEXT_FORMATTING_TAGS_PATTERN.pattern();
    }

    /**
     * Wrapped in big tags for the view holder's Html.fromHtml.
     */
    public String getFormatedText() {
        if (_formattedText == null) {
            _formattedText = formattingText();
        }
        return String.format(Locale.US, "<big>%s</big>", _formattedText);
    }

    /**
     * Also rewrites _formatString itself. Because the alternation tries \r first, "\r\n" turns
     * into two <br> tags. After each replacement the matcher is rebuilt and searches from the
     * start. A tag whose key has no value stays in the text and is passed over.
     */
    private String formattingText() {
        String formattedString = "";

        if (_formatString != null) {
            // заменяем символы переноса строки на <br>
            _formatString = _formatString.replaceAll("(\r|\n|\r\n)", "<br>");

            formattedString = _formatString;

            Matcher m = TEXT_FORMATTING_TAGS_PATTERN.matcher(formattedString);

            while (m.find()) {
                Object value = _data.get(m.group(1));
                if (value != null) {
                    String s = value.toString();
                    // случай, когда последний символ в строке обратный слеш; когда передаём строку в метод replaceFirst - ошибка
                    if(!s.equals("") && (s.charAt(s.length() - 1) == '\\' || s.charAt(s.length() - 1) == '$')) {
                        s = s.substring(0, s.length() - 1);
                    }
                    // Escaped so replaceFirst inserts the text literally: the value a$b goes in as
                    // a$b rather than as a group reference.
                    s = s.replace("\\", "\\\\").replace("$", "\\$");
                    formattedString = m.replaceFirst(s);

                    m = TEXT_FORMATTING_TAGS_PATTERN.matcher(formattedString);
                }
            }
        }

        return formattedString;
    }

    public void checked(boolean check) {
        _checked = check;
    }
    public boolean checked() {
        return _checked;
    }

    public void color(final int color) {
        _color = color;
    }
    public int color() {
        return _color;
    }
}
