package com.ixdatia.hunting;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.stubs.server.BackendStandIn;

/**
 * The start command (README): does the host's part. It starts the backend stand-in on loopback,
 * points ServerProtocol at it, launches the manifest's launcher activity as Android does, prints
 * the screen's title, texts and menu and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStandIn server = new BackendStandIn();
		server.start(0);
		ServerProtocol.ServerUrl = server.getBaseUrl() + "s1/";
		ServerProtocol.ElevationUrl = server.getBaseUrl() + BackendStandIn.ELEVATION_PATH;
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			// Runs everything posted to the main looper during setup, so the screen is read only
			// after that work has run.
			ShadowLooper.idleMainLooper();
			// A Sherlock activity shows its title on the support action bar, so it is read there
			// rather than from the window.
			CharSequence title = activity instanceof SherlockFragmentActivity
					? ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
			System.out.println("Screen: " + cls.getSimpleName() + " - title: " + title);
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			// The cast below requires the launcher to be a SherlockFragmentActivity; any other
			// activity type stops the run with a ClassCastException.
			MenuBuilder menu = new MenuBuilder(activity);
			((SherlockFragmentActivity) activity).onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++)
				System.out.println("  [menu] " + menu.getItem(i).getTitle());
			// The decor view is measured and laid out at an exact 480x800 px so the bitmap is
			// drawn at that size whatever display Robolectric reports.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The relative path resolves against the working directory; if target/ does not exist,
			// FileOutputStream throws FileNotFoundException.
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first walk that prints each non-empty TextView, including subclasses such as buttons;
	 * an invisible or gone view is skipped along with its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
