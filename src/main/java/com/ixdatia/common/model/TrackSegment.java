/*
 * Ordered list of positions that can grow at either end. The current position is the first
 * element, so a point added with addAtBegin becomes current.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.geo.GeoPoint;

import java.util.LinkedList;

public class TrackSegment
{
	private LinkedList<GeoPoint> positions = new LinkedList<GeoPoint>();
	
	public boolean isEmpty()
	{
		return positions.size() == 0;
	}
	
	public void addAtBegin(GeoPoint position)
	{
		positions.addFirst(position);
	}

	public void addAtEnd(GeoPoint position)
	{
		positions.addLast(position);
	}

	public GeoPoint getCurPosition()
	{
		return isEmpty() ? null : positions.getFirst();
	}

	public GeoPoint get(int i)
	{
		return positions.get(i);
	}

	public int size()
	{
		return positions.size();
	}
	
	public void clear()
	{
		positions.clear();
	}
}
