/*
 * Reaches View methods by reflection so the code still runs where they are absent.
 */
package com.ixdatia.common.utils;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class Compatibility {

	public static void disableHardwareAcceleration(View view) {
		Method m = null;
		try {
			try {
				m = view.getClass().getMethod("setLayerType", int.class, Paint.class);
			}
			catch (NoSuchMethodException e) {
			}
			if (null != m) {
				// Any failure of the reflective call, including an exception thrown inside
				// setLayerType, is caught below and only printed.
				m.invoke(view, 1, null);
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public static boolean isHardwareAccelerated(View view) {
		// Below API 11, on any reflection failure, or on a non-true result, the answer is false.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method is_hardware_accel = view.getClass().getMethod("isHardwareAccelerated");
				Object o = is_hardware_accel.invoke(view);
				if (o != null && o instanceof Boolean && (Boolean)o)
					return (Boolean)o;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
}
