package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**
 * Класс в который можно записать штрихкод для печати
 */
public class ItemBarcode extends Item {

  /**
   * Always returns null, so callers must not concatenate this into JSON unchecked.
   */
  @Override
  public String toString() {
    return null;
  }

  /**
   * Always reports non-empty, whatever the content.
   */
  @Override
  public boolean isEmpty() {
    return false;
  }
}
