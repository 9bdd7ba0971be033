/*
 * A checked exception that carries an EnrollErrorType; its message is a fixed prefix plus the type
 * name.
 */
package ru.alleno.licensing.data.api;

public class EnrollException extends Exception {
  private EnrollErrorType type;

  public EnrollException(EnrollErrorType type) {
    super(String.format("Enroll Exception : " + type.toString()));
    this.type = type;
  }

  public EnrollErrorType getType() {
    return type;
  }
}
