/*
 * Reads and writes big-endian doubles and longs in a byte array through a ByteBuffer wrapped
 * around it, at a cursor that each put and get advances by the value's size. The buffer's own
 * position is never used; resetIndex rewinds the cursor, for example to read back values just
 * written.
 */
package com.ixdatia.common.utils;

import java.nio.ByteBuffer;

public class BytesArray {
	
	// In Android and Java byte, short, int, long types are signed.
	// In some languages they could be unsigned
	
	private byte[] _bytes;
	private ByteBuffer _buffer;
	
	// Both put and get advance the index
	
	// Internal pointer to the result bytes
	private int index;
	
	public BytesArray(byte[] bytes) {
		_bytes = bytes;
		init();
	}
	
	/**
	 * Allocates typesize times size bytes, e.g. double.class with size 3 gives 24 bytes; an
	 * unsupported type throws before anything is allocated.
	 */
	public BytesArray(Class type, int size) {
		int typesize = getTypeSize(type);
		_bytes = new byte[typesize*size];
		init();
	}
	
	/**
	 * Integer division, so a 20-byte array holds 2 doubles.
	 */
	public int getSize(Class type) {
		return _bytes.length/getTypeSize(type);
	}
	
	public byte[] getBytes() {
		return _bytes;
	}
	
	public void resetIndex() {
		index = 0;
	}
	
	public void putDouble(double value) {
		checkBounds(double.class);
		_buffer.putDouble(index, value);
		index += getTypeSize(double.class);
	}
	
	public double getDouble() {
		checkBounds(double.class);
		double val = _buffer.getDouble(index);
		index += getTypeSize(double.class);
		return val;
	}
	
	public void putLong(long value) {
		checkBounds(long.class);
		_buffer.putLong(index, value);
		index += getTypeSize(long.class);
	}
	
	public long getLong() {
		checkBounds(long.class);
		long res = _buffer.getLong(index);
		index += getTypeSize(long.class);
		return res;
	}
	
	private void init() {
		_buffer = ByteBuffer.wrap(_bytes);
	}
	
	private int getTypeSize(Class type) {
		int typesize;
		if (type == double.class)
			typesize = 8;
		else if (type == float.class)
			typesize = 4;
		else if (type == long.class)
			typesize = 8;
		else
			throw new RuntimeException("Primitive type is not supported: " + type.getName());
		return typesize;
	}
	
	private void checkBounds(Class type) {
	}
}
