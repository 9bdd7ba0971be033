// Stands in for the decoder SDK's verification grades value class.
package com.quasavex.util;

public class VerificationResults {
    private final int[] grades;

    public VerificationResults(int finalGrade, int referenceDecode, int contrastGrade, int contrastScore,
                               int modulation, int reflectanceMargin, int fixedPatternDamage, int axialGrade,
                               int axialScore, int gridGrade, int gridScore, int unusedEcGrade, int unusedEcScore,
                               int aperture) {
        grades = new int[]{finalGrade, referenceDecode, contrastGrade, contrastScore, modulation, reflectanceMargin,
                fixedPatternDamage, axialGrade, axialScore, gridGrade, gridScore, unusedEcGrade, unusedEcScore, aperture};
    }
}
