package com.android.SOM_PDA.anulacions;

/**
 * Verhoeff check digit (dihedral group D5), used to close the cancellation code of
 * AnulacionParkeonQr before it is written in base 32. The digit catches every single-digit error
 * and every swap of two neighbouring digits.
 */
public class VerhoeffUtl {

    // Multiplication table of D5.
    private static final int[][] d = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 0, 6, 7, 8, 9, 5},
            {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
            {3, 4, 0, 1, 2, 8, 9, 5, 6, 7},
            {4, 0, 1, 2, 3, 9, 5, 6, 7, 8},
            {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
            {6, 5, 9, 8, 7, 1, 0, 4, 3, 2},
            {7, 6, 5, 9, 8, 2, 1, 0, 4, 3},
            {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
            {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}
    };

    // Permutation applied to a digit according to its position (mod 8).
    private static final int[][] p = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 5, 7, 6, 2, 8, 3, 0, 9, 4},
            {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
            {8, 9, 1, 6, 0, 4, 3, 5, 2, 7},
            {9, 4, 5, 3, 1, 2, 6, 8, 7, 0},
            {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
            {2, 7, 9, 3, 8, 0, 6, 4, 1, 5},
            {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}
    };

    // Inverse of each element of D5.
    private static final int[] inv = {0, 4, 3, 2, 1, 5, 6, 7, 8, 9};

    /**
     * Returns the check digit, as a one-character String, to append to the decimal digits given.
     * The digits are taken from the right, the check digit counting as position 0. For example
     * "236" gives "3", so the full number is "2363".
     */
    public static String GenerateVerhoeffDigit(String num) {
        int c = 0;
        int len = num.length();
        for (int i = 0; i < len; i++) {
            int digit = num.charAt(len - i - 1) - '0';
            c = d[c][p[(i + 1) % 8][digit]];
        }
        return String.valueOf(inv[c]);
    }
}
