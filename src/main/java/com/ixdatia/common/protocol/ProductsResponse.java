/*
 * Builds the product list from the products array and fills missing fields with defaults: empty
 * strings, and free when type is absent. A present type makes the product free only when it equals
 * 0. Three fixed product ids are dropped after being built and logged. products is null on a
 * non-OK code.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsResponse extends ServerResponse {
	public List<ProductInfo> products;

	public ProductsResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		// Save list of products
		this.products = new ArrayList<ProductInfo>();
		
		if(json.has("products")) {
			JSONArray array = json.getJSONArray("products");
			int len = array.length();
			
			for(int i=0; i < len; i++) {
				JSONObject prod_json = array.getJSONObject(i);
				
				String product_id = "";
				boolean is_free = true;
				String title = "";
				String description = "";
				String price = "";
				if(prod_json.has("id")) product_id = prod_json.getString("id");
				if(prod_json.has("type")) is_free = (prod_json.getInt("type") == 0);
				if(prod_json.has("title")) title = prod_json.getString("title");
				if(prod_json.has("description")) description = prod_json.getString("description");
				if(prod_json.has("price")) price = prod_json.getString("price");
				
	        	// The index is the position in the JSON array, so exclusions leave gaps; for
	        	// example, dropping entry 1 leaves products holding indexes 0 and 2.
	        	ProductInfo product = new ProductInfo(i, product_id, is_free, title, description, price);
	        	
				Log.d("ServerResponse", "product_id:" + product_id);
				
	        	// Exclude unwanted prods
	        	if("com.ixdatia.accountregister.2".equals(product_id) ||
	        		"com.ixdatia.accountupgrade.0.2".equals(product_id) ||
	        		"com.ixdatia.accountupgrade.1.2".equals(product_id))
	        		continue;
	        	
	        	// Only ids that match none of the three excluded strings exactly get here; a
	        	// different suffix is kept.
	        	this.products.add(product);
			}
    	}
	}
}
