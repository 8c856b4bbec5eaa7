/*
 * Fetches an RSS document from a URL, or reads one from a stream, and turns each item's title,
 * description, link and pubDate text into a LinkInfo. readFeed runs one event loop over a pull
 * parser with namespace processing off. Inside an item, it hands matching child start tags to
 * small readers, which take the text and leave the parser on the element's end tag. The in_item
 * flag lives on the instance and is not reset when parse starts, so it carries from one call to
 * the next on the same object.
 */
package com.ixdatia.common.rss;

import android.util.Xml;

import com.ixdatia.common.model.LinkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssFeedParser {

	private static final String TAG = "RssFeedParser";
	// We don't use namespaces
	private String ns = null;
	/**
	 * True from an item start tag until that item's end tag; child tags are read only while it is
	 * set, so channel-level title and link are never picked up.
	 */
	private boolean in_item = false;

	/**
	 * A malformed URL throws before the try, so nothing needs closing; once the stream is open,
	 * the finally block closes it whether parsing returns or throws.
	 */
	public List<LinkInfo> parse(String rss_url) throws Throwable {
		URL url = new URL(rss_url);
		InputStream is = null;
		try {
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			return parse(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public List<LinkInfo> parse(InputStream in) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, getName returns tags as written and the null ns passed to require
		// matches any namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect it from the document.
		parser.setInput(in, null);
		// Moves to the first start tag, skipping leading whitespace, so readFeed can require it to
		// be the rss root; any other root throws XmlPullParserException.
		parser.nextTag();
		return readFeed(parser);
	}

	private List<LinkInfo> readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String title = null;
		String description = null;
		String link = null;
		String pub_date = null;

		List<LinkInfo> res = new ArrayList<LinkInfo>();
		parser.require(XmlPullParser.START_TAG, null, "rss");

		while (true) {
			int event_type = parser.next();
			if (event_type == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event_type == XmlPullParser.END_TAG) {
				// The item tag is matched case-insensitively, but the children below are matched
				// case-sensitively, so a "Title" element inside an item is ignored.
				if (parser.getName().equalsIgnoreCase("item")) {
					in_item = false;
				}
				// An item's end tag flushes a pending entry once a title is set; fields without a
				// title are kept and carried to the next one.
				if (!in_item && StringUtils.isNotBlank(title)) {
					LinkInfo single = new LinkInfo();
					single.name = title;
					single.description = description;
					single.url = link;
					single.pub_date = pub_date;
					res.add(single);
					title = null;
					description = null;
					link = null;
					pub_date = null;
				}
			}
			if (event_type == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("item")) {
					in_item = true;
				}
			}
			// Text and other non-tag events have a null name, hence the check below; each reader
			// consumes its whole element, so the next next() continues after it.
			if (in_item) {
				String tag_name = parser.getName();
				if (tag_name != null) {
					if (tag_name.equals("title")) {
						title = readTitle(parser);
					} else if (tag_name.equals("description")) {
						description = readDescription(parser);
					} else if (tag_name.equals("link")) {
						link = readLink(parser);
					} else if (tag_name.equals("pubDate")) {
						pub_date = readPubDate(parser);
					}
				}
			}
		}
		return res;
	}

	// Processes title tags in the feed.
	private String readTitle(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "title");
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "title");
		return title;
	}

	// Processes description tags in the feed.
	private String readDescription(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "description");
		String description = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "description");
		return description;
	}

	// Processes link tags in the feed.
	private String readLink(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "link");
		String link = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "link");
		return link;
	}

	// Processes pubDate tags in the feed.
	private String readPubDate(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "pubDate");
		String pub_date = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "pubDate");
		return pub_date;
	}

	// Extracts the text value of the current tag.
	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// For an empty element next() returns END_TAG, the result stays "" and the parser is
		// already on the end tag the caller requires. With text, nextTag moves to the end tag; if
		// a child element follows the text instead, nextTag lands on its start tag and the
		// caller's require throws.
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

}
