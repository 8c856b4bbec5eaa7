/*
 * Parses the links array into LinkInfo entries of name, url and description. Any of the three may
 * be absent and is then left null. links is empty without the array and null on a non-OK code.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinksResponse extends ServerResponse {
	/**
	 * LinkInfo is an inner, non-static class, so each instance holds a reference to the enclosing
	 * LinksResponse and can only be created through one.
	 */
	public class LinkInfo {
		public String name;
		public String url;
		public String description;
	}
	
	public List<LinkInfo> links;

	public LinksResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.links = new ArrayList<LinkInfo>();
		if(json.has("links")) {
			JSONArray array = json.getJSONArray("links");
			int len = array.length();
			for(int i=0; i < len; i++) {
				JSONObject link_json = array.getJSONObject(i);
				LinkInfo link_info = new LinkInfo();
	        	
	        	if(link_json.has("name")) 
	        		link_info.name = link_json.getString("name");
	        	if(link_json.has("url")) 
	        		link_info.url = link_json.getString("url");
	        	if(link_json.has("description")) 
	        		link_info.description = link_json.getString("description");
	        	
	        	this.links.add(link_info);
			}
    	}
	}
}
