package de.syrevel.android.cooking4life.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.SetterDownloadFeedback;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Recipe;
import de.syrevel.android.ui.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class can show one big image on the screen
 */
public class ImageDialog extends Dialog implements SetterDownloadFeedback {
	/**
	 * Is a dialog visible
	 */
	private static boolean isDialogVisible = false;
	
	/**
	 * The images
	 */
	private ArrayList<Image> images;
	
	/**
	 * The position of the image which will be shown next
	 */
	private int newPosition;
	
	/**
	 * Menu is hidden
	 */
	private boolean menuHidden = false;
	
	/**
	 * The primary key of parent (recipe, cookingtip, ...)
	 */
	private String parentPk;
	
	/**
	 * The image which is shown
	 */
	private int currentPosition = 0;
	
	/**
	 * We are loading an image
	 */
	boolean loading = false;
	
	/**
	 * Timer Object
	 */
	private Timer timer = null;
	
	/**
	 * Is Parent from user
	 */
	private boolean isParentFromUser = false;
	
	/**
	 * The big image
	 */
	private ImageView imageViewRecipe;
	
	/**
	 * The for bottom text
	 */
	private TextView textViewText;
	
	/**
	 * The for bottom text
	 */
	private TextView textViewCount;
	
	/**
	 * Some options Button
	 */
	private TextView textViewOptions;
	
	/**
	 * Top Menu
	 */
	private RelativeLayout relativeLayoutTopMenu;
	
	/**
	 * Bottom Menu
	 */
	private LinearLayout linearLayoutBottomMenu;
	
	/**
	 * The constructor. 
	 * @param context The context.
	 */
	public ImageDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image);
		setCanceledOnTouchOutside(true);
		
		// set darken factor
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
		
		// get all elements
        imageViewRecipe = (ImageView) findViewById(R.id.image);
        textViewText = (TextView) findViewById(R.id.textViewText);
        textViewCount = (TextView) findViewById(R.id.textViewCount);
        textViewOptions = (TextView) findViewById(R.id.textViewOptions);
        relativeLayoutTopMenu = (RelativeLayout) findViewById(R.id.relativeLayoutTopMenu);
        linearLayoutBottomMenu = (LinearLayout) findViewById(R.id.linearLayoutBottomMenu);
		
		/*
		 * Swipe Listener
		 */ 
		imageViewRecipe.setOnTouchListener(new OnSwipeTouchListener(UIUtils.getCurrentContext()) {
			@Override
			public void onTap() {
				switchMenuVisibility();
			}
			@Override
			public void onSwipeTop() {
				// nobody cares
            }    
			@Override
            public void onSwipeBottom() {
				// nobody cares
            }    
			@Override
			public void onSwipeLeft() {
				if (loading || images.size() < 2) return;
				currentPosition++;
				if (currentPosition >= images.size()) currentPosition = 0;
				setImage(currentPosition);
            }
			@Override
            public void onSwipeRight() {
				if (loading || images.size() < 2) return;
				currentPosition--;
				if (currentPosition < 0) currentPosition = images.size() - 1;
				setImage(currentPosition);
            }
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				return getGestureDetector().onTouchEvent(event);
            }
		});
		
		/*
		 * Select Option
		 */
		textViewOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectOptionDialog();
            }
		});
	}
	
	/**
	 * Stop showing in all dialogs.
	 */
	public static void killDialog() {
		isDialogVisible = false;
	}
	
	/**
	 * Is a dialog showing.
	 * @return True if a dialog is showing, false if not.
	 */
	public boolean isDialogShowing() {
		return isDialogVisible;
	}
	
	/**
	 * Show a dialog.
	 */
	public void showDialog() {
		if (!isDialogVisible) {
			isDialogVisible = true;
			show();
		}
	}
	
	/**
	 * Swipe elements in/out
	 */
	private void switchMenuVisibility() {
		if (menuHidden) showMenus();
		else hideMenus();
	}
	
	/**
	 * Swipe in menu elements
	 */
	private void showMenus() {
		if (!menuHidden) return;
		try {
			relativeLayoutTopMenu.animate().translationY(0);
			linearLayoutBottomMenu.animate().translationY(0);
		}
		catch (Exception e) {
			// animation not available, menus stay where they are
		}
		menuHidden = false;
    }
	
	/**
	 * Swipe out menu elements
	 */
	private void hideMenus() {
	   if (menuHidden) return;
	   try {
		   relativeLayoutTopMenu.animate().translationY(relativeLayoutTopMenu.getHeight() * -1);
		   linearLayoutBottomMenu.animate().translationY(linearLayoutBottomMenu.getHeight());
	   }
	   catch (Exception e) {
		   // animation not available, menus stay where they are
	   }
	   menuHidden = true;
    }
	
	/**
	 * Select an option for the image
	 */
	private void selectOptionDialog() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(UIUtils.getCurrentBaseActivity());
		builder.setTitle(R.string.imageOptions);
		
		UserManager userManager = UserManager.getInstance();
		Image image = images.get(currentPosition);
		if (isParentFromUser == true && userManager.isImageFromUser(image) == true) {
			CharSequence[] itemsSelector = { UIUtils.getLocal(R.string.setMainImage),
										UIUtils.getLocal(R.string.deleteImage) };
			builder.setItems(itemsSelector, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						OnCommandSetMainImage();
						break;
					case 1:
						OnCommandDelete();
						break;
					}
				}
			});
		}
		else if (isParentFromUser == true) {
			CharSequence[] itemsSelector = { UIUtils.getLocal(R.string.setMainImage) };
			builder.setItems(itemsSelector, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						OnCommandSetMainImage();
						break;
					}
				}
			});
		}
		else if (userManager.isImageFromUser(image) == true) {
			CharSequence[] itemsSelector = { UIUtils.getLocal(R.string.deleteImage) };
			builder.setItems(itemsSelector, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						OnCommandDelete();
						break;
					}
				}
			});
		}
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * User wants to delete image
	 */
	private void OnCommandDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UIUtils.getCurrentBaseActivity());
		builder.setTitle(UIUtils.getLocal(R.string.deleteImage));
		builder.setMessage(UIUtils.getLocal(R.string.deleteImageQuestion));
		builder.setPositiveButton(UIUtils.getLocal(R.string.yes), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	    Image image = images.get(currentPosition);
	        	   // Delete this image on the server
	    			String url = "http://www.recipes-backend.example/rest_3.0.php?menu=deleteImage&id=" + image.getPk() + NetworkHelper.addUserIdPassword();
	    			SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, MESSAGE.DELETE_IMAGE, ImageDialog.this);
	    			setterDownloaderThread.run();
	    			dialog.dismiss();
	           }
	       });
		builder.setNegativeButton(UIUtils.getLocal(R.string.no), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	           }
	       });
		AlertDialog alert = builder.create();
	    alert.show();		
	}
	
	/**
	 * User wants to set image as main image
	 */
	private void OnCommandSetMainImage() {
		Image image = images.get(currentPosition);
		// Set this image as main image on the server
		String url = "http://www.recipes-backend.example/rest_3.0.php?menu=setMainImage&id=" + parentPk + "&imageId=" + image.getPk() + NetworkHelper.addUserIdPassword();
		SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(url, MESSAGE.SET_MAIN_IMAGE, this);
		setterDownloaderThread.run();
	}
	
	/**
	 * Set all images as array. The images will be downloaded in correct order.
	 * @param recipe The recipe where we will get the image belongs to.
	 * @param imagesNew The images which will be shown in big size.
	 * @param position The image from above, which will be shown first.
	 */
	public void setImages(Recipe recipe, ArrayList<Image> imagesNew, int position) {
		parentPk = recipe.getPk();
		images = imagesNew;
		UserManager userManager = UserManager.getInstance();
		if (userManager.isRecipeFromUser(recipe) == true) {
			isParentFromUser = true;
		}
		setImage(position);
	}
	
	/**
	 * Set all images as array. The images will be downloaded in correct order.
	 * @param cookingTip The cooking the tip where we will get the image belongs to.
	 * @param imagesNew The images which will be shown in big size.
	 * @param position The image from above, which will be shown first.
	 */
	public void setImages(CookingTip cookingTip, ArrayList<Image> imagesNew, int position) {
		parentPk = cookingTip.getPk();
		images = imagesNew;
		UserManager userManager = UserManager.getInstance();
		if (userManager.isCookingTipFromUser(cookingTip) == true) {
			isParentFromUser = true;
		}
		setImage(position);
	}
	
	/**
	 * Set one direct image.
	 * @param position The position where the image can be found.
	 */
	private void setImage(int position) {
		showMenus();
		if (timer != null) timer.cancel();
		loading = true;
		newPosition =  position;
		// Show loading
		textViewText.setText(UIUtils.getLocal(R.string.loading));
		// Create animation
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(300);
		anim.setRepeatCount(0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				imageViewRecipe.setVisibility(View.INVISIBLE);
				textViewOptions.setVisibility(View.INVISIBLE);
				switchImageToNewImage();
			}
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imageViewRecipe.startAnimation(anim);
	}
	
	/**
	 * Helper method
	 */
	private void switchImageToNewImage() {
		UserManager userManager = UserManager.getInstance();
		Image image = images.get(newPosition);
		if (isParentFromUser == false && userManager.isImageFromUser(image) == false) {
			textViewOptions.setVisibility(View.INVISIBLE);
		}
		else {
			textViewOptions.setVisibility(View.VISIBLE);
		}
		Bitmap bitmap = image.getBigBitmap();
		currentPosition = newPosition;
		if (bitmap == null) {
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.BIG, null, this);
		}
		else {
			downloadFinished(MESSAGE.DOWNLOAD_IMAGE, null);
		}
		// Set count
		StringBuilder temp = new StringBuilder(UIUtils.getLocal(R.string.image));
		temp.append(" ");
		temp.append(currentPosition + 1);
		temp.append("/");
		temp.append(images.size());
		textViewCount.setText(temp.toString());
	}
	
	/**
	 * After we try to hide the menu overhang
	 */
	private void startSwitchTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() { 
			@Override
			public void run() {
				relativeLayoutTopMenu.post(new Runnable() {
					public void run() {
						hideMenus();
					}
				});
				timer.cancel();
			}
		}, 1800);
	}
	
	@Override
	public void downloadFinished(SetterDownloadFeedback.MESSAGE message, String response) {
		RecipeStore recipeStore = RecipeStore.getInstance();
		switch (message) {
		case DOWNLOAD_IMAGE:
			// Set image to screen
			Image image = images.get(currentPosition);
			Bitmap bitmap = image.getBigBitmap();
			imageViewRecipe.setImageBitmap(bitmap);
			
			textViewText.setText(image.getImageInfoText());
			
			// Create animation
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(400);
			anim.setRepeatCount(0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					imageViewRecipe.setVisibility(View.VISIBLE);
				}
				public void onAnimationEnd(Animation animation) {
					
				}
				public void onAnimationRepeat(Animation animation) {
				}
			});
			imageViewRecipe.startAnimation(anim);
			loading = false;
			startSwitchTimer();
			break;
		case DELETE_IMAGE:
			recipeStore.flushAllLists();
			images.remove(currentPosition);
			cancel();
			break;
		case SET_MAIN_IMAGE:
			recipeStore.flushAllLists();
			sortImages(response);
			cancel();
			break;
		}
	}

	/**
	 * Put the images in the correct order
	 * @param ids The ids in correct order separated by ;
	 */
	private void sortImages(String ids) {
		// copy images
		ArrayList<Image> imagesCopy = new ArrayList<Image>(images);
		// clear images
		images.clear();
		
		String[] imageIds = ids.split(";");
		for(String imageId : imageIds) {
			if (imageId.length()==0) continue;
			for (Image image : imagesCopy) {
				if (image.getPk().equals(imageId)) {
					images.add(image);
					break;
				}
			}
		}
	}
	
	@Override
	public void downloadFailed(SetterDownloadFeedback.MESSAGE message, String response) {
		loading = false;
	}
}
