package com.ixdatia.common.model;

import com.ixdatia.common.App;

/**
 * A tooltip: its key, under which its shown/suppressed state is kept, and its text, given either
 * directly (from the server) or as a string resource.
 */
public class TooltipInfo {

	private final String key;
	private final int text_res_id;
	private final String text;

	public TooltipInfo(String key, int text_res_id) {
		this.key = key;
		this.text_res_id = text_res_id;
		// A null text marks the resource form, which getText relies on.
		this.text = null;
	}

	public TooltipInfo(String key, String text) {
		this.key = key;
		this.text_res_id = 0;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		// Direct text wins; otherwise the resource is resolved on every call.
		return text != null ? text : App.instance().getString(text_res_id);
	}

	@Override
	public String toString() {
		return "TooltipInfo[" + key + "]";
	}
}
