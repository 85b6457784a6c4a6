/*
 * Maps lowercase country names to short codes through a singleton created on first use; Instance
 * fills the shared table when it first builds that object.
 */
package vng.com.gtsdk.core.helper;

import java.util.HashMap;

public class HashMapUti {
    private static HashMapUti hashMapUti;
    private static HashMap<String, String> mapCountry = new HashMap<String, String>();
    public static String C_MALAYSIA = "malaysia";
    public static String C_SINGAPORE = "singapore";
    public static String C_THAILAN = "thailand";
    public static String C_VIETNAM = "vietnam";
    public static String C_INDO = "indo";
    public static String COUNTRY_OTHER = "other";

    /**
     * getCountryCode depends on this having run, because the table stays empty until then.
     */
    public static HashMapUti Instance() {
        if (hashMapUti == null) {
            hashMapUti = new HashMapUti();
            mapCountry.put(C_MALAYSIA, "ML");
            mapCountry.put(C_SINGAPORE, "SG");
            mapCountry.put(C_THAILAN, "TH");
            mapCountry.put(C_VIETNAM, "VN");
            mapCountry.put(C_INDO, "INDO");
            mapCountry.put(COUNTRY_OTHER, "OT");
        }
        return hashMapUti;
    }

    /**
     * Returns unknown names unchanged, so "vietnam" gives "VN" but "laos" gives "laos". Lookup is
     * case-sensitive, so "Vietnam" also comes back unchanged; null gives null.
     */
    public String getCountryCode(String country) {
        String countryCode = country;
        if (mapCountry.get(country) != null) {
            countryCode = mapCountry.get(country);
        }
        return countryCode;
    }
}
