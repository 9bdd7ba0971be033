package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**
 * Класс содержащий изображение для печати
 */
public class ItemPicture extends Item {
/**
 * Always returns null, so callers must not concatenate this into JSON unchecked.
 */
@Override
public String toString() { return null; }

  /**
   * Always reports non-empty, whatever the content.
   */
  @Override
  public boolean isEmpty() {
    return false;
  }
}
