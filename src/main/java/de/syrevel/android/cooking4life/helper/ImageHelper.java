/*
 * Lets the user choose a recipe picture from the gallery or the camera. It then loads the returned
 * image, scales it into a 1366 by 1366 box and turns it upright. The dialog offers the camera only
 * when the device reports both a camera and autofocus. Both choices start an activity for a result
 * on the current BaseActivity, and its result must be handed to imageSelected with the same
 * request code. The camera path shares one fixed temporary file between the capture intent and the
 * result handler. getBitmapStream turns a finished bitmap into base64 JPEG text.
 */
package de.syrevel.android.cooking4life.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageHelper
{

	/**
	 * imageSelected dispatches on these request codes, so they must stay distinct and match what
	 * the activity passes back.
	 */
	public static final int IMAGE_PICK = 1;
	public static final int IMAGE_CAPTURE = 2;
	static final int REQUIRED_SIZE_W = 1366;
	static final int REQUIRED_SIZE_H = 1366;
	/**
	 * The array index is the item number that onClick receives, so index 0 must stay the gallery
	 * entry and index 1 the camera entry.
	 */
	static CharSequence[] items =
	{ "von deiner Bilder Galerie" };
	static CharSequence[] itemsAll =
	{ "von deiner Bilder Galerie", "neues Foto von Kamera" };

	public static void selectImageFromStorageIntent()
	{
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		BaseActivity currentActivity = UIUtils.getCurrentBaseActivity();
		currentActivity.startActivityForResult(i, ImageHelper.IMAGE_PICK);
	}

	private static File getTempFile()
	{
		File path = new File(Environment.getExternalStorageDirectory() + File.separator + "cooking4life");
		if (!path.exists())
		{
			path.mkdirs();
		}
		// The path is the same on every call, so each capture overwrites the previous file and
		// imageFromCamera reads it back from here.
		File file = new File(path, "image.tmp");
		return file;
	}

	public static void selectImageFromCameraIntent()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to the temporary file, which is why imageFromCamera
		// ignores the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		BaseActivity currentActivity = UIUtils.getCurrentBaseActivity();
		currentActivity.startActivityForResult(intent, ImageHelper.IMAGE_CAPTURE);
	}

	public static void selectImageDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UIUtils.getCurrentBaseActivity());
		builder.setTitle(R.string.selectImage);

		CharSequence[] itemsToUse = items;
		PackageManager pm = UIUtils.getCurrentContext().getPackageManager();
		boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		boolean hasCameraAutofocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		if ((hasCamera == true) && (hasCameraAutofocus == true))
		{
			itemsToUse = itemsAll;
		}

		builder.setItems(itemsToUse, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				switch (item)
				{
					case 0:
						selectImageFromStorageIntent();
						break;
					case 1:
						selectImageFromCameraIntent();
						break;
					default:
						break;
				}
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Returns null for any other request code, or when loading failed after an error toast was
	 * shown.
	 */
	public static Bitmap imageSelected(int requestCode, int resultCode, Intent data)
	{

		Bitmap bitmap = null;
		switch (requestCode)
		{
			case IMAGE_PICK:
				bitmap = imageFromGallery(resultCode, data);
				break;
			case IMAGE_CAPTURE:
				bitmap = imageFromCamera(resultCode, data);
				break;
		}

		return bitmap;
	}

	private static Bitmap imageFromCamera(int resultCode, Intent data)
	{
		Bitmap bitmap = null;
		try
		{
			Uri selectedImage = Uri.fromFile(getTempFile());
			bitmap = resizeAndRotate(selectedImage, getTempFile().getAbsolutePath());
		}
		catch (Exception e)
		{
			// On failure the temporary file is deleted, and any error during the delete is
			// ignored.
			UIUtils.createToastMessage(R.string.errorLoadingError);
			try
			{
				File tempFile = getTempFile();
				tempFile.delete();
			}
			catch (Exception e2)
			{
				// nothing
			}
		}
		return bitmap;
	}

	private static Bitmap imageFromGallery(int resultCode, Intent data)
	{
		Bitmap bitmap = null;
		try
		{
			// The gallery returns a content URI. The DATA column gives the file path that
			// decodeFile needs, while the URI itself is kept for the orientation lookup.
			Uri selectedImage = data.getData();
			String[] filePathColumn =
			{ MediaStore.Images.Media.DATA };
			Cursor cursor = UIUtils.getCurrentBaseActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String filepath;
			try
			{
				// The result of moveToFirst is not checked; on an empty cursor getString throws,
				// and the outer catch shows the error toast.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filepath = cursor.getString(columnIndex);
			}
			finally
			{
				cursor.close();
			}

			bitmap = resizeAndRotate(selectedImage, filepath);
		}
		catch (Exception e)
		{
			UIUtils.createToastMessage(R.string.errorLoadingError);
		}

		return bitmap;
	}

	private static Bitmap resizeAndRotate(Uri selectedImage, String filepath)
	{
		// The rotation is applied by createBitmap after scaling, so only the smaller bitmap is
		// rotated.
		Matrix matrix = new Matrix();
		float rotation = rotationForImage(selectedImage);
		if (rotation != 0f)
		{
			matrix.preRotate(rotation);
		}

		Bitmap original = BitmapFactory.decodeFile(filepath);

		Bitmap resized = getResizedBitmap(original);
		original.recycle();
		System.gc();
		Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
		resized.recycle();
		System.gc();
		return rotated;
	}

	private static Bitmap getResizedBitmap(Bitmap bm)
	{
		int sourceWidth = bm.getWidth();
		int sourceHeight = bm.getHeight();
		int width = 0;
		int height = 0;
		// The side with the larger ratio is set to 1366. Example: 4000x3000 gives ratios 2.93 and
		// 2.20, so the result is 1366x1024. Smaller images are scaled up the same way, so 683x512
		// also becomes 1366x1024.
		float iWidthRelation = (sourceWidth / (float) REQUIRED_SIZE_W);
		float iHeightRelation = (sourceHeight / (float) REQUIRED_SIZE_H);
		if (iWidthRelation > iHeightRelation)
		{
			width = REQUIRED_SIZE_W;
			height = (int) (sourceHeight / iWidthRelation);
		}
		else
		{
			height = REQUIRED_SIZE_H;
			width = (int) (sourceWidth / iHeightRelation);
		}
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
		return resizedBitmap;
	}

	public static String getBitmapStream(Bitmap bm)
	{
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// JPEG at quality 85; NO_WRAP keeps the base64 text on a single line.
		bm.compress(Bitmap.CompressFormat.JPEG, 85, bao);
		byte[] ba = bao.toByteArray();
		String ba1 = Base64.encodeToString(ba, Base64.NO_WRAP);
		return ba1;
	}

	private static float rotationForImage(Uri uri)
	{
		// Content URIs read the ORIENTATION column and file URIs read the EXIF tag. Any other
		// scheme, an empty cursor or an IOException gives 0.
		if (uri.getScheme().equals("content"))
		{
			String[] projection =
			{ MediaStore.Images.ImageColumns.ORIENTATION };

			Cursor c = UIUtils.getCurrentContext().getContentResolver().query(uri, projection, null, null, null);
			try
			{
				if (c.moveToFirst())
				{
					return c.getInt(0);
				}
			}
			finally
			{
				c.close();
			}
		}
		else if (uri.getScheme().equals("file"))
		{
			try
			{
				ExifInterface exif = new ExifInterface(uri.getPath());
				int rotation = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
				return rotation;
			}
			catch (IOException e)
			{
			}
		}

		return 0f;
	}

	private static float exifOrientationToDegrees(int exifOrientation)
	{
		// Only the three plain rotations map to degrees; every other EXIF orientation, including
		// mirrored ones, gives 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			return 270;
		}
		return 0;
	}
}
