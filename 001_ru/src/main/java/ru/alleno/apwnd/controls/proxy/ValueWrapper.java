package ru.alleno.apwnd.controls.proxy;

/**
 * Обёртка значения, передаваемого ядром (идентификатор записи DataGrid и т.п.).
 *
 * Равенство и хэш-код определяются значением, поэтому обёртка служит ключом кэша строк.
 */
public class ValueWrapper {

    private Object _value;

    public ValueWrapper(Object value) {
        _value = value;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ValueWrapper))
            return false;
        Object other = ((ValueWrapper) o)._value;
        return _value == null ? other == null : _value.equals(other);
    }

    @Override
    public int hashCode() {
        return _value == null ? 0 : _value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
