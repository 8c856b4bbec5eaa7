/*
 * Lets an object report and set its picture URLs by index.
 */
package com.ixdatia.common.model;

public interface MediaByUrls {

	boolean picturesByUrls();

	String getPictureUrl(int i);

	void setPictureUrl(int i, String value);

}
