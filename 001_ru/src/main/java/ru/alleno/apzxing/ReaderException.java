package ru.alleno.apzxing;

public abstract class ReaderException extends Exception {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  ReaderException() {
    // do nothing
  }


  // Stack traces are not captured for reader exceptions.
  @Override
      public final Throwable fillInStackTrace() {
    return null;
  }

}
