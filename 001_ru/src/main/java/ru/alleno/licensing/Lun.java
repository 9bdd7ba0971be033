package ru.alleno.licensing;

/**
 * Контрольная цифра Луна для старого LicenseUtils; алгоритм - ru.alleno.licensing.domain.Lun.
 */
public class Lun extends ru.alleno.licensing.domain.Lun {
}
