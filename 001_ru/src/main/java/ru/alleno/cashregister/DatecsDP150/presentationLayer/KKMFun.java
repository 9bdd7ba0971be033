/*
 * Offers three methods that take a presentation layer and return 0 without using it, plus one
 * empty private helper.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

public class KKMFun {

	public int playStarWars(PresentationLayer kkm) {
		return 0;
	}

	public int playPain(PresentationLayer kkm) {
		return 0;
	}

	public int playChristmasTree(PresentationLayer kkm) {
		return 0;
	}

	private static void printChristmasTree(PresentationLayer kkm) {
	}

}
