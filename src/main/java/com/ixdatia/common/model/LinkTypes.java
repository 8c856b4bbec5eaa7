/*
 * Lists the kinds of link content: PDF, text, image or browser.
 */
package com.ixdatia.common.model;

public enum LinkTypes {
	PDF,
	TXT,
	IMAGE,
	BROWSER,
}
