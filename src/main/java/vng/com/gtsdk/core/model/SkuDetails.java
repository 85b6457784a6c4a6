/*
 * Immutable value object: the constructor fixes all eight strings and getters only read them back,
 * so changing any value means building a new instance.
 */
package vng.com.gtsdk.core.model;

/**
 * A store product as listed to the game (GTPaymentManager product list).
 */
public class SkuDetails {
    private final String itemType;
    private final String productId;
    private final String type;
    private final String price;
    /**
     * Kept as the String passed in; nothing in this class parses, converts or checks it against
     * price or priceCurrencyCode.
     */
    private final String priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    /**
     * Arguments are positional and all of type String, so swapping two of them still compiles; the
     * order must match the field order above.
     */
    public SkuDetails(String itemType, String productId, String type, String price, String priceAmountMicros,
                      String priceCurrencyCode, String title, String description) {
        this.itemType = itemType;
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getItemType() {
        return itemType;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
