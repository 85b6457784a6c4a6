/*
 * Base for product-list providers: create loads a subclass by class name through its public
 * no-argument constructor and returns null on any failure, and getProductList is what subclasses
 * implement.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.util.List;

import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public abstract class BaseProductListAdapter {

    public static BaseProductListAdapter create(String pack) {
        try {
            Class<?> clazz = Class.forName(pack);
            Constructor<?> ctor = clazz.getConstructor();
            ctor.setAccessible(true);
            return (BaseProductListAdapter) ctor.newInstance();
        } catch (Exception e) {
        }
        return null;
    }

    public abstract void getProductList(final Activity activity, final List<String> productIDs, final ProductListListener listener);
}
