/*
 * Maps eight screen positions, running clockwise from top left, to the numbers 1 to 8, and fromInt
 * turns a stored number back into its position.
 */
package vng.com.gtsdk.core.enums;

/** enum or constant for position of the button */
public enum EEventButtonPosition {
    TOP_LEFT            (1),
    TOP_CENTER          (2),
    TOP_RIGHT           (3),
    RIGHT_CENTER        (4),
    BOTTOM_RIGHT        (5),
    BOTTOM_CENTER       (6),
    BOTTOM_LEFT         (7),
    LEFT_CENTER         (8);

    private int mNum;
    EEventButtonPosition(int pNum) {
        mNum = pNum;
    }

    public int getNum() {
        return mNum;
    }

    /**
     * A negative input yields TOP_LEFT. Any other input is cast to byte before matching, so 257
     * matches TOP_LEFT through 1, while 0 or 9 returns null.
     */
    public static EEventButtonPosition fromInt(int pNum) {

        if(pNum < 0) {
            return TOP_LEFT;
        }

        byte convertedByte = (byte)pNum;
        for (EEventButtonPosition evt : EEventButtonPosition.values()) {
            if (evt.getNum() == convertedByte)
                return evt;
        }
        return null;
    }
}
