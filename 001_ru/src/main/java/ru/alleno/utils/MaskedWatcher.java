package ru.alleno.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Приводит ввод поля к маске: '#' - место для символа, подходящего под validRegex, остальные символы
 * маски (например, '-') вставляются сами. Пример: маска "####-####", ввод "12345" -> "1234-5".
 */
public class MaskedWatcher implements TextWatcher {
	private final EditText _editText;
	private final String _mask;
	private final String _validRegex;
	private boolean _isUpdating = false;

	public MaskedWatcher(EditText editText, String mask, String validRegex) {
		_editText = editText;
		_mask = mask;
		_validRegex = validRegex;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (_isUpdating)
			return;

		StringBuilder symbols = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			String c = String.valueOf(s.charAt(i));
			if (c.matches(_validRegex))
				symbols.append(c);
		}

		StringBuilder result = new StringBuilder();
		int next = 0;
		for (int i = 0; i < _mask.length() && next < symbols.length(); i++) {
			char m = _mask.charAt(i);
			if (m == '#')
				result.append(symbols.charAt(next++));
			else
				result.append(m);
		}

		if (!result.toString().equals(s.toString())) {
			_isUpdating = true;
			s.replace(0, s.length(), result);
			_editText.setSelection(s.length());
			_isUpdating = false;
		}
	}
}
