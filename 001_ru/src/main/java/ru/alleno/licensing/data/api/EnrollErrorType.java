/*
 * Lists the kinds of enrollment failure and maps free error text onto one of them.
 */
package ru.alleno.licensing.data.api;

public enum EnrollErrorType {
  None,
  InternalError,
  IncorrectActivationCode,
  IncorrectPublicKey,
  IncorrectDeviceActivationCode;

  public static EnrollErrorType fromString(String text) {
    if (text != null) {
      for (EnrollErrorType type : EnrollErrorType.values()) {
        // Matches by substring in declaration order, so the first non-None name found in the text
        // wins; null or unmatched text gives None.
        if (text.contains(type.toString()) && type != EnrollErrorType.None) {
          return type;
        }
      }
    }
    return EnrollErrorType.None;
  }
}
