package com.ixdatia.common.utils;

import java.io.Serializable;
import java.util.Date;

/**
 * An instant that is written and parsed as UTC text by TimeHelper; getInner() gives it as a Date
 * for local display.
 */
public class UtcDate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never handed out: getInner() returns a fresh Date, so callers cannot change this instant.
	 */
	private final Date inner;

	/** Now. */
	public UtcDate() {
		this(System.currentTimeMillis());
	}

	public UtcDate(long ms) {
		inner = new Date(ms);
	}

	public UtcDate(Date date) {
		// A null date throws NullPointerException.
		this(date.getTime());
	}

	public Date getInner() {
		return new Date(inner.getTime());
	}

	public boolean before(UtcDate date) {
		return inner.before(date.inner);
	}

	public boolean after(UtcDate date) {
		return inner.after(date.inner);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when the millisecond instants match; hashCode uses the same Date, so equal values
		// hash alike.
		return obj instanceof UtcDate && ((UtcDate) obj).inner.equals(inner);
	}

	@Override
	public int hashCode() {
		return inner.hashCode();
	}

	@Override
	public String toString() {
		return TimeHelper.formatDate(this);
	}
}
