/*
 * Maps the integers 0, 1 and 2 to the three horizontal alignments used for spinner row text.
 */
package com.dralania.showtime.mememaker.spinner;

enum SpinnerGravity {
    START(0),
    END(1),
    CENTER(2);

    private final int value;

    SpinnerGravity(int value) {
        this.value = value;
    }

    static SpinnerGravity fromValue(int value) {
        for (SpinnerGravity gravity : SpinnerGravity.values()) {
            if (gravity.value == value) {
                return gravity;
            }
        }
        // Any other value, for example 5, falls back to CENTER.
        return CENTER;
    }
}
