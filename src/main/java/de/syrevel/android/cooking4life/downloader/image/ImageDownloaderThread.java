package de.syrevel.android.cooking4life.downloader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.syrevel.android.cooking4life.SetterDownloadFeedback;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.LogUtils;
import de.syrevel.android.cooking4life.vo.Image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;

/**
 * This class download a image and set it to a view
 * 
 */
public class ImageDownloaderThread extends AsyncTask<String, Object, Bitmap>{

  /**
   * Image which should be download
   */
  private Image image;

  /**
   * Image size which should be download 
   */
  private Image.ImageSize imageSize;

  /**
   * Image views where the downloaded image should set into
   */
  private HashMap<ImageView,SetterDownloadFeedback> imageViewList = new  HashMap<ImageView, SetterDownloadFeedback>();

  /**
   * Constructor
   * 
   * @param image
   * @param imageSize
   * @param imageView
   * @param setterDownloadFeedback 
   */
  public ImageDownloaderThread( Image image, Image.ImageSize imageSize, ImageView imageView, SetterDownloadFeedback setterDownloadFeedback){
    // The first view is registered here. Further views for the same URL arrive through
    // addImageView.
    this.image = image;
    this.imageViewList.put(imageView,setterDownloadFeedback);
    this.imageSize = imageSize;
  }

  /**
   * Add a image view to list
   * 
   * @param imageView
   * @param setterDownloadFeedback
   */
  public void addImageView(ImageView imageView, SetterDownloadFeedback setterDownloadFeedback){
    // The map is keyed by view, so adding the same view twice keeps one entry with the latest
    // listener.
    imageViewList.put(imageView,setterDownloadFeedback);
  }

  /**
   * Remove a image view from list
   * 
   * @param imageView
   */
  public void removeImageView(ImageView imageView) {
    imageViewList.remove(imageView);
  }

  /**
   * Compare given url with url from current image
   * 
   * @param url
   * @return
   */
  public boolean compareURL(String url){
    boolean value = false;

    String imageUrl;
    // The URL must be chosen the same way as in run(), or the reuse check in ImageDownloaderPool
    // never matches.
    if(imageSize == Image.ImageSize.SMALL){
      imageUrl = image.getSmallImageUrl();
    } else if(imageSize == Image.ImageSize.MEDIUM){
      imageUrl = image.getMediumImageUrl();
    } else {
      imageUrl = image.getBigImageUrl();
    }

    // Calling equals on imageUrl means a null argument gives false.
    if(imageUrl.equals(url)) {
      value = true;
    }

    return value;
  }

  /**
   * Run imagedownload
   */
  public void run (){
    // execute() may be called only once per instance. The chosen URL becomes urls[0] in
    // doInBackground.
    if(imageSize == Image.ImageSize.SMALL){
      execute(image.getSmallImageUrl());
    } else if(imageSize == Image.ImageSize.MEDIUM){
      execute(image.getMediumImageUrl());
    } else {
      execute(image.getBigImageUrl());
    } 
  }

  /**
   * Set downloaded bitmap into bitmap valueobject and set the downloaded image into every view
   */
  @Override
  protected void onPostExecute(Bitmap result) {    
    // When the download fails (null), the views are left untouched. Either way this downloader
    // leaves the pool, so a later request for the image downloads it again.
    if(result != null) {
      Iterator<Map.Entry<ImageView, SetterDownloadFeedback>> it = imageViewList.entrySet().iterator();

      // The bitmap is stored on the Image before the views are set, so it is kept even if every
      // view fails.
      if(imageSize == Image.ImageSize.SMALL) {
        image.setSmallBitmap(result);
      } else if(imageSize == Image.ImageSize.MEDIUM){
        image.setMediumBitmap(result);
      } else {
        image.setBigBitmap(result);
      }

      while (it.hasNext()) {
        Map.Entry<ImageView, SetterDownloadFeedback> pairs = it.next();

        // Each entry has its own try, so one failing view or listener does not stop the remaining
        // ones.
        try {
          if(pairs.getKey()!=null)
            pairs.getKey().setImageBitmap(result);
          
          if(pairs.getValue()!=null)
            pairs.getValue().downloadFinished(SetterDownloadFeedback.MESSAGE.DOWNLOAD_IMAGE, null); 
        }
        catch (Exception ex) {
          // failures of single views or listeners are ignored
        }
      }
    }

    // The downloader is removed only after all views were served, so requests that arrive before
    // this point attach to it.
    ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
    imageDownloaderPool.removeImageDownloader(image);
  }

  /**
   * Download the image
   */
  @Override
  protected Bitmap doInBackground(String... urls) {
    // Only the first URL is used.
    return downloadImage(urls[0].toString());
  }

  /**
   * Download the image an return the Bitmap
   * 
   * @param url
   * @return
   */
  private Bitmap downloadImage(String url) throws FactoryConfigurationError {
    Bitmap bitmap = null;

    try {
      // Any failure while connecting, reading or decoding is logged and gives null.
      // BitmapFactory.decodeStream also returns null for data it cannot decode.
      HttpURLConnection httpURLConnection = NetworkHelper.getHttpURLConnection(url);
      httpURLConnection.connect();
      InputStream is = httpURLConnection.getInputStream();
      bitmap = BitmapFactory.decodeStream(is);
      is.close();
      httpURLConnection.disconnect();
    }
    catch (Exception ex) {
      LogUtils.logError("could not download xml", ex);     
    }

    return bitmap;
  }

}
