package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.common.App;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.controls.camera.AugmentedView;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The camera view from the dashboard's Camera button with a tag to the north-east, and the
 * direction screen for a tag. The capture buttons take a tap where they show, the radar's wedge
 * shows the view angle.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobTest extends AppTestBase {

	/** Draws into a bitmap and keeps, in screen coordinates, where texts and circles went. */
	static class RecordingCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<float[]> text_points = new ArrayList<float[]>();
		final List<float[]> circles = new ArrayList<float[]>();
		final List<Float> rotations = new ArrayList<Float>();
		final List<float[]> lines = new ArrayList<float[]>();

		RecordingCanvas() {
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		int indexOf(String prefix) {
			for (int i = 0; i < texts.size(); i++)
				if (texts.get(i).startsWith(prefix)) return i;
			return -1;
		}

		private float[] map(float x, float y) {
			float[] point = { x, y };
			Matrix matrix = new Matrix();
			getMatrix(matrix);
			matrix.mapPoints(point);
			return point;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			text_points.add(map(x, y));
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			float[] center = map(cx, cy);
			circles.add(new float[] { center[0], center[1], radius });
			super.drawCircle(cx, cy, radius, paint);
		}

		@Override
		public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
			float[] from = map(x1, y1), to = map(x2, y2);
			lines.add(new float[] { from[0], from[1], to[0], to[1] });
			super.drawLine(x1, y1, x2, y2, paint);
		}

		@Override
		public void rotate(float degrees) {
			rotations.add(degrees);
			super.rotate(degrees);
		}
	}

	private static SensorManager sensors() {
		return (SensorManager) App.instance().getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	private static void addSensors() {
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/** Sensor values for a while, time passing between them, as the device gives them. */
	private static void feedSensors(float[] accel, float[] magnetic) {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			for (Sensor sensor : sensors().getSensorList(Sensor.TYPE_ALL)) {
				float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? accel : magnetic;
				shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values.clone()).build());
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void feedPosition(double lat, double lng) {
		// position events are throttled to one per 5 s of uptime
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		feedLocation(LocationManager.GPS_PROVIDER, 5, lat, lng);
	}

	private static TagInfo saveTagNorthNorthEast() throws Throwable {
		TagInfo tag = new TagInfo();
		tag.name = "Stand";
		// 235 m away, 18 degrees east of north: in sight of a camera looking north
		tag.latitude = 48.002;
		tag.longitude = 11.001;
		App.instance().getTags().saveTag(tag);
		return tag;
	}

	/** Builds the camera screen that the intent starts, its preview surface come up as on the device. */
	static CameraActivity openCamera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		}
		return camera;
	}

	@Test
	public void cameraPlacesTheTagRightOfCentreAndKeepsATakenPicture() throws Throwable {
		addSensors();
		saveTagNorthNorthEast();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_camera).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		CameraActivity camera = openCamera(intent);
		ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
		feedPosition(48.0, 11.0);

		// device upright, its back camera looking north; the tags come with the overlays loaded
		// for the position, on a worker thread
		AugmentedView augmented = (AugmentedView) content.getChildAt(1);
		RecordingCanvas canvas = new RecordingCanvas();
		for (int i = 0; i < 50 && canvas.indexOf("Stand") < 0; i++) {
			Thread.sleep(100);
			feedSensors(new float[] { 0, 9.81f, 0 }, new float[] { 0, -40, -20 });
			canvas = new RecordingCanvas();
			augmented.draw(canvas);
		}
		float[] label = canvas.text_points.get(canvas.indexOf("Stand"));
		assertTrue(label[0] > augmented.screen_center_x);
		// the radar's disc is the first circle, the tag's dot has radius 2: up and right of centre
		float[] radar = canvas.circles.get(0);
		float[] dot = null;
		for (float[] circle : canvas.circles)
			if (circle[2] == 2f) dot = circle;
		assertTrue(dot[0] > radar[0] && dot[1] < radar[1]);
		// the view-angle wedge's edges, drawn to the radar's centre, lie half the
		// camera's 45 degrees either side of up
		List<Double> edges = new ArrayList<Double>();
		for (float[] line : canvas.lines)
			if (Math.abs(line[2] - radar[0]) < 0.5f && Math.abs(line[3] - radar[1]) < 0.5f)
				edges.add(Math.toDegrees(Math.atan2(line[0] - radar[0], radar[1] - line[1])));
		Collections.sort(edges);
		assertEquals(2, edges.size());
		assertEquals(-22.5, edges.get(0), 0.5);
		assertEquals(22.5, edges.get(1), 0.5);

		tap(camera, camera.findViewById(R.id.btn_picture_take));
		ShadowActivity.IntentForResult taking = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taking.intent.getAction());
		// the camera app writes the picture where EXTRA_OUTPUT says (left open: closing a
		// descriptor needs java.io opened to Robolectric)
		ParcelFileDescriptor picture = camera.getContentResolver().openFileDescriptor(taking.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w");
		OutputStream out = new FileOutputStream(picture.getFileDescriptor());
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.flush();
		shadowOf(camera).receiveResult(taking.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, App.instance().getGallery().getAllItems(false).size());

		shadowOf(camera).clickMenuItem(R.id.menu_notes);
		assertEquals(NotesActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void directionShowsTheDistanceAndTurnsWithTheHeading() throws Throwable {
		addSensors();
		TagInfo tag = saveTagNorthNorthEast();
		Intent edit_intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class);
		edit_intent.putExtra(TagEditActivity.TAG_KEY, tag);
		TagEditActivity tag_edit = Robolectric.buildActivity(TagEditActivity.class, edit_intent).setup().get();
		// the editor's menu items are numbered from Menu.FIRST: find on map, direction, delete
		shadowOf(tag_edit).clickMenuItem(Menu.FIRST + 1);
		Intent intent = shadowOf(tag_edit).getNextStartedActivity();
		DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
		feedPosition(48.0, 11.0);
		// device flat, its top pointing north, then east
		feedSensors(new float[] { 0, 0, 9.81f }, new float[] { 0, 20, -40 });
		View direction_view = direction.findViewById(R.id.direction_view);
		RecordingCanvas north = new RecordingCanvas();
		direction_view.draw(north);
		feedSensors(new float[] { 0, 0, 9.81f }, new float[] { -20, 0, -40 });
		RecordingCanvas east = new RecordingCanvas();
		direction_view.draw(east);
		// compass rose, then the arrow: turning the device 90 degrees right turns the arrow left
		assertEquals(north.rotations.get(1) - 90, east.rotations.get(1), 10);
		// 234 m, shown in the locale's (US) units
		assertTrue(texts(direction.findViewById(R.id.tag_item_view)).contains("769 ft"));
	}

	/** A tap at the view's centre, dispatched to the window as the touch screen does. */
	private static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
