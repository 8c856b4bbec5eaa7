/*
 * A named link with a description and URL, plus a loader that fetches the links for a position
 * from the server.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.protocol.LinksResponse;
import com.ixdatia.common.protocol.ServerProtocol;

import java.util.ArrayList;
import java.util.List;

public class LinkInfo {

	public String name;
	public String description;
	public String pub_date;
	public String url;

	public LinkInfo() {
		super();
	}

	public LinkInfo(String name, String description, String url) {
		super();
		this.name = name;
		this.description = description;
		this.url = url;
	}

	/**
	 * position must not be null, since its coordinates are read directly, and an error code from
	 * the server becomes a ServerException. Each protocol link is copied into a new LinkInfo by
	 * name, description and url; pub_date is left unset.
	 */
	public static List<LinkInfo> loadLinks(GeoPoint position) throws Throwable {
		ServerProtocol protocol = App.instance().getProtocol();
		LinksResponse response = protocol.Links(position.getLatitude(), position.getLongitude());
		if (AppCode.isError(response.code))
			throw new ServerException(AppCode.get(response.code), response.message);

		List<LinkInfo> links = new ArrayList<LinkInfo>();
		for (LinksResponse.LinkInfo l : response.links) {
			LinkInfo link = new LinkInfo(l.name, l.description, l.url);
			links.add(link);
		}
		return links;
	}

}
