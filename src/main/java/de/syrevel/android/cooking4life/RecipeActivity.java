/*
 * Shows one recipe on screen and lets the user act on it. The recipe is taken from the shared
 * RecipeStore by the integer index in the launching URI's host. From it the screen builds the
 * ingredient table, the info rows, the rating bars, the gallery and the favorite and cooked
 * controls. Actions sent to the server (favorite, rating, cooked, delete, viewed) go through
 * SetterDownloaderThread, tagged with a MESSAGE value. The replies come back through
 * downloadFinished and downloadFailed, which update the local managers, the Recipe object and the
 * views. The field portionsCalculated is shared by the portion dialog, printing and the shopping
 * list. The menu helpers check for a null menu or recipe, so either may be set first.
 */
package de.syrevel.android.cooking4life;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.syrevel.android.cooking4life.adapter.ImageAdapterRecipe;
import de.syrevel.android.cooking4life.dialog.ImageDialog;
import de.syrevel.android.cooking4life.dialog.PortionPickerDialog;
import de.syrevel.android.cooking4life.dialog.PrintDialog;
import de.syrevel.android.cooking4life.downloader.cookingtip.CookingTipDownloaderThread;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.helper.FormatHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.PrintHelper;
import de.syrevel.android.cooking4life.helper.manager.FavoriteManager;
import de.syrevel.android.cooking4life.helper.manager.LastCookedManager;
import de.syrevel.android.cooking4life.helper.manager.RatingManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.CookingTip;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Ingredient;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.util.ArrayList;

/**
 * Receives the outcome of its own server requests through SetterDownloadFeedback, keyed by the
 * MESSAGE tag passed when each request was created.
 */
public class RecipeActivity extends BaseActivity implements SetterDownloadFeedback
{

	/**
	 * Intent action string that identifies this screen.
	 */
	public static final String	ACTION					= "de.syrevel.android.cooking4life.recipe.activity";
	/**
	 * Index of the image shown in the open image dialog, or -1 when none is open. It is static, so
	 * it outlives this activity instance within the process, and onResume uses it to reopen the
	 * dialog at the same image. showImage sets it and the dialog's cancel and dismiss listeners
	 * reset it.
	 */
	private static int			showDialogImageSelected	= -1;
	private ImageView			imageViewRecipe;
	private TextView			textViewCooked;
	private TextView			textViewSummary;
	private TextView			textViewAuthor;
	private TextView			textViewAuthorLabel;
	private TextView			textViewDescriptionLabel;
	private TextView			textViewIngredientsLabel;
	private TextView			textViewDescription;
	private TextView			textViewCalories;
	private TextView			textViewCaloriesLabel;
	private TextView			textViewCooktime;
	private TextView			textViewCooktimeLabel;
	private TextView			textViewPreparationTime;
	private TextView			textViewPreparationTimeLabel;
	private TextView			textViewDifficulty;
	private TextView			textViewDifficultyLabel;
	private TextView			textViewPortions;
	private TextView			textViewPortionsLabel;
	private TextView			textViewYourRatingLabel2;
	private TextView			textViewEdited;
	private TextView			textViewInfo;
	private TextView			textViewCategories;
	private TextView			textViewCategoriesLabel;
	private TextView			textViewGalleryLabel;
	private TextView			textViewPortionCount;
	private TextView			textViewFavorites;
	private TextView			textViewLastCooked;
	private TextView			textViewLoginForRating;
	private LinearLayout		linearLayoutInfo;
	private LinearLayout		linearLayoutLastCooked;
	private LinearLayout		ratingAfterCooked;
	private RatingBar			ratingBarCommunity;
	private RatingBar			ratingBarUserAfterCooked;
	private RatingBar			ratingBarUser;
	private Gallery				gallery;
	private Recipe				recipe;
	private ImageView			imageViewFavorite;
	private ImageView			imageViewUserImage;

	private TableLayout			tableLayoutIngredients;
	private Button				buttonCooked;
	private ImageButton			buttonCalculatePortions;
	/**
	 * Text size in pixels of the description view, captured once after data is filled; the font
	 * toggle scales every text from this one value.
	 */
	private float				textSizeDefault;
	/**
	 * Null until the options menu is created; the keep-screen-on and font-size commands change
	 * icons on it and are only reached from menu items.
	 */
	private Menu				menu				= null;
	private boolean				fontBig				= false;
	private boolean				keepScreenOn		= false;
	/**
	 * Portion count currently shown, -1 until initUI calls setPortionsCalc; used as the target
	 * count for the portion dialog, the print URL and the shopping-list text.
	 */
	private int					portionsCalculated	= -1;

	@Override
	public void onCreateOptionsMenuExt( Menu menu )
	{
		getMenuInflater().inflate( R.menu.recipe_menu, menu );
		// Kept so updateCommentCount and updateEditButton can change menu items after the menu has
		// been built.
		this.menu = menu;

		if( this.recipe != null )
		{
			updateCommentCount();

			updateEditButton();

			// The cooking-tips item is hidden when the recipe has no tips, so
			// onCommandOpenCookingTips never opens an empty list.
			if( this.recipe.getCookingTipList().size() == 0 )
			{
				MenuItem menuCookingTips = menu.findItem( R.id.menuCookingTips );
				menuCookingTips.setVisible( false );
			}

			// The print item is hidden below KitKat (API 19), the level at which Android's
			// printing framework was added.
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
			{
				MenuItem menuPrint = menu.findItem( R.id.menuPrint );
				menuPrint.setVisible( false );
			}
		}
	}

	/**
	 * Shows the edit and delete items only when UserManager reports the recipe as the user's own;
	 * both items always share the same visibility.
	 */
	private void updateEditButton()
	{
		// Returns early when either the menu or the recipe is missing, because this can be called
		// before the other one exists.
		if( this.menu == null || this.recipe == null ) return;

		MenuItem menuEditRecipe = menu.findItem( R.id.menuEditRecipe );
		MenuItem menuDeleteRecipe = menu.findItem( R.id.menuDeleteRecipe );

		UserManager userManager = UserManager.getInstance();
		if( userManager.isRecipeFromUser( recipe ) )
		{
			menuEditRecipe.setVisible( true );
			menuDeleteRecipe.setVisible( true );
		}
		else
		{
			menuEditRecipe.setVisible( false );
			menuDeleteRecipe.setVisible( false );
		}
	}

	/**
	 * Sets the comments item title to the localized label followed by the count, e.g. a count of 3
	 * gives "<label> (3)". onResume calls it again so the count is read fresh each time the screen
	 * returns.
	 */
	private void updateCommentCount()
	{
		if( this.menu == null || this.recipe == null ) return;

		MenuItem menuItemComments = this.menu.findItem( R.id.menuComments );
		String tempString = UIUtils.getLocal( R.string.comments )
				+ " (" + this.recipe.getCommentCount() + ")";
		menuItemComments.setTitle( tempString );
	}

	@Override
	public void onCreateOptionsMenuEnd()
	{
		// The title is the recipe summary; nothing is set when the recipe failed to load.
		if( this.recipe != null ) setActivityTitle( this.recipe.getSummary() );
	}

	@Override
	public void onDestroy()
	{
		// Clears the keep-screen-on window flag only if this screen set it. It also removes the
		// image dialog before the activity goes away.
		if( keepScreenOn ) getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		ImageDialog.killDialog();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		// Each known menu id runs its command and reports the event as handled; any other id is
		// passed to the base class.
		boolean handled = false;

		switch( item.getItemId() )
		{
			case R.id.menuComments:
			{
				onCommandOpenComments();
				handled = true;
				break;
			}
			case R.id.menuShare:
			{
				onCommandShare();
				handled = true;
				break;
			}
			case R.id.menuPrint:
			{
				onCommandPrint();
				handled = true;
				break;
			}
			case R.id.openHomepage:
			{
				onCommandOpenHomepage();
				handled = true;
				break;
			}
			case R.id.menuKeepScreenOn:
			{
				onCommandKeepScreenOn();
				handled = true;
				break;
			}
			case R.id.menuFontSize:
			{
				onCommandFontSize();
				handled = true;
				break;
			}
			case R.id.menuCookingTips:
			{
				onCommandOpenCookingTips();
				handled = true;
				break;
			}
			case R.id.menuAddToShoppingList:
			{
				onCommandAddToShoppingList();
				handled = true;
				break;
			}
			case R.id.menuEditRecipe:
			{
				onCommandRecipeEdit();
				handled = true;
				break;
			}
			case R.id.menuDeleteRecipe:
			{
				onCommandRecipeDelete();
				handled = true;
				break;
			}
			default:
				handled = super.onOptionsItemSelected( item );
				break;
		}

		return handled;
	}

	private void onCommandPrint()
	{
		// The print URL is built only when the user confirms the dialog. It uses the recipe key,
		// the portion count currently shown and the dialog's choices for images and comments, so a
		// recipe scaled to 2 portions prints for 2.
		PrintDialog dialog = new PrintDialog( UIUtils.getCurrentBaseActivity() )
		{
			@Override
			public void onSelected()
			{
				PrintHelper printHelper = new PrintHelper();
				String url = PrintHelper.getRecipePrintURL( recipe.getPk(),
						portionsCalculated, this.isPrintImages(),
						this.isPrintComments() );
				printHelper.doWebViewPrint( url );
			}
		};
		dialog.show();
	}

	private void onCommandRecipeEdit()
	{
		// Opens the recipe editor through its intent action; the recipe's key travels as the
		// recipeID query parameter of the data URI.
		Intent intent = new Intent( "de.syrevel.android.cooking4life.createrecipe.activity" );

		Uri data = Uri.parse( "cooking4life.createrecipe://1?recipeID=" + this.recipe.getPk() );

		intent.setData( data );
		startActivity( intent );
	}

	private void onCommandRecipeDelete()
	{
		// Asks for confirmation first. The delete request is sent only on "yes", and the screen
		// closes in downloadFinished after the server answers.
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( UIUtils.getLocal( R.string.deleteRecipe ) );
		builder.setMessage( UIUtils.getLocal( R.string.deleteRecipeQuestion ) );
		builder.setPositiveButton( UIUtils.getLocal( R.string.yes ), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// User credentials are appended, since deleting applies only to the logged-in
				// user's own recipe, which is the only case where updateEditButton shows this
				// item.
				String url = "http://www.recipe-portal.example/rest_3.0.php?menu=deleteRecipe&id=" + recipe.getPk()
						+ NetworkHelper.addUserIdPassword();

				SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
						url, MESSAGE.DELETE_RECIPE );
				setterDownloaderThread.run();
				dialog.dismiss();
			}
		} );
		builder.setNegativeButton( UIUtils.getLocal( R.string.no ), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		} );
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume()
	{
		// Runs on every return to the screen. The gallery is rebuilt so newly uploaded or
		// downloaded images appear, and the comment count is refreshed.
		super.onResume();

		setupGallery();

		updateCommentCount();

		// Reopens the image dialog when one was open before, e.g. a stored index of 2 reopens it
		// on the third image.
		if( RecipeActivity.showDialogImageSelected != -1 ) showImage( RecipeActivity.showDialogImageSelected );
	}

	private void onCommandKeepScreenOn()
	{
		// Toggles the window flag and swaps the menu icon so the icon shows the current state;
		// keepScreenOn tracks it so onDestroy can clear the flag.
		if( !keepScreenOn )
		{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			keepScreenOn = true;
			menu.findItem( R.id.menuKeepScreenOn )
					.setIcon( R.drawable.ic_menu_keep_screen_on_checked );
		}
		else
		{
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			keepScreenOn = false;
			menu.findItem( R.id.menuKeepScreenOn )
					.setIcon( R.drawable.ic_menu_keep_screen_on );
		}
	}

	private void onCommandOpenCookingTips()
	{
		ArrayList<CookingTip> cookingTipList = recipe.getCookingTipList();
		// Tip summaries are added in list order, so the dialog's click index "which" maps straight
		// back to the same position in getCookingTipList.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,
				R.layout.listview_simple_list );
		for( CookingTip cookingTip : cookingTipList )
			adapter.add( cookingTip.getSummary() );

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder( UIUtils.getCurrentBaseActivity() );
		builder.setTitle( R.string.matchingTips );

		builder.setAdapter( adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				ArrayList<CookingTip> cookingTipList = recipe.getCookingTipList();
				CookingTip cookingTip = cookingTipList.get( which );

				// Fetches the chosen tip by its key; the list view id and the true flag are passed
				// on to the downloader as they stand.
				CookingTipDownloaderThread cookingTipDownloaderThread = new CookingTipDownloaderThread(
						"http://www.recipe-portal.example/rest_3.0.php?menu=getCookingTips",
						R.id.listViewResultsCookingTips, true, cookingTip.getPk(), null );
				cookingTipDownloaderThread.run();
			}
		} );

		builder.create();
		builder.show();
	}

	/**
	 * Switches every text view on the screen between textSizeDefault and 1.5 times it. Sizes are
	 * given in pixels because getTextSize returns pixels; a default of 42 px becomes 63 px.
	 */
	private void onCommandFontSize()
	{
		if( !fontBig )
		{
			this.textViewDescription.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewDescriptionLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewIngredientsLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );

			this.textViewGalleryLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );

			this.textViewAuthorLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCaloriesLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCooktimeLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewPreparationTimeLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewDifficultyLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewPortionsLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewInfo.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCategoriesLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewLoginForRating.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );

			this.textViewAuthor.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCalories.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCooktime.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewPreparationTime.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewPortions.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewDifficulty.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewCategories.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewYourRatingLabel2.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewEdited.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );
			this.textViewPortionCount.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					(float) (this.textSizeDefault * 1.5) );

			// Ingredient rows are created at runtime, so they are reached by walking the table.
			// Each row holds only TextViews, as fillActivityWithData builds them.
			int childCount = tableLayoutIngredients.getChildCount();
			for( int i = 0; i < childCount; i++ )
			{
				TableRow childAt = (TableRow) tableLayoutIngredients.getChildAt( i );
				int childCount2 = childAt.getChildCount();
				for( int j = 0; j < childCount2; j++ )
				{
					TextView textView = (TextView) childAt.getChildAt( j );
					textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
							(float) (this.textSizeDefault * 1.5) );
				}
			}

			// The flag and the menu icon are updated together; the icon then offers the opposite
			// action (minus while big).
			fontBig = true;
			menu.findItem( R.id.menuFontSize )
					.setIcon( R.drawable.ic_menu_font_minus );
		}
		else
		{
			this.textViewDescription.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.textSizeDefault );
			this.textViewDescriptionLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewIngredientsLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );

			this.textViewGalleryLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );

			this.textViewAuthorLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCaloriesLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCooktimeLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewPreparationTimeLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewDifficultyLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewPortionsLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewInfo.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCategoriesLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewLoginForRating.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );

			this.textViewAuthor.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCalories.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCooktime.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewPreparationTime.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewPortions.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewDifficulty.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewCategories.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewYourRatingLabel2.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewEdited.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );
			this.textViewPortionCount.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					this.textSizeDefault );

			// Restoring walks the ingredient table the same way and sets each cell back to
			// textSizeDefault.
			int childCount = tableLayoutIngredients.getChildCount();
			for( int i = 0; i < childCount; i++ )
			{
				TableRow childAt = (TableRow) tableLayoutIngredients.getChildAt( i );
				int childCount2 = childAt.getChildCount();
				for( int j = 0; j < childCount2; j++ )
				{
					TextView textView = (TextView) childAt.getChildAt( j );
					textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.textSizeDefault );
				}
			}

			fontBig = false;
			menu.findItem( R.id.menuFontSize )
					.setIcon( R.drawable.ic_menu_font_plus );
		}
	}

	@Override
	protected void initUI()
	{
		// Looks up the views and attaches listeners first, then loads the recipe. The visibility
		// logic below runs only when loading succeeded; otherwise the activity is already
		// finishing.
		setContentView( R.layout.recipe );

		textViewCooked = (TextView) findViewById( R.id.textViewCooked );
		textViewFavorites = (TextView) findViewById( R.id.textViewFavorites );
		textViewSummary = (TextView) findViewById( R.id.textViewSummary );
		imageViewFavorite = (ImageView) findViewById( R.id.imageViewFavorite );
		imageViewFavorite.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The request type is chosen from the local favorite state. FavoriteManager itself
				// changes only in downloadFinished, after the server confirms.
				FavoriteManager favoriteManager = FavoriteManager.getInstance();

				String url = "http://www.recipe-portal.example/rest_3.0.php"
						+ "?menu=setFavorite"
						+ "&recipeID="
						+ recipe.getPk()
						+ NetworkHelper.addUserIdPassword();

				if( favoriteManager.hasRecipe( recipe.getPk() ) )
				{
					url += "&actionType=unfavorite";
					SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
							url, MESSAGE.FAVORITE_UNSET );
					setterDownloaderThread.run();
				}
				else
				{
					url += "&actionType=favorite";
					SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
							url, MESSAGE.FAVORITE_SET );
					setterDownloaderThread.run();
				}

			}
		} );
		imageViewUserImage = (ImageView) findViewById( R.id.imageViewUserImage );
		imageViewUserImage.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onCommandShowUserProfile();
			}
		} );
		textViewAuthor = (TextView) findViewById( R.id.textViewAuthor );
		textViewAuthor.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onCommandShowUserProfile();
			}
		} );
		textViewDescriptionLabel = (TextView) findViewById( R.id.textViewDescriptionLabel );
		textViewIngredientsLabel = (TextView) findViewById( R.id.textViewIngredientsLabel );

		tableLayoutIngredients = (TableLayout) findViewById( R.id.tableLayoutIngredients );
		textViewDescription = (TextView) findViewById( R.id.textViewDescription );
		textViewCalories = (TextView) findViewById( R.id.textViewCalories );
		textViewCaloriesLabel = (TextView) findViewById( R.id.textViewCaloriesLabel );
		textViewCooktime = (TextView) findViewById( R.id.textViewCooktime );
		textViewPreparationTime = (TextView) findViewById( R.id.textViewPreparationTime );
		textViewAuthorLabel = (TextView) findViewById( R.id.textViewAuthorLabel );
		textViewCooktimeLabel = (TextView) findViewById( R.id.textViewCooktimeLabel );
		textViewPreparationTimeLabel = (TextView) findViewById( R.id.textViewPreparationTimeLabel );
		textViewDifficulty = (TextView) findViewById( R.id.textViewDifficulty );
		textViewDifficultyLabel = (TextView) findViewById( R.id.textViewDifficultyLabel );
		textViewPortions = (TextView) findViewById( R.id.textViewPortions );
		textViewPortionsLabel = (TextView) findViewById( R.id.textViewPortionsLabel );
		textViewYourRatingLabel2 = (TextView) findViewById( R.id.textViewYourRatingLabel2 );
		textViewEdited = (TextView) findViewById( R.id.textViewEdited );
		textViewPortionCount = (TextView) findViewById( R.id.textViewPortionCount );
		buttonCalculatePortions = (ImageButton) findViewById( R.id.imageButtonCalculatePortions );
		buttonCalculatePortions.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// The dialog gets the current and the original portion count. Its result is
				// applied by recalculatPortions, which also updates portionsCalculated.
				PortionPickerDialog dialog = new PortionPickerDialog( UIUtils.getCurrentBaseActivity(),
						portionsCalculated, getPortionsOrginal() )
				{
					@Override
					public void onSelected()
					{
						int portions = this.getResult();

						recalculatPortions( portions );
					}
				};
				dialog.show();
			}
		} );
		textViewInfo = (TextView) findViewById( R.id.textViewInfoLabel );
		linearLayoutInfo = (LinearLayout) findViewById( R.id.linearLayoutInfo );
		ratingBarCommunity = (RatingBar) findViewById( R.id.ratingBarCommunity );
		// The community bar allows half stars because it shows an average; the user's bars below
		// use whole stars, so the (int) cast of their rating loses nothing.
		ratingBarCommunity.setNumStars( 5 );
		ratingBarCommunity.setStepSize( 0.5f );
		textViewLoginForRating = (TextView) findViewById( R.id.textViewLoginForRating );

		ratingBarUserAfterCooked = (RatingBar) findViewById( R.id.ratingBarUserAfterCooked );
		ratingBarUserAfterCooked.setNumStars( 5 );
		ratingBarUserAfterCooked.setStepSize( 1.0f );
		ratingBarUserAfterCooked
				.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener()
				{
					@Override
					public void onRatingChanged( RatingBar ratingBar, float rating,
							boolean fromUser )
					{
						// Calls to setRating from code, such as mirroring the other bar or
						// restoring it after a failure, report fromUser as false. This guard keeps
						// them from sending a second rating request.
						if( !fromUser ) return;
						String url = "http://www.recipe-portal.example/rest_3.0.php"
								+ "?menu=setRating&recipeID="
								+ recipe.getPk()
								+ NetworkHelper
										.addUserIdPassword();

						url += "&value=" + (int) rating;
						SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
								url, MESSAGE.RATING );
						setterDownloaderThread.run();

						// Keeps the after-cooked bar showing the same value as the bar just
						// changed.
						ratingBarUser.setRating( rating );
					}
				} );
		linearLayoutLastCooked = (LinearLayout) findViewById( R.id.linearLayoutLastCooked );
		textViewLastCooked = (TextView) findViewById( R.id.textViewLastCooked );
		ratingBarUser = (RatingBar) findViewById( R.id.ratingBarUser );
		ratingBarUser.setNumStars( 5 );
		ratingBarUser.setStepSize( 1.0f );
		ratingBarUser.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser )
			{
				if( !fromUser ) return;
				String url = "http://www.recipe-portal.example/rest_3.0.php"
						+ "?menu=setRating&recipeID=" + recipe.getPk()
						+ NetworkHelper.addUserIdPassword();

				url += "&value=" + (int) rating;
				SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
						url, MESSAGE.RATING );
				setterDownloaderThread.run();

				// Mirror of the listener above: the regular bar's rating is copied into the
				// after-cooked bar.
				ratingBarUserAfterCooked.setRating( rating );
			}
		} );
		textViewCategoriesLabel = (TextView) findViewById( R.id.textViewCategoriesLabel );
		textViewCategories = (TextView) findViewById( R.id.textViewCategories );
		imageViewRecipe = (ImageView) findViewById( R.id.imageViewRecipe );
		imageViewRecipe.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Tapping the main image opens the image dialog at the first image; nothing
				// happens when the recipe has no images.
				if( recipe.getImages().size() > 0 ) showImage( 0 );
			}
		} );
		ratingAfterCooked = (LinearLayout) findViewById( R.id.ratingAfterCooked );
		gallery = (Gallery) findViewById( R.id.gallery );
		gallery.setOnItemClickListener( new OnItemClickListenerImplementation() );
		textViewGalleryLabel = (TextView) findViewById( R.id.textViewGalleryLabel );

		buttonCooked = (Button) findViewById( R.id.buttonCooked );
		buttonCooked.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Reports the recipe as cooked. The cooked count, the last-cooked text and the
				// rating prompt change in downloadFinished once the server answers.
				String url = "http://www.recipe-portal.example/rest_3.0.php"
						+ "?menu=setRecipeCooked&recipeID="
						+ recipe.getPk()
						+ NetworkHelper.addUserIdPassword();

				SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
						url, MESSAGE.COOKED );
				setterDownloaderThread.run();
			}
		} );

		if( fillActivityWithData() )
		{
			UserManager um = UserManager.getInstance();
			// The gallery label is hidden only when the user is logged out and there are no
			// images. A logged-in user always has the upload entry at gallery position 0.
			if( !um.isLoggedIn()
					&& this.recipe.getImages().size() == 0 )
				this.textViewGalleryLabel.setVisibility( View.GONE );
			else
				this.textViewGalleryLabel.setVisibility( View.VISIBLE );

			// Counts the visible info rows; when none remain the whole info block and its label
			// are hidden. With only author and calories set the count is 2 and the block stays.
			int infoVisible = 0;

			if( this.recipe.getCategoriesAsString().length() == 0 )
			{
				this.textViewCategories.setVisibility( View.GONE );
				this.textViewCategoriesLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewCategories.setVisibility( View.VISIBLE );
				this.textViewCategoriesLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			if( this.recipe.getAuthor().length() == 0 )
			{
				this.textViewAuthor.setVisibility( View.GONE );
				this.textViewAuthorLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewAuthor.setVisibility( View.VISIBLE );
				this.textViewAuthorLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			if( this.recipe.getCalories().length() == 0 )
			{
				this.textViewCalories.setVisibility( View.GONE );
				this.textViewCaloriesLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewCalories.setVisibility( View.VISIBLE );
				this.textViewCaloriesLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			if( this.recipe.getCooktime().length() == 0 )
			{
				this.textViewCooktime.setVisibility( View.GONE );
				this.textViewCooktimeLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewCooktime.setVisibility( View.VISIBLE );
				this.textViewCooktimeLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			if( this.recipe.getPreparationTime().length() == 0 )
			{
				this.textViewPreparationTime.setVisibility( View.GONE );
				this.textViewPreparationTimeLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewPreparationTime.setVisibility( View.VISIBLE );
				this.textViewPreparationTimeLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			if( this.recipe.getDifficulty().length() == 0 )
			{
				this.textViewDifficulty.setVisibility( View.GONE );
				this.textViewDifficultyLabel.setVisibility( View.GONE );
			}
			else
			{
				this.textViewDifficulty.setVisibility( View.VISIBLE );
				this.textViewDifficultyLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			// Recipes in the cookbook with this fixed key hide the portions row, and it does not
			// count toward infoVisible.
			if( this.recipe.getCookbook().equals( "5441391054a7438e5af1746.39685788" ) )
			{
				this.textViewPortions.setVisibility( View.GONE );
				this.textViewPortionsLabel.setVisibility( View.GONE );
			}
			else if( this.recipe.getPortions().length() == 0 )
			{
				this.textViewPortions.setText( UIUtils.getLocal( R.string.no_info ) );
				this.textViewPortions.setVisibility( View.VISIBLE );
				this.textViewPortionsLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}
			else
			{
				this.textViewPortions.setVisibility( View.VISIBLE );
				this.textViewPortionsLabel.setVisibility( View.VISIBLE );
				infoVisible++;
			}

			if( !this.recipe.isEdited() )
				this.textViewEdited.setVisibility( View.GONE );
			else
			{
				this.textViewEdited.setVisibility( View.VISIBLE );
				infoVisible++;
			}

			if( infoVisible == 0 )
			{
				this.textViewInfo.setVisibility( View.GONE );
				this.linearLayoutInfo.setVisibility( View.GONE );
			}
			else
			{
				this.textViewInfo.setVisibility( View.VISIBLE );
				this.linearLayoutInfo.setVisibility( View.VISIBLE );
			}

			// Taken after the views are filled and before any font toggle, so the toggle always
			// scales from the layout's own size.
			this.textSizeDefault = this.textViewDescription.getTextSize();

			// Starts the portion display at the recipe's own count, e.g. "6" gives " 6
			// <portions>".
			setPortionsCalc( getPortionsOrginal() );
		}
	}

	private void onCommandShowUserProfile()
	{
		// The author's key is placed in the URI host, where the profile screen is addressed.
		String uri = "cooking4life.userprofile://";
		uri += this.recipe.getAuthorPk();

		Intent intent = new Intent( "de.syrevel.android.cooking4life.userprofile.activity" );
		intent.setData( Uri.parse( uri ) );
		startActivity( intent );
	}

	/**
	 * Rescales the amounts in the ingredient table. The ingredients are formatted again from the
	 * recipe on every call, so each rescale starts from the original amounts rather than the last
	 * scaled text: going 4 → 2 → 8 computes 8 from the original 4.
	 */
	private void recalculatPortions( int portionsCalculated )
	{
		int childCount = tableLayoutIngredients.getChildCount();

		ArrayList<Ingredient> ingredientList = FormatHelper.formatIngredients( this.recipe.getIngredients() );

		for( int i = 0; i < childCount; i++ )
		{
			TableRow tableRow = (TableRow) tableLayoutIngredients.getChildAt( i );
			// Row i matches entry i because fillActivityWithData built the rows from the same
			// formatIngredients output in the same order. The two trailing spaces copy the text
			// written there.
			String key = ingredientList.get( i ).getKey() + "  ";

			int portionsOrginal = getPortionsOrginal();
			String newKey = FormatHelper.calculatePortions( key, portionsCalculated, portionsOrginal );

			// Only column 0, the amount, is rewritten; the ingredient name in column 1 is left as
			// is.
			TextView key_textView = (TextView) tableRow.getChildAt( 0 );
			key_textView.setText( newKey );
		}

		// The parameter shadows the field, so the field and the portion label change only here,
		// through setPortionsCalc.
		setPortionsCalc( portionsCalculated );
	}

	/**
	 * Gives the recipe's own portion count. A value that parses as an integer wins, e.g. "6" gives
	 * 6. Any parse failure, such as an empty value or "4-6", keeps the cookbook default: 4 for the
	 * main cookbook, 1 otherwise.
	 */
	private int getPortionsOrginal()
	{
		int ret = 1;

		// default portion count depends on the cookbook when the recipe gives no number
		if( this.recipe.getCookbook().equals( Constants.PK.COOKBOOK.cookBook ) )
			ret = 4;
		else
			ret = 1;

		try
		{
			ret = Integer.parseInt( this.recipe.getPortions() );
		}
		catch( Exception e )
		{
		}

		return ret;
	}

	/**
	 * Updates the portion label and portionsCalculated together so the shown count and the stored
	 * count cannot differ.
	 */
	private void setPortionsCalc( int portions )
	{
		textViewPortionCount.setText( " " + portions + " " + UIUtils.getLocal( R.string.portions ) );
		portionsCalculated = portions;
	}

	private boolean fillActivityWithData()
	{
		// The launching URI's host is read as an integer index into RecipeStore, and its fragment
		// as an optional anchor.
		Intent intent = getIntent();
		Uri data = intent.getData();

		String host = data.getHost();
		String anchor = data.getFragment();

		RecipeStore recipeStore = RecipeStore.getInstance();
		try
		{
			// A host that is not a number throws here and is ignored; recipe then stays null and
			// the check below ends the activity.
			int counter = Integer.parseInt( host );
			recipe = recipeStore.get( counter );
		}
		catch( Exception nfe )
		{
		}

		if( this.recipe == null )
		{
			super.finish();
			return false;
		}

		UserManager userManager = UserManager.getInstance();
		// Favorite, cooked and personal rating need a login and are shown only then. When logged
		// out, the login hint keeps the visibility set in the layout.
		if( userManager.isLoggedIn() )
		{
			this.imageViewFavorite.setVisibility( View.VISIBLE );
			this.buttonCooked.setVisibility( View.VISIBLE );
			this.ratingBarUser.setVisibility( View.VISIBLE );
			this.textViewLoginForRating.setVisibility( View.GONE );
		}
		else
		{
			this.imageViewFavorite.setVisibility( View.GONE );
			this.buttonCooked.setVisibility( View.GONE );
			this.ratingBarUser.setVisibility( View.GONE );
		}

		setupUserImage();

		this.updateFavoriteCount();
		this.updateCookedCount();

		// The cooked button's text depends on the cookbook: "cooked" for the main cookbook,
		// "mixed" for all others.
		if( this.recipe.getCookbook().equals( Constants.PK.COOKBOOK.cookBook ) )
			buttonCooked.setText( UIUtils.getLocal( R.string.cookedIt ) );
		else
			buttonCooked.setText( UIUtils.getLocal( R.string.mixedIt ) );

		this.textViewSummary.setText( this.recipe.getSummary() );
		this.textViewAuthor.setText( this.recipe.getAuthor() );

		// Each ingredient becomes one table row of two cells: a bold, right-aligned amount with
		// two trailing spaces, then the name. The font toggle, portion scaling and shopping list
		// all rely on this layout.
		ArrayList<Ingredient> ingredientList = FormatHelper.formatIngredients( this.recipe.getIngredients() );

		for( Ingredient ingredient : ingredientList )
		{
			TableRow tr = new TableRow( this );
			tr.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT ) );

			TextView t1 = new TextView( this );
			t1.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT ) );
			// Cells start at 16 sp; the font toggle later sets them in pixels from
			// textSizeDefault.
			t1.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
			t1.setTypeface( null, Typeface.BOLD );
			t1.setSingleLine( false );
			t1.setGravity( Gravity.RIGHT );
			t1.setText( ingredient.getKey() + "  " );
			tr.addView( t1 );

			TextView t2 = new TextView( this );
			t2.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT ) );
			t2.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
			t2.setSingleLine( false );
			t2.setText( ingredient.getValue() );
			tr.addView( t2 );

			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT );
			tableLayoutIngredients.addView( tr, layoutParams );
		}

		tableLayoutIngredients.requestLayout();

		this.textViewDescription.setText( this.recipe.getDescription() );
		this.textViewCalories.setText( this.recipe.getCalories() );
		this.textViewCooktime.setText( this.recipe.getCooktime() );
		this.textViewPreparationTime.setText( this.recipe.getPreparationTime() );
		this.textViewDifficulty.setText( this.recipe.getDifficulty() );
		this.textViewPortions.setText( this.recipe.getPortions() );
		this.ratingBarCommunity.setRating( this.recipe.getRating() );

		this.textViewCategories.setText( this.recipe.getCategoriesAsString() );

		RatingManager ratingManager = RatingManager.getInstance();
		// The personal bar starts from the rating stored in RatingManager. Setting it here reports
		// fromUser as false, so no request is sent.
		this.ratingBarUser.setRating( ratingManager.getRating( this.recipe.getPk() ) );

		FavoriteManager favoriteManager = FavoriteManager.getInstance();
		if( favoriteManager.hasRecipe( this.recipe.getPk() ) )
			this.imageViewFavorite.setImageResource( R.drawable.favorite_on );
		else
			this.imageViewFavorite.setImageResource( R.drawable.favorite_off );

		LastCookedManager lastCookedManager = LastCookedManager.getInstance();
		// The last-cooked row is shown only when LastCookedManager holds non-empty text for this
		// recipe.
		if( lastCookedManager.getLastCooked( this.recipe.getPk() ).length() > 0 )
		{
			this.linearLayoutLastCooked.setVisibility( View.VISIBLE );
			this.textViewLastCooked.setText( lastCookedManager.getLastCooked( this.recipe.getPk() ) );
		}

		// A "lastComment" fragment opens the comments screen right away and passes the anchor on,
		// so that screen can jump to the newest comment.
		if( anchor != null && anchor.equals( "lastComment" ) )
		{
			this.onCommandOpenComments( "lastComment" );
		}

		// Reports the view to the server without user credentials; the third constructor argument
		// is false here, unlike the other requests.
		String url = "http://www.recipe-portal.example/rest_3.0.php?menu=recipeViewed&recipeID=" + this.recipe.getPk();

		SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(
				url, MESSAGE.RECIPE_VIEWED, false );
		setterDownloaderThread.run();

		return true;
	}

	/**
	 * Shows the author's medium image from the cache if present; otherwise a placeholder is shown
	 * while the download pool fetches the image into the same view.
	 */
	private void setupUserImage()
	{
		if( this.recipe == null )
		{
			return;
		}

		Image userImage = this.recipe.getAuthorImage();
		Bitmap bitmap = userImage.getMediumBitmap();
		if( bitmap == null )
		{
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
			imageDownloaderPool.startImageDownloader( userImage, Image.ImageSize.MEDIUM, this.imageViewUserImage );
		}

		if( bitmap != null )
			this.imageViewUserImage.setImageBitmap( bitmap );
		else
			this.imageViewUserImage.setImageResource( R.drawable.user_medium );
	}

	private void setupGallery()
	{
		setupGallery( false );
	}

	/**
	 * Shows the first image large above the gallery and rebuilds the gallery adapter from the
	 * current image list. When restoreScrolling is true, it tries to go back to the previous
	 * gallery position.
	 */
	private void setupGallery( boolean restoreScrolling )
	{
		if( this.recipe == null ) return;

		Bitmap bitmap = null;
		ArrayList<Image> images = this.recipe.getImages();
		if( images.size() > 0 )
		{
			Image image = images.get( 0 );
			bitmap = image.getBigBitmap();
			// Without a cached bitmap the download pool fills imageViewRecipe later; the view is
			// still made visible so the result has somewhere to appear.
			if( bitmap == null )
			{
				ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
				imageDownloaderPool.startImageDownloader( image, Image.ImageSize.BIG, this.imageViewRecipe );
			}
			this.imageViewRecipe.setVisibility( View.VISIBLE );
		}
		else
			this.imageViewRecipe.setVisibility( View.GONE );

		if( bitmap != null ) this.imageViewRecipe.setImageBitmap( bitmap );

		if( this.gallery != null )
		{
			// Read before setAdapter, because the new adapter resets the selection.
			int oldPosition = this.gallery.getSelectedItemPosition();

			this.gallery.setAdapter( new ImageAdapterRecipe( this.recipe ) );

			UserManager um = UserManager.getInstance();
			// For logged-in users, position 1 is the first real image, since position 0 is the
			// upload entry in the click handler below.
			if( um.isLoggedIn()
					&& this.recipe.getImages().size() >= 1 )
			{
				this.gallery.setSelection( 1 );
			}

			if( restoreScrolling )
			{
				// Failures from the old position are caught and the selection falls back to the
				// last item. A failure there too is ignored and the default selection stays.
				try
				{
					this.gallery.setSelection( oldPosition );
				}
				catch( Exception e )
				{
					try
					{
						this.gallery.setSelection( this.gallery.getAdapter().getCount() - 1 );
					}
					catch( Exception e1 )
					{
					}
				}
			}
		}
	}

	/**
	 * Shows e.g. " 3x <cooked>" for the main cookbook and " 3x <mixed>" for others, using the
	 * count held on the Recipe object.
	 */
	private void updateCookedCount()
	{
		if( this.recipe.getCookbook().equals( Constants.PK.COOKBOOK.cookBook ) )
			this.textViewCooked.setText( " " + this.recipe.getCookedCount() + "x "
					+ UIUtils.getLocal( R.string.cookedCountCooked ) );
		else
			this.textViewCooked.setText( " " + this.recipe.getCookedCount() + "x "
					+ UIUtils.getLocal( R.string.cookedCountMixed ) );
	}

	private void updateFavoriteCount()
	{
		this.textViewFavorites.setText( " " + this.recipe.getFavoriteCount() + "x "
				+ UIUtils.getLocal( R.string.favoritesCount ) );
	}

	private void onCommandAddToShoppingList()
	{
		// Builds the header "<summary> - <portions shown> <portions label>:" followed by a
		// newline.
		StringBuilder message = new StringBuilder( this.recipe.getSummary() );
		message.append( " - " );
		message.append( portionsCalculated );
		message.append( " " );
		message.append( UIUtils.getLocal( R.string.portions ) );
		message.append( ":\n" );

		// Copies the table text as shown on screen, so rescaled amounts are the ones shared. Each
		// row becomes its cells joined by spaces, one row per line.
		int childCount = tableLayoutIngredients.getChildCount();
		for( int i = 0; i < childCount; i++ )
		{
			TableRow childAt = (TableRow) tableLayoutIngredients.getChildAt( i );
			int childCount2 = childAt.getChildCount();
			for( int j = 0; j < childCount2; j++ )
			{
				TextView textView = (TextView) childAt.getChildAt( j );
				message.append( textView.getText() + " " );
			}
			message.append( "\n" );
		}

		// Sends the text through the system share chooser, leaving the choice of target app to the
		// user.
		Intent share = new Intent( Intent.ACTION_SEND );
		share.setType( "text/plain" );
		share.putExtra( Intent.EXTRA_TEXT, message.toString() );

		startActivity( Intent.createChooser( share, UIUtils.getLocal( R.string.add_to_shopping_list ) ) );
	}

	private void onCommandShare()
	{
		StringBuilder message = new StringBuilder( UIUtils.getLocal( R.string.share_message ) );
		// The shared text is a localized message followed by the public web link to this recipe,
		// built from its key.
		String uri = "http://share.recipe-portal.example/index.php?menu=recipeShow&recipeID=" + this.recipe.getPk();

		message.append( "\n" );
		message.append( uri );

		Intent share = new Intent( Intent.ACTION_SEND );
		share.setType( "text/plain" );
		share.putExtra( Intent.EXTRA_TEXT, message.toString() );

		startActivity( Intent.createChooser( share, UIUtils.getLocal( R.string.share ) ) );
	}

	private void onCommandOpenHomepage()
	{
		// Opens the recipe's web page in whatever app handles ACTION_VIEW for the URI.
		String uri = "http://www.recipe-portal.example/index.php?menu=recipeShow&recipeID=" + this.recipe.getPk();
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
		startActivity( intent );
	}

	private void onCommandOpenComments()
	{
		onCommandOpenComments( null );
	}

	private void onCommandOpenComments( String anchor )
	{
		// The comments screen is addressed by the store index (getCounter), not by the recipe key.
		// An anchor, when given, goes in the URI fragment.
		String url = "cooking4life.comments://" + this.recipe.getCounter();

		if( anchor != null ) url += "#" + anchor;

		Intent intent = new Intent( "de.syrevel.android.cooking4life.comments.activity" );
		intent.setData( Uri.parse( url ) );
		startActivity( intent );
	}

	private void onCommandUploadImage()
	{
		Intent intent = new Intent( "de.syrevel.android.cooking4life.uploadimage.activity" );
		// The upload screen also receives the store index in the URI host.
		intent.setData( Uri.parse( "cooking4life.uploadimage://" + this.recipe.getCounter() ) );
		startActivity( intent );
	}

	private void showImage( int selectedPosition )
	{
		// Stored first, so that onResume can reopen the dialog at this image if the activity is
		// recreated while it is open.
		RecipeActivity.showDialogImageSelected = selectedPosition;

		ArrayList<Image> images = this.recipe.getImages();

		ImageDialog imageDialog;
		imageDialog = new ImageDialog( UIUtils.getCurrentContext() );
		imageDialog.setImages( this.recipe, images, selectedPosition );
		// Cancel and dismiss do the same cleanup: enable shake again, clear the stored index,
		// remove the dialog and rebuild the gallery, keeping its scroll position.
		imageDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel( DialogInterface dialog )
			{
				setDisableShake( false );
				RecipeActivity.showDialogImageSelected = -1;
				ImageDialog.killDialog();
				RecipeActivity.this.setupGallery( true );
			}
		} );
		imageDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface dialog )
			{
				setDisableShake( false );
				RecipeActivity.showDialogImageSelected = -1;
				ImageDialog.killDialog();
				RecipeActivity.this.setupGallery( true );
			}
		} );

		// Shake is disabled only while the dialog is open; both listeners above turn it back on.
		setDisableShake( true );
		imageDialog.showDialog();
	}

	@Override
	public void downloadFinished( MESSAGE message, String response )
	{
		FavoriteManager favoriteManager = FavoriteManager.getInstance();
		RatingManager ratingManager = RatingManager.getInstance();
		RecipeStore recipeStore = RecipeStore.getInstance();

		// Each case applies one server-confirmed action to local state and views.
		switch( message )
		{
			case DELETE_RECIPE:
				// Cached lists may still hold the deleted recipe, so all of them are flushed
				// before the screen closes.
				recipeStore.flushAllLists();
				finish();
				break;
			case FAVORITE_SET:
				// The favorite count is changed locally by one instead of being fetched again. The
				// cached favorites list is flushed so it is reloaded with this recipe.
				favoriteManager.addRecipe( this.recipe.getPk() );
				this.imageViewFavorite.setImageResource( R.drawable.favorite_on );
				this.recipe.setFavoriteCount( this.recipe.getFavoriteCount() + 1 );
				updateFavoriteCount();
				UIUtils.createToastMessage( R.string.addToFavorites );
				recipeStore.flushList( "https://www.recipe-service.example/rest_3.0.php?menu=getFavorites"
						+ NetworkHelper.addUserIdPassword() );
				break;
			case FAVORITE_UNSET:
				favoriteManager.removeRecipe( this.recipe.getPk() );
				this.imageViewFavorite.setImageResource( R.drawable.favorite_off );
				this.recipe.setFavoriteCount( this.recipe.getFavoriteCount() - 1 );
				updateFavoriteCount();
				UIUtils.createToastMessage( R.string.removefromFavorites );
				recipeStore.flushList( "https://www.recipe-service.example/rest_3.0.php?menu=getFavorites"
						+ NetworkHelper.addUserIdPassword() );
				break;
			case COOKED:
				// The response text is taken as the last-cooked display text and stored in
				// LastCookedManager. The cooked button is hidden after one confirmation.
				this.recipe.setCookedCount( this.recipe.getCookedCount() + 1 );
				this.updateCookedCount();
				this.buttonCooked.setVisibility( View.GONE );
				this.linearLayoutLastCooked.setVisibility( View.VISIBLE );
				LastCookedManager lastCookedManager = LastCookedManager.getInstance();
				lastCookedManager.setLastCooked( this.recipe.getPk(), response );
				this.textViewLastCooked.setText( response );
				UIUtils.createToastMessage( R.string.recipeCooked );

				// The rating prompt after cooking appears only when the user has no stored rating,
				// which RatingManager reports as 0.
				if( ratingManager.getRating( this.recipe.getPk() ) == 0 ) this.ratingAfterCooked
						.setVisibility( View.VISIBLE );

				// The activity stream list is flushed because it would otherwise miss this cooked
				// event.
				recipeStore.flushList( "http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3" );
				break;
			case RATING:
				// A non-empty response is taken as the new community rating; an empty one leaves
				// the community bar unchanged.
				if( response.length() > 0 )
				{
					int rating = Integer.parseInt( response );
					this.recipe.setRating( rating );
					this.ratingBarCommunity.setRating( this.recipe.getRating() );
				}
				// The value kept is the one on the personal bar, which both rating listeners set
				// to the submitted rating.
				ratingManager.addRecipe( this.recipe.getPk(), (int) this.ratingBarUser
						.getRating() );
				UIUtils.createToastMessage( R.string.recipeRated );

				this.ratingAfterCooked.setVisibility( View.GONE );
				break;
		}
	}

	@Override
	public
			void
			downloadFailed( MESSAGE message, @SuppressWarnings( "hiding" ) String response )
	{
		RatingManager ratingManager = RatingManager.getInstance();

		// Only a failed rating is handled: both bars go back to the stored rating. This setRating
		// call reports fromUser as false, so it sends no new request. Other failures leave the
		// screen unchanged.
		switch( message )
		{
			case RATING:
				this.ratingBarUser.setRating( ratingManager.getRating( this.recipe.getPk() ) );
				this.ratingBarUserAfterCooked.setRating( ratingManager.getRating( this.recipe
						.getPk() ) );
				break;
		}
	}

	/**
	 * Maps gallery taps to actions. For a logged-in user, position 0 opens the upload screen and
	 * later positions shift down by one, so position 3 shows image 2. For a logged-out user,
	 * positions map directly to image indexes.
	 */
	private final class OnItemClickListenerImplementation implements
			AdapterView.OnItemClickListener
	{
		@Override
		public
				void
				onItemClick( AdapterView<?> parent, View view, int position,
						long id )
		{
			UserManager um = UserManager.getInstance();

			if( um.isLoggedIn() && position == 0 )
				onCommandUploadImage();
			else
			{
				if( um.isLoggedIn() ) position--;
				showImage( position );
			}
		}
	}
}
