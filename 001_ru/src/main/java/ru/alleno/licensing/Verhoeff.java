package ru.alleno.licensing;

/**
 * Проверка Верхуффа для старого LicenseUtils; алгоритм - ru.alleno.licensing.domain.Verhoeff.
 */
public class Verhoeff extends ru.alleno.licensing.domain.Verhoeff {
}
