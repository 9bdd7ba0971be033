/*
 * Checked exception for encoding failures, with or without a message.
 */
package ru.alleno.apzxing;

public final class WriterException extends Exception {

  public WriterException() {
  }

  public WriterException(String message) {
    super(message);
  }

}
