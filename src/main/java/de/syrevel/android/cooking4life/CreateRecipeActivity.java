/*
 * Guides the user through creating or editing a recipe over three pages, reached through separate
 * startActivity calls on ACTION. The URI host ("1", "2" or "3") picks the page, and an optional
 * recipeID query parameter switches to edit mode. Page 1 builds the request body from the base
 * fields and records the chosen cookbook key. Page 2 lists that cookbook's categories and appends
 * the checked ones. Page 3 adds an optional image before saving. State that the pages share is
 * kept in static fields, and downloadFinished reacts to the server's reply.
 */
package de.syrevel.android.cooking4life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import de.syrevel.android.cooking4life.dialog.RecipeCreatedDialog;
import de.syrevel.android.cooking4life.downloader.category.CategoryDownloaderThread;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.downloader.setter.SetterDownloaderThread;
import de.syrevel.android.cooking4life.helper.CookBookHelper;
import de.syrevel.android.cooking4life.helper.DifficultyHelper;
import de.syrevel.android.cooking4life.helper.ImageHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;
import de.syrevel.android.cooking4life.vo.Recipe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

public class CreateRecipeActivity extends BaseActivity implements SetterDownloadFeedback
{
	public final static String	ACTION = "de.syrevel.android.cooking4life.createrecipe.activity";
	
	private Button				buttonChangeNext1;
	private Button				buttonChangeNext2;
	private Button				buttonUpdate;
	private Button				buttonChangeSave;
	private Button				buttonDeleteImage;
	
	private EditText			editTextName;
	
	private LinearLayout		linearLayoutCooktime;
	private LinearLayout		linearLayoutPreparationTime;
	private LinearLayout		linearLayoutCalories;
	private LinearLayout		linearLayoutPortions;
	
	private EditText			editTextCooktime;
	private EditText			editTextPreparationTime;
	private EditText			editTextCalories;
	private EditText			editTextPortions;
	private EditText			editTextIngredients;
	private EditText			editTextDescription;
	
	private Spinner				spinnerDifficulty;
	private Spinner				spinnerCookBook;
	private ImageView			imageViewSelectedImage;
	
	private ListView			listViewResultsCategories;
	
	/**
	 * Rebuilt on each page-2 submit from the checked list rows; entries come from categoryList in
	 * row order.
	 */
	private ArrayList<Category>	selectedCategories;
	
	/**
	 * Categories of the current cookbook in the same order as the rows of
	 * listViewResultsCategories, so a checked row position indexes straight into this list.
	 */
	private ArrayList<Category>	categoryList;
	
	/**
	 * Static so the picked image survives moving between page instances; it is set in
	 * onActivityResult, shown again by initPage3 and cleared by recycleImage.
	 */
	private static Bitmap		bitmapFile		= null;
	/**
	 * Cookbook key chosen on page 1; page 2 filters categories by it and the created-recipe dialog
	 * receives it.
	 */
	private static String		cookbookPk;
	/**
	 * Request body shared across pages; page 1 creates it and page 2 appends category entries, so
	 * page 1 must run before either submit button.
	 */
	private static StringBuilder	postContent;
	private Recipe				recipe;
	private RecipeCreatedDialog		recipeCreatedDialog;
	
	/**
	 * Erweiterte Funktion für den Back-Button auf dem Smartphone
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Leaving with Back frees the static image so a later recipe does not start with it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			recycleImage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initUI()
	{		
		Uri uri = this.getIntent().getData();
		String action=uri.getHost();
		
		if ((action != null) && (action.length()>0))
		{
			if (action.equals("1"))
			{
				initPage1();
			}
			
			else if (action.equals("2"))
			{
				initPage2();
			}
			
			else if (action.equals("3"))
			{
				initPage3();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenuExt(Menu menu)
	{
		getMenuInflater().inflate(R.menu.no_menu, menu);
	}
	
	@Override
	public void onCreateOptionsMenuEnd()
	{
		setActivityTitle(R.string.newRecipe);
	}

	/**
	 * Beim Wiederaufrufen sicherstellen, dass der RecipeCreatedDialog sich nicht mehr offen hält
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// A dialog left open from an earlier save is closed whenever this screen becomes visible
		// again.
		RecipeCreatedDialog.killDialog();
	}

	//
	// Initialisieren
	//

	private void initPage1()
	{
		setContentView(R.layout.create_recipe_1);

		spinnerCookBook = (Spinner)findViewById(R.id.spinnerCookBook);
		spinnerCookBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Every new cookbook choice shows or hides, and may clear, the cookbook-dependent
				// fields.
				cookbookSelected();
			}

			public void onNothingSelected(AdapterView< ? > parent)
			{
			}
		});

		editTextName = (EditText) findViewById(R.id.editTextName);
		
		linearLayoutCooktime = (LinearLayout) findViewById(R.id.linearLayoutCooktime);
		linearLayoutPreparationTime = (LinearLayout) findViewById(R.id.linearLayoutPreparationTime);
		linearLayoutCalories = (LinearLayout) findViewById(R.id.linearLayoutCalories);
		linearLayoutPortions = (LinearLayout) findViewById(R.id.linearLayoutPortions);
		
		spinnerDifficulty = (Spinner)findViewById(R.id.spinnerDifficulty);
		editTextPortions = (EditText) findViewById(R.id.editTextPortions);
		editTextCalories = (EditText) findViewById(R.id.editTextCalories);
		editTextCooktime = (EditText) findViewById(R.id.editTextCooktime);
		editTextPreparationTime = (EditText) findViewById(R.id.editTextPreparationTime);
		editTextIngredients = (EditText) findViewById(R.id.editTextIngredients);
		editTextDescription = (EditText) findViewById(R.id.editTextDescription);
		
		buttonChangeNext1 = (Button) findViewById(R.id.buttonChangeNext1);
		buttonChangeNext1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String testName = editTextName.getText().toString();
				String testIngredients = editTextIngredients.getText().toString();
				String testDescription = editTextDescription.getText().toString();

				// Name, ingredients and description are required; the other fields may be empty.
				if ((testName.length() == 0) || (testIngredients.length() == 0) || (testDescription.length() == 0))
				{
					UIUtils.createToastMessage(R.string.emptyValuesCreateRecipe);

					// Hides the keyboard from every input so the toast is not covered.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(spinnerDifficulty.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextPortions.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextCalories.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextCooktime.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextPreparationTime.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextIngredients.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editTextDescription.getWindowToken(), 0);
				}				
				else
				{
					// Rebuilds postContent from scratch, so going back to page 1 and continuing
					// drops categories appended earlier.
					createPostURL();
					CookBookHelper cbh = CookBookHelper.getInstance();
					// Spinner entries start at helper position 1 (see fillCookBook), so spinner
					// position 0 maps to getPk(1).
					cookbookPk = cbh.getPk(spinnerCookBook.getSelectedItemPosition() + 1);
					
					Intent intent = new Intent(ACTION);
					// The recipeID is passed along so the next page also runs in edit mode.
					if (recipe == null)
					{
						intent.setData(Uri.parse("cooking4life.createrecipe://2"));						
					}
					else
					{
						intent.setData(Uri.parse("cooking4life.createrecipe://2?recipeID=" + recipe.getPk()));
					}
					startActivity(intent);
				}				
			}
		});

		fillDifficulty();
		fillCookBook();
		
		// Loads categories into CategoryStore now, so that page 2 can read them in fillCategories.
		CategoryDownloaderThread categoryDownloader = new CategoryDownloaderThread("http://www.recipes-portal.example/rest_3.0.php?menu=getCategories", R.id.listViewResultsCategories);
		categoryDownloader.run();

		// Wenn es sich um einen Bearbeiten-Aufruf handelt, dann alle Felder entsprechen füllen
		recipe = getRecipe();
		// In edit mode the fields are filled after the spinners have adapters, since fillActivity1
		// selects items through them.
		if (recipe != null)
		{
			// Bearbeiten
			fillActivity1();
		}
	}

	private void initPage2()
	{
		setContentView(R.layout.create_recipe_2);

		listViewResultsCategories = (ListView) findViewById(R.id.listViewResultsCategories);
		buttonChangeNext2 = (Button) findViewById(R.id.buttonChangeNext2);
		// Used only for new recipes: goes on to the image page after the categories are appended.
		buttonChangeNext2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				createPostURLCategory();
				
				Intent intent = new Intent(ACTION);
				if (recipe == null)
				{
					intent.setData(Uri.parse("cooking4life.createrecipe://3"));						
				}
				else
				{
					intent.setData(Uri.parse("cooking4life.createrecipe://3?recipeID=" + recipe.getPk()));
				}
				startActivity(intent);
			}
		});
		
		buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		// Used only in edit mode: saves right away with no image list after appending categories.
		buttonUpdate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				createPostURLCategory();
				createOrUpdateRecipe(null);
			}
		});

		// If categories cannot be read, the page reports a network error and closes instead of
		// showing an empty list.
		boolean result = fillCategories();
		if (!result)
		{
			UIUtils.createToastMessage(R.string.networkErrorPleaseTryAgain);
			finish();
		}
		else
		{
			// Wenn es sich um einen Bearbeiten-Aufruf handelt, dann alle Felder entsprechen füllen			
			recipe = getRecipe();
			// Edit mode swaps the Next button for the Update button, so an edited recipe skips the
			// image page.
			if (recipe != null)
			{
				// Bearbeiten
				fillActivity2();
				buttonChangeNext2.setVisibility(View.GONE);
				buttonUpdate.setVisibility(View.VISIBLE);
			}
			else
			{
				// Neu
				buttonChangeNext2.setVisibility(View.VISIBLE);
				buttonUpdate.setVisibility(View.GONE);
			}
		}
	}

	private void initPage3()
	{
		setContentView(R.layout.create_recipe_3);

		buttonDeleteImage = (Button) findViewById(R.id.buttonDeleteImage);
		// Removes the picked image and restores the placeholder icon.
		buttonDeleteImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				recycleImage();
				imageViewSelectedImage.setImageResource(R.drawable.ic_menu_gallery_add);
				buttonDeleteImage.setVisibility(View.GONE);
			}
		});

		buttonChangeSave = (Button) findViewById(R.id.buttonChangeSave);
		buttonChangeSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The list holds zero or one bitmap, depending on whether an image is currently
				// picked.
				ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				
				if (bitmapFile != null)
				{
					list.add(bitmapFile);
				}
				
				createOrUpdateRecipe(list);				
			}
		});

		imageViewSelectedImage = (ImageView) findViewById(R.id.imageViewSelectedImage);
		imageViewSelectedImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The picked image comes back through onActivityResult.
				ImageHelper.selectImageDialog();
			}
		});
		
		// Restores an image picked on an earlier visit, since bitmapFile is static.
		if (bitmapFile != null)
		{
			imageViewSelectedImage.setImageBitmap(bitmapFile);
			buttonDeleteImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wenn es sich um einen Bearbeiten-Aufruf handelt, dann alle Felder entsprechen füllen
	 * Seite 1
	 */
	private void fillActivity1()
	{
		editTextCooktime.setText(recipe.getCooktimeOriginal());
		editTextPreparationTime.setText(recipe.getPreparationTimeOriginal());
		editTextCalories.setText(recipe.getCalories());
		editTextPortions.setText(recipe.getPortions());
		editTextName.setText(recipe.getSummary());
		editTextIngredients.setText(recipe.getIngredients());
		editTextDescription.setText(recipe.getDescription());
		
		// Selects the difficulty and cookbook by their display names through the adapters filled
		// in initPage1.
		spinnerDifficulty.setSelection(UIUtils.getIndexFromElement(spinnerDifficulty.getAdapter(), recipe.getDifficulty()));
		
		CookBookHelper instance = CookBookHelper.getInstance();
		String cookbook = instance.getNameByPk(recipe.getCookbook());
		spinnerCookBook.setSelection(UIUtils.getIndexFromElement(spinnerCookBook.getAdapter(), cookbook));

		// Kochbuchabhängig Sichtbarkeit der einzelnen Felder anpassen
		cookbookSelected();
	}

	/**
	 * Wenn es sich um einen Bearbeiten-Aufruf handelt, dann alle Felder entsprechen füllen
	 * Seite 2
	 */
	private void fillActivity2()
	{
		// Checks the row of each category name stored on the recipe; the rows must already exist
		// (fillCategories runs first).
		ArrayList<String> categories = recipe.getCategories();
		for (Iterator< String > iterator = categories.iterator(); iterator.hasNext();)
		{
			String categoryName = iterator.next();
			int position = UIUtils.getIndexFromElement(listViewResultsCategories.getAdapter(), categoryName);
			listViewResultsCategories.setItemChecked(position, true);
		}
	}

	private Recipe getRecipe()
	{
		Uri uriData = this.getIntent().getData();
		// Returns null in create mode (no or empty recipeID) and otherwise whatever RecipeStore
		// holds for that ID.
		String recipeID = uriData.getQueryParameter("recipeID");
		
		Recipe result = null;
		if ((recipeID != null) && (recipeID.length() != 0))
		{
			RecipeStore instance = RecipeStore.getInstance();
			result = instance.getByID(recipeID);
		}		
		return result;
	}

	/**
	 * Kochbuchabhängig Sichtbarkeit der einzelnen Felder anpassen
	 */
	private void cookbookSelected()
	{
		// ArrayAdapter item IDs equal positions, so only the first cookbook keeps time, calories
		// and portions visible; any other choice hides them and empties their text so no values
		// are sent.
		if (spinnerCookBook.getSelectedItemId() != 0)
		{
			linearLayoutCooktime.setVisibility(View.GONE);
			linearLayoutPreparationTime.setVisibility(View.GONE);
			linearLayoutCalories.setVisibility(View.GONE);
			linearLayoutPortions.setVisibility(View.GONE);
			
			editTextPortions.setText("");
			editTextCalories.setText("");
			editTextCooktime.setText("");
			editTextPreparationTime.setText("");			
		}
		else
		{
			linearLayoutCooktime.setVisibility(View.VISIBLE);
			linearLayoutPreparationTime.setVisibility(View.VISIBLE);
			linearLayoutCalories.setVisibility(View.VISIBLE);
			linearLayoutPortions.setVisibility(View.VISIBLE);
		}
	}
	
	private void createOrUpdateRecipe(ArrayList<Bitmap> arrayList)
	{
		String serverURL="http://www.recipes-portal.example/rest_3.0.php?menu=createRecipe";
		// User ID and password are added to the URL, while the recipe data travels separately as
		// postContent.
		serverURL += NetworkHelper.addUserIdPassword();
		 
		// Tagged CREATE_RECIPE, the case that downloadFinished handles; arrayList is null when
		// saving from page 2.
		SetterDownloaderThread setterDownloaderThread = new SetterDownloaderThread(serverURL, postContent.toString(), arrayList , MESSAGE.CREATE_RECIPE);
		setterDownloaderThread.run();
	}
	
	//
	// ImageHandling
	//

	/**
	 * Bild wurde ausgewählt
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks are ignored and keep the current image.
		if (resultCode == RESULT_OK)
		{
			// The old bitmap is freed before being replaced; if the new selection yields null, the
			// placeholder is shown instead.
			recycleImage();
			bitmapFile = ImageHelper.imageSelected(requestCode, resultCode, data);
			if (bitmapFile != null)
			{
				imageViewSelectedImage.setImageBitmap(bitmapFile);
				buttonDeleteImage.setVisibility(View.VISIBLE);
			}
			else
			{
				imageViewSelectedImage.setImageResource(R.drawable.ic_menu_gallery_add);
				buttonDeleteImage.setVisibility(View.GONE);				
			}
			
			// Drops a cached list from RecipeStore so it is loaded again on next use.
			RecipeStore.getInstance().flushList("http://www.recipe-app.example/rest_3.0.php?menu=getActivityStream_3");
		}		
	}

	/**
	 * Speicher freigeben für das Rezeptbild
	 */
	private void recycleImage()
	{
		if (bitmapFile != null)
		{
			// Recycling releases the bitmap's pixel memory, and nulling the field keeps any later
			// page from showing a recycled bitmap.
			bitmapFile.recycle();
			bitmapFile = null;
			System.gc();
		}
	}

	//
	// Abfüllen der Listen und Daten für das Speichern erzeugen
	//

	/**
	 * Liste der Basisdaten befüllen
	 */
	private void createPostURL()
	{
		DifficultyHelper dh = DifficultyHelper.getInstance();
		CookBookHelper cbh = CookBookHelper.getInstance();
		
		// Each value is HTML-escaped and then URL-encoded, e.g. "A & B" becomes "A &amp; B" and
		// then "A+%26amp%3B+B".
		String name = StringEscapeUtils.escapeHtml(editTextName.getText().toString());
		String ingredients = StringEscapeUtils.escapeHtml(editTextIngredients.getText().toString());
		String description = StringEscapeUtils.escapeHtml(editTextDescription.getText().toString());
		String portions = StringEscapeUtils.escapeHtml(editTextPortions.getText().toString());
		String calories = StringEscapeUtils.escapeHtml(editTextCalories.getText().toString());
		String cooktime = StringEscapeUtils.escapeHtml(editTextCooktime.getText().toString());
		String preparationTime = StringEscapeUtils.escapeHtml(editTextPreparationTime.getText().toString());
		
		postContent = new StringBuilder();
		
		// Every entry starts with "&", so the body can follow an existing query; categories are
		// appended later in the same form.
		postContent.append("&RecipeName=" + URLEncoder.encode(name));			 
		postContent.append("&RecipeIngredients=" + URLEncoder.encode(ingredients));			 
		postContent.append("&RecipeDescription=" + URLEncoder.encode(description));			 
		postContent.append("&RecipePortions=" + URLEncoder.encode(portions));			 
		postContent.append("&RecipeCalorieProPortion=" + URLEncoder.encode(calories));			 
		postContent.append("&RecipeCookTime=" + URLEncoder.encode(cooktime));			 
		postContent.append("&RecipePreparationTime=" + URLEncoder.encode(preparationTime));
		// Spinner position plus one gives the helper position, matching how fillDifficulty and
		// fillCookBook skip entry 0.
		postContent.append("&RecipeLevelOfDifficulty=" + URLEncoder.encode(dh.getPk(spinnerDifficulty.getSelectedItemPosition() + 1)));
		postContent.append("&referenceTypeID=" + URLEncoder.encode(cbh.getPk(spinnerCookBook.getSelectedItemPosition() + 1)));
		
		// Only an edit sends recipeID, which lets the server update instead of create.
		if (recipe != null)
		{
			postContent.append("&recipeID=" + recipe.getPk());
		}
	}

	/**
	 * Liste der Kategorien befüllen
	 */
	private void createPostURLCategory()
	{
		// categories chosen on an earlier visit of this page are replaced, not added to
		int categoriesStart = postContent.indexOf("&Categories[]=");
		if (categoriesStart > -1)
		{
			// Truncating at the first category entry works because categories are always appended
			// after all base fields.
			postContent.setLength(categoriesStart);
		}
		selectedCategories = new ArrayList< Category >();
		
		SparseBooleanArray checkedPositions = listViewResultsCategories.getCheckedItemPositions();
		for (int i = 0; i < checkedPositions.size(); i++)
		{
			if (checkedPositions.valueAt(i))
			{
				// Only rows still checked count; the array also keeps rows that were unchecked
				// later, with value false.
				if (checkedPositions.keyAt(i) > -1)
				{
					// The row position indexes categoryList, which fillCategories built in row
					// order.
					Category selected = categoryList.get(checkedPositions.keyAt(i));
					selectedCategories.add(selected);
				}
			}
		}
		
		for (Iterator<Category> iterator = selectedCategories.iterator(); iterator.hasNext();)
		{
			Category category = iterator.next();
			postContent.append("&Categories[]=" + category.getPk());
		}
	}

	/**
	 * Spinner für Kochbuch befüllen
	 */
	private void fillCookBook()
	{
		CookBookHelper instance = CookBookHelper.getInstance();
		
		// Helper position 0 is left out, so a helper with 4 entries gives 3 spinner items for
		// positions 1 to 3.
		String [] names = new String [instance .getCount() - 1];		
		for (int i = 0; i < instance .getCount() - 1; i++)
		{
			names[i] = instance .getNameByPosition(i + 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCookBook.setAdapter(adapter);
	}

	/**
	 * Spinner für die Schwierigkeit befüllen
	 */
	private void fillDifficulty()
	{
		DifficultyHelper instance = DifficultyHelper.getInstance();
		
		// Same layout as the cookbook spinner: spinner position p shows helper entry p+1.
		String [] names = new String [instance .getCount() - 1];		
		for (int i = 0; i < instance .getCount() - 1; i++)
		{
			names[i] = instance .getName(i + 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDifficulty.setAdapter(adapter);
	}

	/**
	 * Kategorienliste für das aktuelle Kochbuch ermitteln
	 */
	private boolean fillCategories()
	{
		try
		{
			CategoryStore cs = CategoryStore.getInstance();
			// Reads the categories loaded into the store by the download started on page 1.
			ArrayList<Category> allCategories = cs.getList("http://www.recipes-portal.example/rest_3.0.php?menu=getCategories");

			categoryList = new ArrayList<Category>();
			ArrayList<String> names = new ArrayList<String>();
			
			for (Category category : allCategories)
			{
				// Keeps only categories of the cookbook chosen on page 1; names and categoryList
				// grow together so their indices match.
				if (category.getCookbookPk().equals(cookbookPk))
				{
					names.add(category.getName());
					categoryList.add(category);
				}
			}
			
		    // The multiple-choice row layout gives each category a checkbox, read back through
		    // getCheckedItemPositions.
		    ArrayAdapter<String>	adapterRecipes = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names.toArray(new String [names.size()]));
		    listViewResultsCategories.setAdapter(adapterRecipes);

		    return true;
		}
		catch (Exception e)
		{
			// Kategorien neu laden und Fehlschlag melden
		}
		
		// On any failure the categories are requested again before failure is reported, so a later
		// visit can find them.
		CategoryDownloaderThread categoryDownloader = new CategoryDownloaderThread("http://www.recipes-portal.example/rest_3.0.php?menu=getCategories", R.id.listViewResultsCategories);
		categoryDownloader.run();
		
		return false;
	}


	//
	// SetterDownload
	//
	
	/**
	 * Erfolgsmeldungen
	 */
	@Override
	public void downloadFinished(MESSAGE message, String result)
	{
		switch (message)
		{
			case CREATE_RECIPE:
				RecipeStore instance = RecipeStore.getInstance();
				// Cached newest-recipe lists are dropped so they include the saved recipe when
				// loaded next.
				instance.flushList("http://www.recipe-app.example/rest_3.0.php?menu=getNewestRecipes");
				instance.flushList("http://www.recipe-service.example/rest_3.0.php?menu=getNewestRecipes");
				
				// The image is freed once sent, so the next recipe starts without it.
				recycleImage();
				if (imageViewSelectedImage != null)
				{
					imageViewSelectedImage.setImageResource(R.drawable.ic_menu_gallery_add);
				}
				// A new recipe shows a dialog with the server result and cookbook key; an edit
				// instead refreshes that recipe's cache and returns to the main screen.
				if (recipe == null)
				{		
					recipeCreatedDialog = new RecipeCreatedDialog(UIUtils.getCurrentContext(), result, cookbookPk);
					recipeCreatedDialog.showDialog();
				}
				else
				{
					UIUtils.createToastMessage(R.string.updateRecipeSuccesfull);
					
					instance.flushList("http://www.recipes-portal.example/rest_3.0.php?menu=getRecipe&recipeID=" + recipe.getPk());
					RecipeDownloaderThread recipeDownloaderThread = new RecipeDownloaderThread("http://www.recipes-portal.example/rest_3.0.php?menu=getRecipe&recipeID=" + recipe.getPk(), 0, true, R.layout.listview_recipe, false);
					recipeDownloaderThread.run();
					
					Intent newIntent = new Intent(UIUtils.getCurrentContext(), MainActivity.class);
					// CLEAR_TOP removes the recipe pages above an existing MainActivity from the
					// back stack.
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					UIUtils.getCurrentContext().startActivity(newIntent);			
				}
				
				break;
				
			default:

				break;
		}		
	}

	/**
	 * Fehlschlagmeldungen
	 */
	@Override
	public void downloadFailed(MESSAGE message, String result)
	{
		switch (message)
		{
			case CREATE_RECIPE:
				// A failed save does nothing here: no message and no state change.
				break;
		}
	}

}
