package com.ixdatia.gui.activities.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.MediaItemDao;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaContainerImpl;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.MapGraphActivity;
import com.ixdatia.gui.activities.PicturesActivity;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.MediaCell;
import com.ixdatia.gui.adapters.cells.PicturesCell;
import com.ixdatia.gui.adapters.cells.PositionTextCell;
import com.ixdatia.gui.adapters.cells.track.GraphIconCell;
import com.ixdatia.gui.controls.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the edit screens: a list of cells of an EditSectionedAdapter. A click on a cell opens its
 * dialog (dialog id = list position), the position cell opens the map position screen and the
 * pictures cell the pictures screen; their results are written back into the entity. A gallery
 * item's media cell shows its picture in the pictures screen, read-only, and plays its video.
 */
public abstract class BaseEditActivity extends BaseListActivity {
	/**
	 * Request codes of the screens started from cells; apart from the subclasses' own codes.
	 */
	private static final int REQUEST_MAP_POSITION = 1001;
	/**
	 * Handled here in onActivityResult; any other code goes to super.
	 */
	private static final int REQUEST_PICTURES = 1002;

	/**
	 * Subclasses reach the adapter through this helper.
	 */
	protected EditImplementor implementor = new EditImplementor();

	/**
	 * Gives the edit adapter set by setListAdapter.
	 */
	protected class EditImplementor {
		public EditSectionedAdapter getAdapter() {
			// The cast requires subclasses to set an EditSectionedAdapter with setListAdapter.
			return (EditSectionedAdapter) getListAdapter();
		}
	}

	protected abstract Entity getEntity();

	/**
	 * Called after the map position screen returned a changed position.
	 */
	protected void onPositionChanged() {
		notifyAdapterDataSetChanged();
	}

	public void notifyAdapterDataSetChanged() {
		implementor.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Runs the back handling (the subclasses save there); true if the screen is finishing.
	 */
	public boolean dispatchBackKey() {
		// Back may refuse to close, for example when a save fails, so the result is read from
		// isFinishing.
		onBackPressed();
		return isFinishing();
	}

	private boolean isReadOnly() {
		Entity entity = getEntity();
		// With no entity, the screen counts as editable.
		return (entity != null) && entity.isReadOnly();
	}

	/**
	 * Pictures given by URL are opened from the cell's own image views.
	 */
	private static boolean isPicturesByUrls(PicturesCell<?> cell) {
		return (cell.getMediaByUrls() != null) && cell.getMediaByUrls().picturesByUrls();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		BaseCell<?> cell = implementor.getAdapter().getCell(position);
		if (cell == null) {
			return;
		}
		try {
			if (cell.hasDialog()) {
				if (!cell.isReadOnly()) {
					// The dialog id is the list position; onCreateDialog and onPrepareDialog map
					// it back to the cell with getCell(id).
					showDialog(position);
				}
			} else if (cell instanceof PositionTextCell<?>) {
				if (!isReadOnly()) {
					Bundle extras = new Bundle();
					// Requires the entity to be a POI whenever the list has a position cell.
					Utils.putPOIInBundle(extras, (POI) getEntity());
					AppGui.instance().showActivity(AppActivityTypes.MAP_POSITION, extras, REQUEST_MAP_POSITION);
				}
			} else if ((cell instanceof PicturesCell<?>) && !isPicturesByUrls((PicturesCell<?>) cell)) {
				Bundle extras = new Bundle();
				// Requires the entity to be a MediaEntity whose container is Serializable.
				extras.putSerializable(PicturesActivity.MEDIA_CONTAINER_KEY, (Serializable) ((MediaEntity) getEntity()).getMediaContainer());
				extras.putSerializable(PicturesActivity.READ_ONLY_KEY, Boolean.valueOf(isReadOnly()));
				AppGui.instance().showActivity(AppActivityTypes.PICTURES, extras, REQUEST_PICTURES);
			} else if (cell instanceof GraphIconCell) {
				MapGraphActivity.showGraph(((TrackBase) cell.getObject()).id);
			} else if ((cell instanceof MediaCell<?>) && ((GalleryInfo) cell.getObject()).getMediaType() == MediaType.MEDIA_TYPE_VIDEO) {
				// a gallery item's video plays in the device's player
				AppGui.instance().openMedia(((GalleryInfo) cell.getObject()).getMediaUri(), MediaType.MEDIA_TYPE_VIDEO);
			} else if (cell instanceof MediaCell<?>) {
				// a gallery item's picture is viewed in the pictures screen, read-only
				MediaContainerImpl ctnr = new MediaContainerImpl(MediaItemOwner.GALLERY);
				// The single picture takes index 0 of a gallery-owned container.
				ctnr.setMediaItem(0, MediaItemDao.getMediaItem(((GalleryInfo) cell.getObject()).media_item_id));
				Bundle extras = new Bundle();
				extras.putSerializable(PicturesActivity.MEDIA_CONTAINER_KEY, ctnr);
				extras.putSerializable(PicturesActivity.READ_ONLY_KEY, Boolean.TRUE);
				AppGui.instance().showActivity(AppActivityTypes.PICTURES, extras, REQUEST_PICTURES);
			}
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "BaseEditActivity.onListItemClick()");
			MessageBox.show(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MAP_POSITION) {
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				POI position = Utils.getPOIFromBundle(data.getExtras());
				// onPositionChanged runs only when copyPosition reports that it changed the
				// entity.
				if ((position != null) && Utils.copyPosition((POI) getEntity(), position)) {
					onPositionChanged();
				}
			}
		} else if (requestCode == REQUEST_PICTURES) {
			// a read-only pictures screen returns no container
			if ((resultCode == Activity.RESULT_OK) && (data != null) && data.hasExtra(PicturesActivity.MEDIA_CONTAINER_KEY)) {
				try {
					MediaContainer ctnr = (MediaContainer) data.getSerializableExtra(PicturesActivity.MEDIA_CONTAINER_KEY);
					List<Uri> unused_media_files = new ArrayList<Uri>();
					((MediaEntity) getEntity()).setMediaFromContainer(ctnr, unused_media_files);
					notifyAdapterDataSetChanged();
					MediaHelper.askRemoveUnusedMediaFiles(unused_media_files);
				} catch (Throwable ex) {
					AppExceptionHandler.logError(ex, "BaseEditActivity.onActivityResult()");
					MessageBox.show(ex);
				}
			}
		} else {
			// Codes this class did not start go to super.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and keeps the dialog; later openings go only
		// through onPrepareDialog.
		return implementor.getAdapter().getCell(id).getDialog(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		try {
			implementor.getAdapter().getCell(id).prepareDialog(this, dialog);
		} catch (Throwable ex) {
			// A failure is only logged, and the dialog still shows.
			AppExceptionHandler.logError(ex, "BaseEditActivity.onPrepareDialog()");
		}
	}
}
