package ru.alleno.licensing.domain;

/**
 * Package-private, so only types in this package can implement it.
 */
interface MyCallable<I, O> {
    O onResultReceived(I result);
}
