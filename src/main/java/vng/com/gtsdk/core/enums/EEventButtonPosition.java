package vng.com.gtsdk.core.enums;

/** enum or constant for position of the button */
public enum EEventButtonPosition {
    TOP_LEFT            ((byte) 1),
    TOP_CENTER          ((byte) 2),
    TOP_RIGHT           ((byte) 3),
    RIGHT_CENTER        ((byte) 4),
    BOTTOM_RIGHT        ((byte) 5),
    BOTTOM_CENTER       ((byte) 6),
    BOTTOM_LEFT         ((byte) 7),
    LEFT_CENTER         ((byte) 8);

    private int mNum;
    EEventButtonPosition(int pNum) {
        mNum = (byte) pNum;
    }

    public int getNum() {
        return mNum;
    }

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
