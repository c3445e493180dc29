/*
 * Holds one key string for passing or storing the product list.
 */
package com.zaltevel.PocketQin.utils.cst;

public final class CST_ProductList {
    public static String PRODUCTLIST = "productlist";

}
