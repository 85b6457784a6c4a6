/*
 * Describes one login option for display (type code and name, icon and colour ints, title)
 * together with the adapter class name that LoginAdapter.create can instantiate. It also holds
 * constant tables of login type codes and login result codes.
 */
package vng.com.gtsdk.core.model;

public class LoginInfo{
    public int intType;
    public String type;
    public String name;
    public int icon;
    public String title;
    public int backgroundColor;
    public int textColor;
    public String adapter;

    /**
     * The parameter order differs from the field order: adapter comes before textColor.
     */
    public LoginInfo (int intType, String type, String name, int icon, String title, int backgroundColor, String adapter, int textColor){
        this.intType = intType;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.adapter = adapter;
        this.textColor = textColor;
    }

    /**
     * Integer login type codes from 1 to 9, with 0 for an unknown type.
     */
    public final class LoginType {
        public static final int Facebook   = 1;
        public static final int Zalo       = 2;
        public static final int Google     = 3;
        public static final int ZingID     = 4;
        public static final int Guest      = 5;
        public static final int Line       = 6;
        public static final int Apple      = 7;
        public static final int Email      = 8;
        public static final int Ciam       = 9;
        public static final int Unknown    = 0;
    }


    /**
     * Result codes for a login attempt.
     */
    public final class LoginStatus {
        public static final int Success = 0;
        public static final int Cancel = 1;
        public static final int Error = 2;
    }
}
