/*
 * Contract for indicators that follow a ViewFlow's page changes and scroll offsets.
 */
package com.ixdatia.gui.controls.flow;

public interface FlowIndicator extends ViewFlow.ViewFlowPageChangeListener {
	
	public void setViewFlow(ViewFlow viewFlow);
	public void onScrolled(int h, int v, int oldh, int oldv);

}
