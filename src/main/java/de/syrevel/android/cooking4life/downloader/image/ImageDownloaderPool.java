package de.syrevel.android.cooking4life.downloader.image;

import android.widget.ImageView;

import de.syrevel.android.cooking4life.SetterDownloadFeedback;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.HashMap;

/**
 * This class manage all image downloader thread and reuse existing threads if the thread 
 * has the same image to download.
 * 
 */
public class ImageDownloaderPool {

  /**
   * Singleton
   */
  private static ImageDownloaderPool imageDownloaderPool = null;

  /**
   *  HashMap which contains all current active image downloader
   */
  private HashMap<Image, ImageDownloaderThread> imageDownloadList = new HashMap<Image, ImageDownloaderThread>();

  /**
   * private constructor
   */
  private ImageDownloaderPool() {
  }

  /**
   * Return the instance
   * 
   * @return
   */
  public static ImageDownloaderPool getInstance() {
    if (imageDownloaderPool == null) {
      imageDownloaderPool = new ImageDownloaderPool();
    }

    return imageDownloaderPool;
  }

  /**
   * Start the image downloader
   * 
   * @param image
   * @param imageSize
   * @param imageView
   * @param setterDownloadFeedback 
   */
  public synchronized void startImageDownloader(Image image, Image.ImageSize imageSize, ImageView imageView, SetterDownloadFeedback setterDownloadFeedback) {
    // The map is keyed by the Image object, so only one downloader per image is tracked. A later
    // request for another size replaces the entry at the put below.
    ImageDownloaderThread imageDownloadHelper = imageDownloadList.get(image);

    String imageUrl;
    // This must pick the URL the same way as ImageDownloaderThread.compareURL. Any size other than
    // SMALL or MEDIUM falls through to the big URL.
    if(imageSize == Image.ImageSize.SMALL){
      imageUrl = image.getSmallImageUrl();
    } else if(imageSize == Image.ImageSize.MEDIUM){
      imageUrl = image.getMediumImageUrl();
    } else {
      imageUrl = image.getBigImageUrl();
    }

    // A running downloader is reused only when it fetches the same URL. The view is then served by
    // that download instead of starting another one.
    if (imageDownloadHelper != null && imageDownloadHelper.compareURL(imageUrl)) { // reuse thread
      imageDownloadHelper.addImageView(imageView, setterDownloadFeedback);
    }
    else { // create new thread
      ImageDownloaderThread imageDownloadHelperNew = new ImageDownloaderThread(image, imageSize, imageView, setterDownloadFeedback);
      // An AsyncTask can be executed only once, so every new download needs a new instance.
      imageDownloadHelperNew.run();
      imageDownloadList.put(image, imageDownloadHelperNew);
    }
  }

  /**
   * Start the image downloader
   * 
   * @param image
   * @param imageSize
   * @param imageView
   */
  public synchronized void startImageDownloader(Image image, Image.ImageSize imageSize, ImageView imageView) {
    // With no feedback listener, only the view receives the bitmap.
    startImageDownloader(image, imageSize, imageView, null);
  }

  /**
   * Remove a image downloader from the list
   * 
   * @param image
   */
  public synchronized void removeImageDownloader(Image image) {
    imageDownloadList.remove(image);
  }  
}
