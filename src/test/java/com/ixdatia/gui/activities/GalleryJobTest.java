/*
 * Covers the notes screen's gallery page and the pictures screen, from picking files onward. pick
 * and answerCopyQuestion take a file through the system picker's result and the copy question to a
 * started gallery editor, and type and click work on that editor's cells through their dialogs.
 * Thumbnails turn up asynchronously, so the tests poll with waitUntil until the cache and the
 * image views hold the same bitmap. The first test also sends a picture into a record through the
 * pictures screen, including that screen being saved and rebuilt. The second test writes and reads
 * a file through the media provider's Uri and checks how an empty video-capture result is handled.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * Pictures picked from image files become gallery items with thumbnails, open in the pictures
 * screen and attach to a record; the media provider serves a stored file. The picture screen's
 * buttons after the copy question, a video item opens in a player.
 */
public class GalleryJobTest extends AppTestBase {

	@Test
	public void picturesPickedFromFilesShowInTheGalleryAndInARecord() throws Throwable {
		ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
		NotesActivity notes = controller.get();
		ViewFlow pages = (ViewFlow) notes.findViewById(R.id.viewflow);
		// Page 3 of the notes ViewFlow is the gallery, whose grid holds one cell per gallery item.
		pages.setSelection(3);
		GridView grid = (GridView) pages.getChildAt(3).findViewById(R.id.grid);

		GalleryEditActivity editor = pick(controller, R.id.menu_gallery_picture_pick, image("stag.jpg"));
		type(editor, "name", "Stag");
		type(editor, "comments", "at dawn");
		// Back saves the item and must finish the editor.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		editor = pick(controller, R.id.menu_gallery_picture_pick, image("boar.jpg"));
		type(editor, "name", "Boar");
		editor.onBackPressed();
		// Pausing and resuming notes reloads the grid so that both saved items are in its adapter.
		controller.pause().resume();

		assertEquals(2, grid.getAdapter().getCount());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			final GalleryInfo item = (GalleryInfo) grid.getAdapter().getItem(i);
			View row = grid.getAdapter().getView(i, null, grid);
			texts.add(((TextView) row.findViewById(R.id.txt_name)).getText() + " " + ((TextView) row.findViewById(R.id.txt_comments)).getText());
			final ImageView thumb = (ImageView) row.findViewById(R.id.iv_thumb);
			// The first wait is for the thumbnail cache to fill; the second is for the row's view
			// to show that very bitmap, checked by identity rather than by an equal copy.
			waitUntil(() -> App.instance().getThumbnail().getCached(item.media_item_id) != null);
			waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap() == App.instance().getThumbnail().getCached(item.media_item_id));
		}

		// Sorting makes the check independent of grid order. Boar has no comments, which leaves a
		// trailing space after its name.
		Collections.sort(texts);
		assertEquals("[Boar , Stag at dawn]", texts.toString());

		grid.performItemClick(null, 0, 0);
		editor = Robolectric.buildActivity(GalleryEditActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		click(editor, "media");
		// The media cell starts the pictures screen for a result, and that screen shows the
		// picture view.
		PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.picture_view).getVisibility());

		// a video item's media cell starts a player
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/run.mp4");
		// A few bytes are written to a file so the video picker's result points at a file that
		// exists.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		editor = pick(controller, R.id.menu_gallery_video_pick, video);
		click(editor, "media");
		Intent player = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());

		// Page 1 is the journal; its add item starts the record editor.
		pages.setSelection(1);
		shadowOf(notes).clickMenuItem(R.id.menu_add);
		RecordEditActivity record_editor = Robolectric.buildActivity(RecordEditActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		ListView cells = record_editor.getListView();
		int pos = ((EditSectionedAdapter) cells.getAdapter()).getCellPosition("pictures");
		cells.performItemClick(null, pos, pos);
		Intent request = shadowOf(record_editor).getNextStartedActivityForResult().intent;
		// The pictures screen is built from the request the record editor's pictures cell started.
		ActivityController<PicturesActivity> pictures_controller = Robolectric.buildActivity(PicturesActivity.class, delivered(request)).setup();
		pictures = pictures_controller.get();
		pictures.findViewById(R.id.btn_pick_picture).performClick();
		Intent picker = shadowOf(pictures).getNextStartedActivityForResult().intent;
		pictures_controller.pause();
		// The result is delivered while the screen is paused, as it is on a device.
		shadowOf(pictures).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("doe.jpg"))));
		pictures_controller.resume();
		// A copy question may follow the pick; answerCopyQuestion accepts it if one is showing.
		answerCopyQuestion();
		assertTrue(pictures.findViewById(R.id.btn_erase_picture).isEnabled());
		// Once a picture is present, the erase button is enabled and the take button reads Retake
		// picture.
		assertEquals("Retake picture", ((Button) pictures.findViewById(R.id.btn_take_picture)).getText().toString());
		// Android brings the screen back in a new process: the picture stays
		Bundle state = new Bundle();
		// Saving the state and building a new activity from it stands in for the screen coming
		// back in a new process.
		pictures_controller.pause().saveInstanceState(state).stop();
		pictures = Robolectric.buildActivity(PicturesActivity.class, delivered(request)).setup(state).get();
		pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back ends the rebuilt screen with a result, which is passed to the record editor as its
		// answer to the request.
		shadowOf(record_editor).receiveResult(request, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		final RecordInfo record = (RecordInfo) ((EditSectionedAdapter) cells.getAdapter()).getCell(pos).getObject();
		// The record in the pictures cell now refers to a media item, proving the picture survived
		// the rebuild.
		assertNotNull(record.media_item0_id);
		final ImageView picture = (ImageView) cells.getAdapter().getView(pos, null, cells).findViewById(R.id.iv_picture2);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitUntil(() -> App.instance().getThumbnail().getCached(record.media_item0_id) != null);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() == App.instance().getThumbnail().getCached(record.media_item0_id));
	}

	@Test
	public void theMediaProviderServesTheFileWrittenThroughItsUri() throws Exception {
		ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
		NotesActivity notes = controller.get();
		((ViewFlow) notes.findViewById(R.id.viewflow)).setSelection(3);
		shadowOf(notes).clickMenuItem(R.id.menu_gallery_picture_take);
		// The take item asks the camera to write to the EXTRA_OUTPUT Uri, so writing to that Uri
		// plays the camera's part.
		Uri uri = shadowOf(notes).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		// through the descriptors: closing a ParcelFileDescriptor needs java.io opened to Robolectric
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		FileOutputStream out = new FileOutputStream(resolver.openFileDescriptor(uri, "w").getFileDescriptor());
		out.write(bytes);
		out.close();
		// the reader comes in a later second than the writer
		Thread.sleep(1100);
		FileInputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor());
		// The reader must get back exactly the bytes that were written.
		assertArrayEquals(bytes, IOUtils.toByteArray(in));
		in.close();

		// a camera app that stores no video and returns no Uri: an error shows instead of a crash
		shadowOf(notes).clickMenuItem(R.id.menu_gallery_video_capture);
		Intent capture = shadowOf(notes).getNextStartedActivityForResult().intent;
		controller.pause();
		// An empty result intent stands for the capture that stores nothing and returns no Uri;
		// the toast shows the error.
		shadowOf(notes).receiveResult(capture, Activity.RESULT_OK, new Intent());
		controller.resume();
		assertEquals("media_uri is null", ShadowToast.getTextOfLatestToast());
	}

	private static void answerCopyQuestion() {
		// Idling lets a pending question show. The latest dialog may be an older one that is no
		// longer showing, so only a visible dialog is answered, and with no question this does
		// nothing.
		ShadowLooper.idleMainLooper();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		if (question != null && question.isShowing()) {
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** A pick menu of the gallery page; the picker returns the file, the copy question is answered. */
	private static GalleryEditActivity pick(ActivityController<NotesActivity> controller, int menu_id, File file) {
		NotesActivity notes = controller.get();
		shadowOf(notes).clickMenuItem(menu_id);
		ShadowActivity.IntentForResult request = shadowOf(notes).getNextStartedActivityForResult();
		// Every pick menu must start a GET_CONTENT picker; its result then carries the file's Uri
		// back to notes.
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		controller.pause();
		shadowOf(notes).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		controller.resume();
		answerCopyQuestion();
		Intent intent = shadowOf(notes).getNextStartedActivity();
		// After the copy question, notes has to start the gallery editor for the new item.
		assertNotNull(intent);
		return Robolectric.buildActivity(GalleryEditActivity.class, intent).setup().get();
	}

	private static File image(String name) throws Exception {
		// Files go under DCIM on external storage, and mkdirs creates that folder on first use.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 64 by 48 bitmap compressed as JPEG gives a real image file for decoding and
		// thumbnails.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static void click(GalleryEditActivity editor, String key) {
		ListView list = editor.getListView();
		int pos = ((EditSectionedAdapter) list.getAdapter()).getCellPosition(key);
		list.performItemClick(null, pos, pos);
		// Idling for up to a second lets delayed posts from the click run, such as dialogs or
		// started screens.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void type(GalleryEditActivity editor, String key, String text) {
		click(editor, key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's text field is found by searching its decor view, so no view id is needed.
		find(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null if the tree holds
	 * none.
	 */
	private static EditText find(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

}
