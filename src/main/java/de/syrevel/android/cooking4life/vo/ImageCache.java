/*
 * Keeps bitmaps in one shared LRU cache bounded in kilobytes, storing each key in three size slots
 * by prefixing it with small, medium or big.
 */
package de.syrevel.android.cooking4life.vo;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {
	
	 //Bitmap Cache Size
    private final static int DEFAULT_CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory()/1024)/8;
    
    private static ImageCache object = null;

    //private constructor
    private ImageCache() {
        // Capacity is an eighth of the maximum heap in kilobytes, e.g. a 64 MB heap gives 8192.
        super(DEFAULT_CACHE_SIZE);
    }

    //getInstance() method to return only object
    public static ImageCache getInstance() {
        if (object == null)
            object = new ImageCache();
        return object;
    }

	public void addImageSmall(String key, Bitmap bitmap) {
		put("small"+key, bitmap);
	}
	public Bitmap getImageSmall(String key){
		return get("small"+key);
	}
	public void addImageMedium(String key, Bitmap bitmap) {
		put("medium"+key, bitmap);
	}
	public Bitmap getImageMedium(String key){
		return get("medium"+key);
	}
	public void addImageBig(String key, Bitmap bitmap) {
		put("big"+key, bitmap);
	}
	public Bitmap getImageBig(String key){
		return get("big"+key);
	}
	
	/**
	 * Drops all three size variants of one key; absent entries are simply skipped by LruCache.
	 */
	public void removeImage(String key) {
		remove("small"+key);
		remove("medium"+key);
		remove("big"+key);
	}
	
	@Override
    //this method is used for determining the usage of ImageCache (in kilobytes)
    protected int sizeOf (String key, Bitmap value) {
        // Weighs each bitmap in kilobytes to match the capacity, e.g. 400 rows of 1600 bytes gives
        // 640000/1024 = 625.
        return value == null ? 0 : value.getRowBytes() * value.getHeight()/1024;
    }
}
