package ru.alleno.apprint;

/**
 * Фрагмент текстового документа
 */
public class TextDocFragment {

	public static final int TYPE_ESCAPE = 1;
	public static final int TYPE_NORMAL = 0;

	/**
	 * Получить тип фрагмента
	 * 
	 * @return тип фрагмента (TYPE_*)
	 */
	public int getType() {
		return type;
	}

	/**
	 * Получить строку фрагмента
	 * 
	 * @return текст фрагмента
	 */
	public String getFragment() {
		return fragment;
	}

	private String fragment;
	private int type;

	public TextDocFragment(int type, String fragment) {
		this.fragment = fragment;
		this.type = type;
	}
}
