/*
 * Lets the user pick a picture, crop it to a centered square, preview it and upload it as the
 * profile image, or send the same upload request with no image to remove it. The chosen bitmap
 * lives in a static field, so it outlives any single instance of the activity. onResume shows that
 * bitmap, or opens the image picker when none is held. The picker's result arrives in
 * onActivityResult, which replaces and crops the held bitmap. When the server reply reaches
 * downloadFinished, the user's cached image URLs are evicted, a toast is shown, the bitmap is
 * recycled and the activity closes.
 */
package de.syrevel.android.cooking4life;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.factory.ImageFactory;
import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.ImageCache;

import java.util.ArrayList;

public class ChangeProfileImageActivity extends BaseActivity implements SetterDownloadFeedback {

   public static final String ACTION = "de.syrevel.android.cooking4life.changeprofileimage.activity";

   private Button             buttonChangeSave;
   private Button             buttonRemoveImage;
   private ImageView          imageViewSelectedImage;
   /**
    * Shared by every instance of this activity; it stays held until recycleImage releases it after
    * an upload, a delete, a back press or a new selection.
    */
   private static Bitmap      bitmapFile = null;

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back leaves the activity, so the held bitmap is released first; without this the static
      // field would keep it for the next visit.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         recycleImage();
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // A bitmap kept from an earlier selection is shown again; with none held the picker opens at
      // once, so the user is asked for an image on entry.
      if (bitmapFile != null) {
         imageViewSelectedImage.setImageBitmap(bitmapFile);
      } else {
         ImageHelper.selectImageDialog();
      }
   }

   @Override
   protected void initUI() {
      setContentView(R.layout.profile_user_image);
      imageViewSelectedImage = (ImageView) findViewById(R.id.imageViewSelectedImage);
   }

   @Override
   public void onCreateOptionsMenuExt(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.no_menu, menu);
   }

   @Override
   public void onCreateOptionsMenuEnd() {
      setActivityTitle(R.string.changeProfileImage);

      /* Add listener to the change/save-Button */
      buttonChangeSave = (Button) findViewById(R.id.buttonChangeSave);
      buttonChangeSave.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Without a selected image nothing is sent and only an error toast appears.
            if (bitmapFile == null) {
               UIUtils.createToastMessage(R.string.uploadImageInfoError);
            } else {
               // Send uploadUserImage-Request
               String url = "https://www.recipe-service.example/rest_3.0.php?menu=uploadUserImage"
                     + NetworkHelper.addUserIdPassword();
               // The post body stays empty; the image travels in the bitmap list.
               StringBuilder postContent = new StringBuilder();
               ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
               if (bitmapFile != null) {
                  bitmaps.add(bitmapFile);
               }
               // UPLOAD_IMAGE tags the request so downloadFinished can tell its reply from a
               // delete.
               SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, postContent.toString(), bitmaps, MESSAGE.UPLOAD_IMAGE);
               setterDownloaderThread.run();
            }
         }
      });

      /* Add listener to the remove-image-Button */
      buttonRemoveImage = (Button) findViewById(R.id.buttonRemoveImage);
      buttonRemoveImage.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Send upload request without an image to delete the profile image
            String url = "https://www.recipe-service.example/rest_3.0.php?menu=uploadUserImage"
                  + NetworkHelper.addUserIdPassword();
            StringBuilder postContent = new StringBuilder();
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // DELETE_IMAGE marks the reply so downloadFinished shows the deletion toast instead of
            // the upload one.
            SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, postContent.toString(), bitmaps, MESSAGE.DELETE_IMAGE);
            setterDownloaderThread.run();
         }
      });

      /* Add listener to the image view */
      imageViewSelectedImage.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Tapping the preview reopens the picker, so the choice can be replaced before saving.
            ImageHelper.selectImageDialog();
         }
      });
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Cancelled picks leave the current bitmap and preview untouched.
      if (resultCode == RESULT_OK) {
         // The old bitmap is recycled before the field is overwritten, so its pixel memory is
         // released rather than left on a lost reference.
         recycleImage();
         bitmapFile = ImageHelper.imageSelected(requestCode, resultCode, data);
         if (bitmapFile != null) {
            bitmapFile = cropImage(bitmapFile);
            imageViewSelectedImage.setImageBitmap(bitmapFile);
         } else {
            // When ImageHelper yields no bitmap, the gallery placeholder is shown and the field
            // stays null, so the save button only shows its error toast.
            imageViewSelectedImage.setImageResource(R.drawable.ic_menu_gallery_add);
         }
      }
   }

   /**
    * Crops the image to a centered square and recycles the original image.
    * 
    * @param srcBmp the image to crop
    * @return the cropped image
    */
   private Bitmap cropImage(Bitmap srcBmp) {
      Bitmap dstBmp;
      // Example: an 800x600 source is landscape, so the square is 600x600 starting at x = 400 -
      // 300 = 100, y = 0; a 600x800 portrait source gets x = 0, y = 100.
      if (srcBmp.getWidth() >= srcBmp.getHeight()) {
         dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0, srcBmp.getHeight(), srcBmp.getHeight());
      } else {
         dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(), srcBmp.getWidth());
      }
      // A square source may be returned unchanged and must not be recycled then
      if (dstBmp != srcBmp) {
         recycleImage();
      }
      return dstBmp;   
   }

   /**
    * Recycles the shared bitmap and clears the field; it does nothing when no bitmap is held, so
    * repeated calls are allowed. System.gc only requests a collection.
    */
   private void recycleImage() {
      if (bitmapFile != null) {
         bitmapFile.recycle();
         bitmapFile = null;
         System.gc();
      }
   }

   @Override
   @SuppressLint("SimpleDateFormat")
   public void downloadFinished(MESSAGE what, String response) {
      /* Get ImageCache-Instance */
      ImageCache imageCache = ImageCache.getInstance();

      /* Get UserManager-Instance */
      UserManager userManager = UserManager.getInstance();

      /* Create an image with userId as PK, so we can delete it out of the imageCache */
      Image image = ImageFactory.createUserImage(userManager.getUserId());

      // Both outcomes evict all three sizes of the user's image URL from ImageCache, so other
      // screens fetch the new or missing picture, then release the bitmap and close.
      switch (what) {
      case UPLOAD_IMAGE:
         /* Remove ProfileImage from ImageCache to force a new load from the Internet */
         imageCache.removeImage(image.getBigImageUrl());
         imageCache.removeImage(image.getMediumImageUrl());
         imageCache.removeImage(image.getSmallImageUrl());
         UIUtils.createToastMessage(R.string.createImageSuccesfull);
         recycleImage();
         finish();
         break;
      case DELETE_IMAGE:
         /* Remove ProfileImage from ImageCache to force a new load from the Internet */
         imageCache.removeImage(image.getBigImageUrl());
         imageCache.removeImage(image.getMediumImageUrl());
         imageCache.removeImage(image.getSmallImageUrl());
         UIUtils.createToastMessage(R.string.profileImageDeleted);
         recycleImage();
         finish();
         break;
      }
   }

   @Override
   public void downloadFailed(MESSAGE message, String response) {
      // Failures are ignored for both messages: no toast, the bitmap stays held and the activity
      // stays open.
      switch (message) {
      case UPLOAD_IMAGE:
         break;
      case DELETE_IMAGE:
         break;
      }
   }
}
