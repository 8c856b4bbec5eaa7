/*
 * Wraps a purchasable product's id, title, description and price, and fetches product lists from
 * the server protocol. loadRegisterProducts loads the list for registration, and
 * loadUpgradeProducts loads it for upgrade with an account token. Both go through loadProducts,
 * which sends the token and the settings culture to the server and turns an error code into a
 * ServerException. Instances sort by product id and print as their title.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.protocol.ProductsResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.SettingsService;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProductInfo implements Comparable<ProductInfo>{
    private int id;
    private String product_id;
    private boolean is_free;
    private String title;
    private String description;
    private String price;

    public ProductInfo(int id, String product_id, boolean is_free,
                       String title, String description, String price){
        this.id = id;
        this.product_id = product_id;
        this.is_free = is_free;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public int getId(){
        return id;
    }

    public String getProductId(){
        return product_id;
    }

    public boolean isFree(){
        return is_free;
    }

    public String getDescription(){
        return description;
    }

    public String getPrice(){
        // A disabled product reports an empty price instead of its stored one.
        return isEnabled() ? price : "";
    }

    public boolean isEnabled(){
        // Exactly three hard-coded product ids are disabled; any other id, including null, counts
        // as enabled because StringUtils.equals with null returns false.
        return  !StringUtils.equals(product_id,"com.ixdatia.accountregister.2") &&
                !StringUtils.equals(product_id,"com.ixdatia.accountupgrade.0.2") &&
                !StringUtils.equals(product_id,"com.ixdatia.accountupgrade.1.2");
    }

    @Override
    public int compareTo(ProductInfo another) {
        // Uses plain lexicographic String order on product_id; a null product_id on this side
        // throws NullPointerException.
        return product_id.compareTo(another.getProductId());
    }

    @Override
    public String toString(){
        return title;
    }

    public static List<ProductInfo> loadRegisterProducts() throws Throwable{
        return loadProducts(null);
    }

    public static List<ProductInfo> loadUpgradeProducts(String account_token) throws Throwable{
        return loadProducts(account_token);
    }

    /**
     * A null token requests the registration list; the products list from the response is returned
     * as received, with disabled entries still included.
     */
    private static List<ProductInfo> loadProducts(String account_token) throws Throwable{
        ServerProtocol protocol = App.instance().getProtocol();

        SettingsService settings = App.instance().getSettings();

        ProductsResponse response = protocol.Products(account_token, settings.getCulture());

        // An error code aborts with a ServerException carrying the mapped code and the server
        // message.
        if (AppCode.isError(response.code)) {
            throw new ServerException(AppCode.get(response.code), response.message);
        }

        return response.products;
    }
}
