/*
 * Base event with a handled flag that starts false and, once set by setHandled, stays set.
 */
package com.ixdatia.common.utils;

import java.util.EventObject;

public abstract class InteractionEvent extends EventObject {
	
	private boolean _handled;
	
	public void setHandled() {
		_handled = true;
	}
	
	public boolean isHandled() {
		return _handled;
	}
	
	protected InteractionEvent(Object source) {
		super(source);
	}
}
