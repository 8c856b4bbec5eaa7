/*
 * Exercises two custom controls on a plain Application, without app start-up. The first test feeds
 * a paged view flow from an adapter, measures it, lays it out at 480 by 800, and drives it by
 * selection and by synthetic touch events. The listener and the indicator append each page change
 * to lists, and the indicator's scroll callback keeps the largest horizontal offset. The second
 * test checks that a number picker rounds to its scale, reads typed text, steps with its buttons,
 * and clamps negatives unless sign is enabled.
 */
package com.ixdatia.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixdatia.gui.controls.flow.FlowIndicator;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.gui.controls.flow.ViewFlowAdapter;
import com.ixdatia.gui.controls.pickers.NumberPicker;
import com.ixdatia.hunting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // plain controls: no app start-up needed
public class ControlsTest {

	/**
	 * Page changes are stored as flat pairs of view then position, so the latest report sits at
	 * size-2 and size-1.
	 */
	private final List<Object> switched = new ArrayList<Object>();
	private final List<Object> indicated = new ArrayList<Object>();
	/**
	 * Largest horizontal scroll the indicator reported; above zero proves the swipe really
	 * scrolled.
	 */
	private int max_scrolled = 0;

	@Test
	public void swipeAndSelectionShowTheAdapterPagesAndReportThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		ViewFlowAdapter adapter = new ViewFlowAdapter();
		View[] pages = { new View(ctx), new View(ctx), new View(ctx) };
		for (int i = 0; i < pages.length; i++)
			adapter.addView(pages[i], "page " + i);

		ViewFlow flow = new ViewFlow(ctx, null);
		flow.setAdapter(adapter);
		flow.setOnViewSwitchListener(new ViewFlow.ViewFlowPageChangeListener() {
			public void onViewFlowPageChanged(View view, int position) {
				switched.add(view);
				switched.add(position);
			}
		});
		flow.setFlowIndicator(new FlowIndicator() {
			public void onViewFlowPageChanged(View view, int position) {
				indicated.add(view);
				indicated.add(position);
			}
			public void setViewFlow(ViewFlow view_flow) {
			}
			public void onScrolled(int h, int v, int oldh, int oldv) {
				max_scrolled = Math.max(max_scrolled, h);
			}
		});
		// The exact size gives each page a width of 480, which the scroll position check at the
		// end relies on.
		flow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, 480, 800);

		// Restoring the saved page reports it even when it is already shown (the pictures screen
		// learns its current page this way).
		flow.setSelection(0);
		assertSame(pages[0], flow.getChildAt(0));
		// Two entries are one view and position pair: selecting the page already shown still
		// reported it once.
		assertEquals(2, switched.size());
		assertSame(pages[0], switched.get(0));

		// A fast swipe to the left moves to the next page.
		touch(flow, MotionEvent.ACTION_DOWN, 0, 400);
		// x falls from 400 to 200 within 30 ms, a fast leftward move, so the flow goes on to page
		// 1.
		touch(flow, MotionEvent.ACTION_MOVE, 10, 330);
		touch(flow, MotionEvent.ACTION_MOVE, 20, 260);
		touch(flow, MotionEvent.ACTION_UP, 30, 200);
		assertEquals(1, flow.getSelectedItemPosition());
		assertSame(pages[1], switched.get(switched.size() - 2));
		assertEquals(1, switched.get(switched.size() - 1));
		assertSame(pages[1], indicated.get(indicated.size() - 2));
		assertTrue(max_scrolled > 0);

		// Selection clamps to the pages there are.
		flow.setSelection(5);
		// Three pages allow positions 0 to 2, so 5 clamps to 2, and the scroll offset becomes 2 *
		// 480 = 960.
		assertEquals(2, flow.getSelectedItemPosition());
		assertSame(pages[2], switched.get(switched.size() - 2));
		assertEquals(2 * 480, flow.getScrollX());
	}

	@Test
	public void numberPickerRoundsToItsScaleAndKeepsSignOnlyWhenAsked() {
		NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication(), null);
		// With scale 2, 1.005 is expected to become 1.01, and typed "2,456" to become 2.46 with
		// the comma read as the decimal point.
		picker.setScale(2);
		picker.setValue(1.005);
		assertEquals(1.01, picker.getValue(), 0);

		// Typed text becomes the value at once (the dialog reads it on OK), rounded the same way.
		EditText input = (EditText) picker.findViewById(R.id.picker_input);
		input.setText("2,456");
		assertEquals(2.46, picker.getValue(), 0);
		// The increment button adds 1 to 2.46, giving 3.46. The input field is rewritten as "3.46"
		// with a point.
		picker.findViewById(R.id.increment).performClick();
		assertEquals(3.46, picker.getValue(), 0);
		assertEquals("3.46", input.getText().toString());

		picker.setValue(-3);
		// Without sign enabled, -3 is clamped to 0. After setUseSign(true) the same value is kept,
		// and decrement brings it to -4.
		assertEquals(0, picker.getValue(), 0);
		picker.setUseSign(true);
		picker.setValue(-3);
		picker.findViewById(R.id.decrement).performClick();
		assertEquals(-4, picker.getValue(), 0);
	}

	private static void touch(View view, int action, long time, float x) {
		// Down time 0, event time as given, and y fixed at 300, so only x and timing make the
		// gesture. The event is recycled after dispatch.
		MotionEvent ev = MotionEvent.obtain(0, time, action, x, 300, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
