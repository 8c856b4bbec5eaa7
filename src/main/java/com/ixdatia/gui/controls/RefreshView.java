package com.ixdatia.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon plus text shown in place of a list whose data is not loaded yet; a tap asks to load it.
 * Takes the same attributes as EmptyView.
 */
public class RefreshView extends EmptyView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The whole view is the tap target. It is set in the constructor, so views inflated from
		// layouts get it too.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setRefreshListener are ignored.
				if (listener != null)
					listener.onRefresh();
			}
		});
	}

	public void setRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}
}
