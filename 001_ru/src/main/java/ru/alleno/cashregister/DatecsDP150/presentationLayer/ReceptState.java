/*
 * Holds a receipt's item count, amount and paid sum, each starting at zero.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

/**
 * Cостояние чека.
 *
 */
public class ReceptState{
	private int items = 0;
	private double amount = 0;
	private double paid = 0;
}
