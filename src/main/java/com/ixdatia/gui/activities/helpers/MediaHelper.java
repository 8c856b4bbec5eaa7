/*
 * Starts media pick and capture activities, turns their results into MediaItemInfo objects for a
 * callback, and copies media files into the app's media folder or to a new storage folder. Pick
 * and capture methods launch an Intent with a request code. The host activity must pass its
 * onActivityResult arguments to dispatchOnActivityResult, which matches on that code. Picks carry
 * the owner through the static current_owner field, while captures store a prepared item in
 * AppMediaContentProvider and read it back later. Copy work runs in two ProgressAsyncTask
 * subclasses; each one's background step calls a static copy routine that reports progress through
 * ProgressListener and stops on cancellation. Yes/no dialogs check tri-state settings, so a
 * remembered choice skips the question.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.MediaItemDao;
import com.ixdatia.common.data.ProgressListener;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.providers.AppMediaContentProvider;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.MediaFolder;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.hunting.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds only static methods and static state, so every caller shares current_owner and the
 * provider's pending item. A second pick started before the first result arrives replaces the
 * owner that the first result will be given.
 */
public class MediaHelper
{
	private static final String TAG = "MediaHelper";
   
   /**
    * Request codes passed to startActivityForResult; they must stay distinct because
    * dispatchOnActivityResult chooses its branch by comparing against them.
    */
   public static final int REQUEST_PICTURE_PICK = 1;
   public static final int REQUEST_PICTURE_TAKE = 2;
   public static final int REQUEST_VIDEO_PICK = 3;
   public static final int REQUEST_VIDEO_CAPTURE = 4;
   
   /**
    * Receives a finished item, called synchronously from dispatchOnActivityResult and only for
    * successful results that produced a usable Uri or provider item.
    */
   public interface MediaHelperCallback
   {
      public void onMediaResult(MediaItemInfo media_item);
   }
	
   /**
    * Owner id for the pending pick, set by pickPicture or pickVideo and read when the picked Uri
    * becomes an item. Capture flows carry the owner in the provider's item instead. The field
    * keeps its last value between calls.
    */
   private static int current_owner = 0;
   
   /**
    * Builds an item from a picked Uri, with the type derived from the Uri by MediaType. A null Uri
    * or an unknown type is logged locally and to the server log and shown as an error instead of
    * reaching the callback. A null callback silently drops a valid result.
    */
   private static void fireMediaResult(MediaHelperCallback callback, Uri media_uri)
   {
      if (media_uri != null)
      {
         int media_type = MediaType.getMediaTypeFromUri(media_uri);
         if (media_type != MediaType.MEDIA_TYPE_UNKNOWN)
         {
            if (callback != null)
               callback.onMediaResult(new MediaItemInfo(current_owner, media_uri.toString(), media_type));
         }
         else
         {
            Log.d(TAG, "unknown media type:" + media_uri);
            App.instance().getServerLog().error("unknown media type:" + media_uri);
            MessageBox.showError("unknown media type");
         }
      }
      else
      {
         Log.d(TAG, "media_uri is null");
         App.instance().getServerLog().error("media_uri is null");
         MessageBox.showError("media_uri is null");
      }
   }
   
   /**
    * Passes an already built item straight through. A null item is reported like a null Uri, and a
    * null callback again drops the item without notice.
    */
   private static void fireMediaResult(MediaHelperCallback callback, MediaItemInfo media_item)
   {
      if (media_item != null)
      {
         if (callback != null)
            callback.onMediaResult(media_item);
      }
      else
      {
         App.instance().getServerLog().error("media_item is null");
         MessageBox.showError("media_item is null");
      }
   }
   
    /**
     * Opens any app that can return image content; the result comes back with
     * REQUEST_PICTURE_PICK. The owner is stored before startActivityForResult, so it is in place
     * when the result is dispatched.
     */
    public static void pickPicture(Activity activity, int owner)
    {
       Log.d(TAG, "pickPicture()");
       try
       { 
          current_owner = owner;
          
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("image/*");
          activity.startActivityForResult(intent, REQUEST_PICTURE_PICK);
       }
       catch (Throwable ex)
       {
          // Any failure to launch is printed, logged and shown in a message box rather than thrown
          // to the caller; the same handling is used by the other launch methods.
          ex.printStackTrace();
          AppExceptionHandler.logError(ex, "pickPicture: ");
          MessageBox.show(ex);
       }
    }
    
    /**
     * Same flow as pickPicture, but for video content and REQUEST_VIDEO_PICK.
     */
    public static void pickVideo(Activity activity, int owner)
    {
       Log.d(TAG, "pickVideo()");
       try
       {
          current_owner = owner;
          
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("video/*");
          activity.startActivityForResult(intent, REQUEST_VIDEO_PICK);
       }
       catch (Throwable ex)
       {
          ex.printStackTrace();
          AppExceptionHandler.logError(ex, "pickVideo: ");
          MessageBox.show(ex);
       }
    }
    
    /**
     * Asks a camera app to write the picture to AppMediaContentProvider.CONTENT_URI instead of
     * returning it in the Intent. The writable check throws if the folder cannot be written, so no
     * camera is launched in that case.
     */
    public static void takePicture(Activity activity, int owner)
    {
       Log.d(TAG, "takePicture()");
       try
       { 
          MediaStorageService media_storage = App.instance().getMediaStorage();
          // check the writable state of the media folder before taking a picture
          media_storage.getMediaFolder().checkWritable();
          
          MediaItemInfo media_item = new MediaItemInfo();
          media_item.owner = owner;
          media_item.media_type = MediaType.MEDIA_TYPE_PICTURE;
          
          // Must happen before the Intent is sent, because the REQUEST_PICTURE_TAKE branch reads
          // this item back from the provider and has no other source for the owner and type.
          AppMediaContentProvider.setMediaItem(media_item);
          
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, AppMediaContentProvider.CONTENT_URI);
          // The value 1 is the high-quality setting of this MediaStore extra.
          intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
          intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          activity.startActivityForResult(intent, REQUEST_PICTURE_TAKE);
       }
       catch (Throwable ex)
       {
          ex.printStackTrace();
          AppExceptionHandler.logError(ex, "takePicture: ");
          MessageBox.show(ex);
       }
    }
    
    /**
     * Video counterpart of takePicture, answered with REQUEST_VIDEO_CAPTURE.
     */
    public static void captureVideo(Activity activity, int owner)
    {
       Log.d(TAG, "captureVideo()");
       try
       { 
          MediaStorageService media_storage = App.instance().getMediaStorage();
          // check the writable state of the media folder before capturing a video
          media_storage.getMediaFolder().checkWritable();
          
          MediaItemInfo media_item = new MediaItemInfo();
          media_item.owner = owner;
          media_item.media_type = MediaType.MEDIA_TYPE_VIDEO;
          
          AppMediaContentProvider.setMediaItem(media_item);
          
          Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
          // The output Uri is passed only on API 14 and later. Without it the provider may hold no
          // file, which is why the result branch can fall back to the Uri in the returned Intent.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
             intent.putExtra(MediaStore.EXTRA_OUTPUT, AppMediaContentProvider.CONTENT_URI);
          intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
          activity.startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
       }
       catch (Throwable ex)
       {
          ex.printStackTrace();
          AppExceptionHandler.logError(ex, "captureVideo: ");
          MessageBox.show(ex);
       }
    }
	
    /**
     * Must be called from the host activity's onActivityResult with its arguments. Results other
     * than RESULT_OK, and request codes not defined here, are ignored without a callback, so a
     * cancelled pick or capture simply produces nothing.
     */
    public static void dispatchOnActivityResult(final MediaHelperCallback callback, int request_code, int result_code, Intent data)
    {
       Log.d(TAG, "dispatchOnActivityResult(), request_code:" + request_code + ", result_code:" + result_code);
       if (result_code == Activity.RESULT_OK)
       {
          if (request_code == REQUEST_PICTURE_PICK || request_code == REQUEST_VIDEO_PICK)
          {
             Log.d(TAG, "REQUEST_PICTURE_PICK or REQUEST_VIDEO_PICK");
             
             // Pick results carry the chosen content Uri in the returned Intent.
             Uri media_uri = data.getData();
             fireMediaResult(callback, media_uri);
          }
          else if (request_code == REQUEST_PICTURE_TAKE)
          {
             Log.d(TAG, "REQUEST_PICTURE_TAKE");
             
             // Reads back the item that takePicture registered with the provider. If none is
             // there, the user only sees an error and the callback is not called.
             MediaItemInfo media_item = AppMediaContentProvider.getMediaItem(true);
             if (media_item != null)
             {
                Log.d(TAG, "media_file: " + media_item.media_file);
                fireMediaResult(callback, media_item);
             }
             else
             {
                MessageBox.showError("media_item is null");
             }
          }
          else if (request_code == REQUEST_VIDEO_CAPTURE)
          {
             Log.d(TAG, "REQUEST_VIDEO_CAPTURE");
             
             MediaItemInfo media_item = AppMediaContentProvider.getMediaItem(true);
             if (media_item != null)
             {
                // workaround for some devices that don't return 
                // data to AppMediaContentProvider 
                if (StringUtils.isBlank(media_item.media_file))
                {
                   Log.d(TAG, "taking uri from Intent.getData()");
                   
                   // Falls back to the Uri in the result Intent. That Uri's string becomes
                   // media_file, while the owner and type set by captureVideo are kept.
                   Uri uri = data != null ? data.getData() : null;
                   // Without a file from the provider and without a Uri in the result Intent
                   // there is nothing to report.
                   if (uri == null)
                   {
                      MessageBox.showError("media_uri is null");
                      return;
                   }
                   media_item.media_file = uri.toString();
                }
                
                fireMediaResult(callback, media_item);
             }
             else
             {
                MessageBox.showError("media_item is null");
             }
          }
       }
    }
    
    /**
     * Runs on_continue once the item's file is settled. It runs directly when the file is already
     * in the media folder; otherwise the file is copied or left in place according to the
     * copy_media_files setting. A null setting means no choice has been remembered yet, so a
     * dialog asks; true copies, and false proceeds with the file where it is.
     */
    public static void askFileInMediaFolder(final MediaItemInfo media_item, final Runnable on_continue)
    {
       Log.d(TAG, "askFileInMediaFolder(), media_item:" + media_item.media_file);
       
       if (MediaType.isMediaFileInMediaFolder(media_item.media_file))
       {
          on_continue.run();
       }
       else
       {
          final SettingsService settings = App.instance().getSettings();
          
          Boolean copy_media_files = settings.getCopyMediaFiles();
          if (copy_media_files == null)
          {
             // The checkbox lets the answer be remembered. Only a checked box stores the setting
             // and sends it with exchangeSettings(false); an unchecked answer leaves the setting
             // null, so the dialog appears again next time.
             MessageBox.showYesNoCheckbox(
                   App.instance().getString(R.string.copy_media_files_question),
                   App.instance().getString(R.string.remember_my_choice),
                   false, 
                   new MessageBox.OnYesNoCheckboxClickListener()
                   {
                      @Override
                      public void onClick(boolean checked)
                      {
                         try
                         {
                            // The copy runs before the setting is stored and before on_continue.
                            // If it throws, the error is shown and neither the setting nor
                            // on_continue is touched, so the caller's continuation does not run.
                            MediaType.copyReferencedMediaFileToMediaFolder(media_item);
                            
                            if (checked)
                            {
                               settings.setCopyMediaFiles(true);
                               settings.exchangeSettings(false);
                            }
                            
                            on_continue.run();
                         }
                         catch (Throwable ex)
                         {
                            ex.printStackTrace();
                            MessageBox.show(ex);
                         }
                      }
                   },
                   new MessageBox.OnYesNoCheckboxClickListener()
                   {
                      @Override
                      public void onClick(boolean checked)
                      {
                         if (checked)
                         {
                            settings.setCopyMediaFiles(false);
                            settings.exchangeSettings(false);
                         }
                         
                         // Declining still continues, and the item keeps referencing its original
                         // file.
                         on_continue.run();
                      }
                   }
             );
          }
          else
          {
             try
             {
               // With a remembered choice, on_continue runs synchronously here. In the null case
               // it runs later from a dialog listener, so callers cannot rely on it having run
               // when this method returns.
               if (copy_media_files)
                  MediaType.copyReferencedMediaFileToMediaFolder(media_item);
               
               on_continue.run();
             }
             catch (Throwable ex)
             {
                ex.printStackTrace();
                MessageBox.show(ex);
             }
          }
       }
    }
    
    /**
     * Offers to delete the given Uris, using the remove_unused_media_files setting in the same
     * tri-state way as askFileInMediaFolder.
     */
    public static void askRemoveUnusedMediaFiles(List<Uri> unused_media_files)
    {
       Log.d(TAG, "askRemoveUnusedMediaFiles(), unused_media_files:" + StringUtils.join(unused_media_files, ","));
       // Copies the list and empties the caller's list at once, so deletion always works on the
       // copy and the caller's list is empty on return whatever the answer.
       final List<Uri> tmp_list = new ArrayList<Uri>(unused_media_files);
       unused_media_files.clear();
       
       final SettingsService settings = App.instance().getSettings();
       
       Boolean remove_unused_media_files = settings.getRemoveUnusedMediaFiles();
       if (remove_unused_media_files == null)
       {
          MessageBox.showYesNoCheckbox(
                App.instance().getString(R.string.remove_unused_media_files_question), 
                App.instance().getString(R.string.remember_my_choice), 
                false, 
                new MessageBox.OnYesNoCheckboxClickListener()
                {
                   @Override
                   public void onClick(boolean checked)
                   {
                      // Deletes before storing the remembered choice. No deletes nothing, and a
                      // checked No stores false, so later calls skip the dialog and keep the
                      // files.
                      MediaType.removeMediaFiles(tmp_list);
                      
                      if (checked)
                      {
                         settings.setRemoveUnusedMediaFiles(true);
                         settings.exchangeSettings(false);
                      }
                   }
                },
                new MessageBox.OnYesNoCheckboxClickListener()
                {
                   @Override
                   public void onClick(boolean checked)
                   {
                      if (checked)
                      {
                         settings.setRemoveUnusedMediaFiles(false);
                         settings.exchangeSettings(false);
                      }
                      
                      // do nothing
                   }
                }
          );
       }
       else
       {
          if (remove_unused_media_files)
             MediaType.removeMediaFiles(tmp_list);
          // else - do nothing
       }
    }
    
    /**
     * Key of a one-time flag in CustomValuesService. When absent it reads as true, meaning the
     * offer to copy referenced files has not yet been made.
     */
    private static final String copy_referenced_media_files = "copy_existing_media_files";
    
    /**
     * Offers the copy of referenced files at most once. The flag is cleared and committed before
     * counting, so a failed or declined offer is not repeated. The count runs on the calling
     * thread in check_only mode without copying. An exception there is only printed and leaves the
     * count at 0, so no dialog appears.
     */
    public static void askAndCopyReferencedMediaFilesToMediaFolder(final Activity activity)
    {
       CustomValuesService custom_values = App.instance().getCustomValues();
       
       boolean value = custom_values.getBoolean(copy_referenced_media_files, true);
       if (value)
       {
          custom_values.putBoolean(copy_referenced_media_files, false);
          custom_values.commit();
          
          int files_count = 0;
          
          try
          {
            files_count = copyReferencedMediaFilesToMediaFolder(true, null);
          }
          catch (Throwable ex)
          {
             ex.printStackTrace();
          }
          
          if (files_count != 0)
          {
             MessageBox.showYesNo(
                   R.string.copy_referenced_media_files_question,
                   new DialogInterface.OnClickListener()
                   {
                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
                         // Yes starts the real copy in a background task with a progress dialog.
                         // The No listener is null, so declining does nothing.
                         new CopyReferencedMediaFilesTask(activity).execute();
                      }
                   },
                   null
             );
          }
       }
    }
    
    /**
     * Starts the copy without asking and clears the one-time flag, so
     * askAndCopyReferencedMediaFilesToMediaFolder will not offer it again.
     */
    public static void copyReferencedMediaFilesToMediaFolder(final Activity activity)
    {
       CustomValuesService custom_values = App.instance().getCustomValues();
       
       custom_values.putBoolean(copy_referenced_media_files, false);
       custom_values.commit();
       
       new CopyReferencedMediaFilesTask(activity).execute();
    }
    
    /**
     * Runs copyReferencedMediaFilesToMediaFolder off the UI thread and passes itself as the
     * ProgressListener, so the routine's max and current values drive the horizontal dialog. The
     * result and any error are kept in fields and acted on only in onPostExecute.
     */
    static class CopyReferencedMediaFilesTask extends ProgressAsyncTask<Void, Void> implements ProgressListener
    {
       private int copied = 0;
       private Throwable error = null;
       
       public CopyReferencedMediaFilesTask(Context context)
       {
          super(context, R.string.progress_copying_media_files);
          setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          setMayInterruptBackgroundRoutine(false);
       }
       
       @Override
       public void setMaxProgress(int value)
       {
          Log.d(TAG, "CopyReferencedMediaFilesTask.setMaxProgress(), value:" + value);
          setMax(value);
       }
       
       @Override
       public void setCurrentProgress(int value)
       {
          Log.d(TAG, "CopyReferencedMediaFilesTask.setMaxProgress(), value:" + value);
          // publishProgress hands the value to the UI thread; the copy routine calls this from the
          // background thread after each item.
          publishProgress(value);
       }
       
       @Override
       protected Void doInBackground(Void... params)
       {
          try
          {
             copied = copyReferencedMediaFilesToMediaFolder(false, this);
          }
          catch (Throwable ex)
          {
             // Stored rather than thrown, because only onPostExecute shows UI.
             error = ex;
          }
          
          return null;
       }
       
       @Override
       protected void onPostExecute(Void result)
       {
          // A summary appears only for a successful, uncancelled run that copied at least one
          // file. An error is logged and shown whatever the cancel state.
          super.onPostExecute(result);
          if (error == null)
          {
             if (!isCancelled())
             {
                if (copied > 0)
                {
                   String message = App.instance().format(R.string.media_files_copied_1, copied);
                   MessageBox.showInfo(message);
                }
             }
          }
          else
          {
             error.printStackTrace();
             AppExceptionHandler.logError(error, "CopyReferencedMediaFilesTask:");
             MessageBox.show(error);
          }
       }
    }
    
    /**
     * Counts or copies the files of non-deleted media items that lie outside the media folder.
     * With check_only true nothing is copied, and each such item adds 1, giving the number a real
     * run would attempt. With check_only false each file is copied into the media folder and its
     * item is saved at once, so items already done stay saved if a later one fails. A null list
     * from the DAO, or no live items, returns 0.
     */
    private static int copyReferencedMediaFilesToMediaFolder(boolean check_only, ProgressListener listener) throws Throwable
    {
       Log.d(TAG, "copyReferencedMediaFilesToMediaFolder(), check_only: " + check_only);
       int copied = 0;
       
       List<MediaItemInfo> all_media_items = MediaItemDao.getAllMediaItems();
       if (all_media_items != null)
       {
          Log.d(TAG, "media items (all) count: " + all_media_items.size());
          
          List<MediaItemInfo> media_items = new ArrayList<MediaItemInfo>();
          for (MediaItemInfo mi : all_media_items)
          {
             if (!mi.isDeleted())
                media_items.add(mi);
          }
          
          Log.d(TAG, "media items count: " + media_items.size());
          
          if (media_items.size() != 0)
          {
             MediaStorageService media_storage = App.instance().getMediaStorage();
             
             int free_space = media_storage.getMediaFolder().getFreeSpaceMB();
             Log.d(TAG, "free space: " + free_space);
             // Proceeds when free_space is at least 50 or at least twice the item count. With 30
             // items and free_space 40, both 40 >= 50 and 40 >= 60 fail, so nothing is counted or
             // copied and 0 is returned. With 20 items, 40 >= 40 passes.
             if (free_space >= 50 || free_space >= media_items.size() * 2)
             {
                // The maximum is the number of live items, including those already in the folder,
                // because progress advances for every item.
                if (listener != null)
                   listener.setMaxProgress(media_items.size());
                
                int i = 0;
                for (MediaItemInfo media_item: media_items)
                {
                   Log.d(TAG, "media file: " + media_item.media_file);
                   
                   if (MediaType.isMediaFileInMediaFolder(media_item.media_file))
                   {
                      Log.d(TAG, "skipped");
                   }
                   else if (!check_only)
                   {
                      // FileNotFoundException is caught before IOException because it is a
                      // subclass of it. A missing source only skips that item, and non-IO failures
                      // are printed and skipped too. Any other IOException ends the whole run and
                      // reaches the caller.
                      try
                      {
                         MediaType.copyReferencedMediaFileToMediaFolder(media_item);
                         Log.d(TAG, "copied to: " + media_item.media_file);
                         
                         MediaItemDao.saveMediaItem(media_item);
                         copied++;
                      }
                      catch (FileNotFoundException ex)
                      {
                         ex.printStackTrace();
                      }
                      catch (IOException ex)
                      {
                         throw ex;
                      }
                      catch (Throwable ex)
                      {
                         ex.printStackTrace();
                      }
                   }
                   else
                   {
                      copied++;
                   }
                   
                   i++;
                   if (listener != null)
                   {
                      listener.setCurrentProgress(i);
                      
                      // Cancellation is checked after each item and returns the partial count. In
                      // a real run, the items copied so far stay saved.
                      if (listener.isCancelled())
                         return copied;
                   }
                }
             }
          }
       }
       
       return copied;
    }
    
    /**
     * Switches media storage to new_storage_path. If the new path equals the one
     * getStoragePathOrDefault returns, only the setting is stored and on_success runs at once.
     * Otherwise the new folder must pass checkAvailable, which throws into the catch below on
     * failure. A background task then copies the files and makes the switch.
     */
    public static void changeStoragePath(Activity activity, String new_storage_path, final Runnable on_success)
    {
       Log.d(TAG, "changeStoragePath(), new_storage_path:" + new_storage_path);
      
       final SettingsService settings = App.instance().getSettings();
       MediaStorageService media_storage = App.instance().getMediaStorage();
       
       try
       {
          String cur_storage_path = media_storage.getStoragePathOrDefault();
          if (StringUtils.equals(cur_storage_path, new_storage_path))
          {
             // Stored even when unchanged, so the setting then holds this path explicitly.
             settings.setStoragePath(new_storage_path);
             settings.exchangeSettings(false);
             
             if (on_success != null)
                on_success.run();
          }
          else 
          {
             MediaFolder new_media_folder = new MediaFolder(new_storage_path);
             // test if the new media folder is available  
             new_media_folder.checkAvailable();
             
             new CopyMediaFilesToNewMediaFolderTask(activity, new_media_folder, new_storage_path, on_success).execute();
          }
       }
       catch (Throwable ex)
       {
          ex.printStackTrace();
          AppExceptionHandler.logError(ex, "changeStoragePath(), path:" + new_storage_path + ",\n");
          MessageBox.show(ex);
       }
    }
	 
    /**
     * Copies every live item's file into the new folder in the background. Only afterwards, in
     * onPostExecute, does it point the media storage and the storage path setting at that folder.
     * The switch happens only if no error occurred and the task was not cancelled, so a failure
     * leaves the app on the old folder.
     */
    static class CopyMediaFilesToNewMediaFolderTask extends ProgressAsyncTask<Void, Void> implements ProgressListener
    {
       private MediaFolder new_media_folder;
       private String new_storage_path;
       private Runnable on_success;
       private int copied = 0;
       private Throwable error = null;
       
       public CopyMediaFilesToNewMediaFolderTask(Context context, MediaFolder new_media_folder, String new_storage_path, Runnable on_success)
       {
          super(context, R.string.progress_copying_media_files);
          setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          setMayInterruptBackgroundRoutine(false);
          
          this.new_media_folder = new_media_folder;
          this.new_storage_path = new_storage_path;
          this.on_success = on_success;
       }
       
       @Override
       public void setMaxProgress(int value)
       {
          Log.d(TAG, "CopyMediaFilesToNewMediaFolderTask.setMaxProgress(), value:" + value);
          setMax(value);
       }
       
       @Override
       public void setCurrentProgress(int value)
       {
          Log.d(TAG, "CopyMediaFilesToNewMediaFolderTask.setMaxProgress(), value:" + value);
          publishProgress(value);
       }
       
       @Override
       protected Void doInBackground(Void... params)
       {
          try
          {
             copied = copyMediaFilesToNewMediaFolder(new_media_folder, this);
          }
          catch (Throwable ex)
          {
             error = ex;
          }
          
          return null;
       }
       
       @Override
       protected void onPostExecute(Void result)
       {
          super.onPostExecute(result);
          
          if (error == null)
          {
             if (!isCancelled())
             {
                MediaStorageService media_storage = App.instance().getMediaStorage();
                // The storage service switches before the setting is saved and before on_success
                // runs, so on_success already sees the new folder in use.
                media_storage.setMediaFolder(new_media_folder);
                
                final SettingsService settings = App.instance().getSettings();
                settings.setStoragePath(new_storage_path);
                settings.exchangeSettings(false);
                
                if (on_success != null)
                   on_success.run();
                
                // copied counts plain copies and copied referenced files, but not files skipped
                // because an equal or larger copy already existed.
                if (copied > 0)
                {
                   String message = App.instance().format(R.string.media_files_copied_1, copied);
                   MessageBox.showInfo(message);
                }
             }
          }
          else
          {
             error.printStackTrace();
             AppExceptionHandler.logError(error, "CopyMediaFilesToNewMediaFolderTask:");
             MessageBox.show(error);
          }
       }
    }
    
    /**
     * Copies the files of all non-deleted items into new_media_folder and leaves the current
     * folder untouched. Files already in the media folder are copied by name from the current
     * folder. Referenced files outside it go through MediaType, and their items are changed to
     * point into the new folder. Unlike copyReferencedMediaFilesToMediaFolder, there is no
     * free-space check here, and any exception ends the run and reaches the caller.
     */
    public static int copyMediaFilesToNewMediaFolder(MediaFolder new_media_folder, ProgressListener listener) throws Throwable
    {
       int copied = 0;
       
       List<MediaItemInfo> all_media_items = MediaItemDao.getAllMediaItems();
       if (all_media_items != null)
       {
          Log.d(TAG, "media items (all) count: " + all_media_items.size());
          
          List<MediaItemInfo> media_items = new ArrayList<MediaItemInfo>();
          for (MediaItemInfo mi : all_media_items)
          {
             if (!mi.isDeleted())
                media_items.add(mi);
          }
          
          Log.d(TAG, "media items count: " + media_items.size());
          
          if (media_items.size() != 0)
          {
             if (listener != null)
                listener.setMaxProgress(media_items.size());
             
             MediaStorageService media_storage = App.instance().getMediaStorage();
             List<MediaItemInfo> updated_items = new ArrayList<MediaItemInfo>();
             int i = 0;
             for (MediaItemInfo media_item: media_items)
             {
                Log.d(TAG, "media file: " + media_item.media_file);
                
                if (MediaType.isMediaFileInMediaFolder(media_item.media_file))
                {
                   Log.d(TAG, "just copy the file");
                   
                   // The same media_file name is resolved in both folders: on the current folder
                   // for the source and on new_media_folder for the target. A missing source is
                   // only logged and not counted.
                   File src_file = media_storage.getMediaFolder().getFile(media_item.media_file, false);
                   Log.d(TAG, "src_file:" + src_file);
                   if (src_file.exists())
                   {
                      File dst_file = new_media_folder.getFile(media_item.media_file, true);
                      Log.d(TAG, "dst_file:" + dst_file);
                      
                      boolean skip = false;
                      if (dst_file.exists())
                      {
                         Log.d(TAG, "dst_file already exists");
                         // An existing target is kept when it is at least as long as the source,
                         // so a repeated run skips finished files. A 2000-byte source over a
                         // 2000-byte target is skipped; over a 1500-byte target it is copied
                         // again, and FileUtils.copyFile overwrites the target.
                         if (dst_file.length() >= src_file.length())
                         {
                            Log.d(TAG, "dst_file is larger or same -> skip copying");
                            skip = true;
                         }
                      }
                      
                      if (!skip)
                      {
                         FileUtils.copyFile(src_file, dst_file);
                         copied++;
                      }
                   }
                   else
                   {
                      Log.d(TAG, "src_file does not exist");
                   }
                }
                else
                {
                   Log.d(TAG, "copy referenced file and save media item");
                   
                   // This updates the item to point into the new folder, so it is saved once
                   // all files were copied.
                   MediaType.copyReferencedMediaFileToMediaFolder(media_item, new_media_folder);
                   
                   updated_items.add(media_item);
                   
                   copied++;
                }
                
                i++;
                if (listener != null)
                {
                   listener.setCurrentProgress(i);
                   
                   // Returns the partial count; files already written to the new folder stay
                   // there.
                   if (listener.isCancelled())
                      return copied;
                }
             }
             
             // Reached only when the loop finished without cancellation or exception. An early
             // return or throw leaves every database record unchanged, even though the items in
             // updated_items were already changed in memory.
             for (MediaItemInfo media_item: updated_items)
                MediaItemDao.saveMediaItem(media_item);
          }
       }
       
       return copied;
    }
}
