/*
 * Runs a recipe search against a REST endpoint, combining a free-text term with optional filters
 * from checkboxes, spinners and text fields. initUI wires the views, fills the spinners from the
 * helper singletons and may prefill fields from the launching Intent's host. createSearchUri turns
 * the current view state into a query URL, and executeListUpdate passes that URL to a
 * RecipeDownloaderThread that fills the result list, then hides the keyboard and collapses the
 * advanced panel. The category spinner depends on the cookbook spinner: its entries are rebuilt
 * from CategoryStore when the cookbook selection changes, and categoryListPk must stay
 * index-aligned with that spinner.
 */
package de.syrevel.android.cooking4life;

import android.app.Service;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import de.syrevel.android.cooking4life.downloader.category.CategoryDownloaderThread;
import de.syrevel.android.cooking4life.downloader.category.CategoryStore;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeDownloaderThread;
import de.syrevel.android.cooking4life.downloader.recipe.RecipeStore;
import de.syrevel.android.cooking4life.helper.CookBookHelper;
import de.syrevel.android.cooking4life.helper.CooktimeHelper;
import de.syrevel.android.cooking4life.helper.DifficultyHelper;
import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.helper.SortHelper;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Category;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

  /*
   * Variables
   */
  public static final String ACTION = "de.syrevel.android.cooking4life.search.activity";

  private View menuSearchExtented;

  private AdapterView             listViewResultsSearch;

  private ToggleButton            toggleButtonAdvancedSearch;

  private EditText                editTextAuthor;
  private EditText                editTextExclude;
  private Spinner                 spinnerDifficulty;
  private Spinner                 spinnerCooktime;
  private Spinner                 spinnerCookBook;
  private Spinner                 spinnerCategory;
  private Spinner                 spinnerSort;

  /**
   * Parallel lists: the key at index i of categoryListPk belongs to the spinner entry at position
   * i of categoryListName, and index 0 is a placeholder with an empty key.
   */
  private ArrayList<String>       categoryListPk            = new ArrayList<String>();
  private ArrayList<String>       categoryListName          = new ArrayList<String>();

  private CheckBox                checkBoxImageOnly;
  private CheckBox                checkBoxOnwOnly;
  private CheckBox                checkBoxFavoritesOnly;
  private CheckBox                checkBoxCookedOnly;


  @Override
  protected void onCommandRefresh() {
    // reset singletons
    RecipeStore recipeStore = RecipeStore.getInstance();
    // The cache entry is keyed by the exact URL the current view state produces, so the flush hits
    // the same entry that executeListUpdate then reloads.
    recipeStore.flushList( createSearchUri() );

    executeListUpdate();
  }



  protected void executeListUpdate() {

    String searchURL = createSearchUri();
    // An empty string from createSearchUri means no term and no filter were given; nothing is
    // downloaded and the keyboard and panel are left as they are.
    if (searchURL.length() != 0) {
      RecipeDownloaderThread downloaderThread = new RecipeDownloaderThread(searchURL, R.id.listViewResultsSearch, true, R.layout.listview_recipe,
          true);
      downloaderThread.run();
      // hide keyboard
      InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
      // close extended search
      toggleButtonAdvancedSearch.setChecked(false);
      onCommandAdvancedSearchShow();
    }

  }



  /**
   * Starts with the URL-encoded search term and appends an "&Name=value" pair for each active
   * filter. Position 0 of every filter spinner means no filter, so only non-zero selections are
   * mapped through their helper's getPk. Example: term "pasta", image-only checked and difficulty
   * at position 2 give "pasta&RecipeSearchImageOnly=true&RecipeSearchDifficultyID=" followed by
   * getPk(2), and then the sort key and credentials are added. Returns "" when neither the term
   * nor any filter added text.
   */
  private String createSearchUri() {

    // search terms
    String searchTerm = editTextSearch.getText().toString();
    StringBuilder searchURL = new StringBuilder( URLEncoder.encode(searchTerm));

    // extended search
    if (checkBoxImageOnly.isChecked()) {
      searchURL.append("&RecipeSearchImageOnly=true");
    }
    if (checkBoxOnwOnly.isChecked()) {
      searchURL.append("&RecipeSearchOwnOnly=true");
    }
    if (checkBoxFavoritesOnly.isChecked()) {
      searchURL.append("&RecipeSearchFavorites=true");
    }
    if (checkBoxCookedOnly.isChecked()) {
      searchURL.append("&RecipeSearchCooked=true");
    }

    String item;
    // difficulty
    if (spinnerDifficulty.getSelectedItemPosition() != 0) {
      DifficultyHelper dh = DifficultyHelper.getInstance();
      searchURL.append("&RecipeSearchDifficultyID=");
      item = dh.getPk(spinnerDifficulty.getSelectedItemPosition());
      searchURL.append(item);
    }
    // cooktime
    if (spinnerCooktime.getSelectedItemPosition() != 0) {
      CooktimeHelper ch = CooktimeHelper.getInstance();
      searchURL.append("&RecipeSearchCooktime=");
      item = ch.getPk(spinnerCooktime.getSelectedItemPosition());
      searchURL.append(item);
    }
    // cookbook
    if (spinnerCookBook.getSelectedItemPosition() != 0) {
      CookBookHelper cbh = CookBookHelper.getInstance();
      searchURL.append("&RecipeSearchReferenceTypeID=");
      item = cbh.getPk(spinnerCookBook.getSelectedItemPosition());
      searchURL.append(item);
    }
    // category
    if ((spinnerCookBook.getSelectedItemPosition() != 0) && (spinnerCategory.getSelectedItemPosition() != 0)) {
      String categoryID = categoryListPk.get(spinnerCategory.getSelectedItemPosition());
      searchURL.append("&RecipeSearchCategoryID=");
      searchURL.append(categoryID);
    }
    // exclude
    String exclude = editTextExclude.getText().toString();
    // Encoding happens before the length test, so whitespace-only input still counts: a single
    // space encodes to "+" and is sent.
    exclude = URLEncoder.encode(exclude);
    if (exclude.length() > 0) {
      searchURL.append("&RecipeSearchExclude=");
      searchURL.append(exclude);
    }
    // author
    String author = editTextAuthor.getText().toString();
    author = URLEncoder.encode(author);
    if (author.length() > 0) {
      searchURL.append("&RecipeSearchAuthor=");
      searchURL.append(author);
    }

    // Tested before sorting and credentials are appended, because those are always added and would
    // make every query non-empty.
    if (searchURL.length() == 0) {
      return "";
    }

    // Unlike the filter spinners, the sort value is sent for every position, including 0.
    SortHelper sh = SortHelper.getInstance();
    searchURL.append("&RecipeSearchSorting=");
    String sort = sh.getPk(spinnerSort.getSelectedItemPosition());
    searchURL.append(sort);
    searchURL.append( NetworkHelper.addUserIdPassword());

    String query = "http://www.api-server.example/rest_3.0.php?menu=search_2&query=" + searchURL.toString();
    return query;
  }


  @Override
  protected void initUI() {
    setContentView(R.layout.search);

    // listview init
    listViewResultsSearch = (AdapterView) findViewById(R.id.listViewResultsSearch);
    listViewResultsSearch.setOnItemClickListener(new BaseActivity.ListViewOnItemClickListenerRecipeItem());

    // editTextSearch / buttonSearch
    editTextSearch = (EditText) findViewById(R.id.editTextSearch);
    editTextSearch.setOnEditorActionListener(new OnEditorActionListenerImplementation());
    buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);
    buttonSearch.setOnClickListener(new OnClickListenerImplementation());

    toggleButtonAdvancedSearch = (ToggleButton) findViewById(R.id.toggleButtonAdvancedSearch);
    // Keeps the panel's visibility in step with the toggle, including changes made in code such as
    // the Intent handling below.
    toggleButtonAdvancedSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onCommandAdvancedSearchShow();
      }
    });

    menuSearchExtented = findViewById(R.id.menuSearchExtented);
    // Applies the toggle's initial state, since the listener fires only on later changes.
    onCommandAdvancedSearchShow();

    editTextAuthor = (EditText) findViewById(R.id.editTextAuthor);

    editTextExclude = (EditText) findViewById(R.id.editTextExclude);
    spinnerDifficulty = (Spinner) findViewById(R.id.spinnerDifficulty);
    spinnerCooktime = (Spinner) findViewById(R.id.spinnerCooktime);
    spinnerCookBook = (Spinner) findViewById(R.id.spinnerCookBook);
    // Each cookbook change shows or hides the dependent rows and reloads the categories for the
    // new cookbook.
    spinnerCookBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        SearchActivity.this.updateCategorySpinner();
      }


      public void onNothingSelected(AdapterView<?> arg0) {}
    });
    spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
    spinnerSort = (Spinner) findViewById(R.id.spinnerSort);

    // fillCookBook must run before fillCategories, which reads the cookbook spinner's selected
    // position to choose categories.
    fillDifficulty();
    fillCooktime();
    fillCookBook();
    fillCategories();
    fillSort();
    updateCategorySpinner();

    checkBoxImageOnly = (CheckBox) findViewById(R.id.checkBoxImageOnly);
    checkBoxOnwOnly = (CheckBox) findViewById(R.id.checkBoxOnwOnly);
    checkBoxFavoritesOnly = (CheckBox) findViewById(R.id.checkBoxFavoritesOnly);
    checkBoxCookedOnly = (CheckBox) findViewById(R.id.checkBoxCookedOnly);

    // The own, favorites and cooked filters are shown only when UserManager reports a login.
    UserManager userManager = UserManager.getInstance();
    if (userManager.isLoggedIn()) {
      checkBoxOnwOnly.setVisibility(View.VISIBLE);
      checkBoxFavoritesOnly.setVisibility(View.VISIBLE);
      checkBoxCookedOnly.setVisibility(View.VISIBLE);
    }
    else {
      checkBoxOnwOnly.setVisibility(View.GONE);
      checkBoxFavoritesOnly.setVisibility(View.GONE);
      checkBoxCookedOnly.setVisibility(View.GONE);
    }

    // The Intent data's host decides how the screen opens: the literal "xxx" expands the advanced
    // panel, a host starting with "author-" fills the author field, and any other non-empty host
    // becomes the search term. replace removes every occurrence of "author-", not only the prefix;
    // "author-bob" yields "bob".
    Uri uri = getIntent().getData();
    String host = uri.getHost();
    if ((host != null) && (host.length() > 0)) {
      if (host.equals("xxx")) {
        toggleButtonAdvancedSearch.setChecked(true);
      }
      else if (host.startsWith("author-")) {
        host = host.replace("author-", "");
        editTextAuthor.setText(host);
      }
      else {
        editTextSearch.setText(host);
      }
    }


  }


  /**
   * The category row is visible only once a cookbook other than position 0 is chosen. Cookbook
   * position 2 resets cooktime to position 0 and hides its row, so createSearchUri then sends no
   * cooktime.
   */
  private void updateCategorySpinner() {
    if (spinnerCookBook.getSelectedItemPosition() == 0) {
      ((LinearLayout) spinnerCategory.getParent()).setVisibility(View.GONE);
    }
    else {
      ((LinearLayout) spinnerCategory.getParent()).setVisibility(View.VISIBLE);
      fillCategories();
    }
    if (spinnerCookBook.getSelectedItemPosition() == 2) {
      spinnerCooktime.setSelection(0);
      ((LinearLayout) spinnerCooktime.getParent()).setVisibility(View.GONE);
    }
    else {
      ((LinearLayout) spinnerCooktime.getParent()).setVisibility(View.VISIBLE);
    }


  }


  /**
   * Spinner positions map one-to-one to helper indices, which createSearchUri relies on when it
   * calls getPk with the selected position.
   */
  private void fillDifficulty() {
    DifficultyHelper instance = DifficultyHelper.getInstance();
    String[] list = new String[instance.getCount()];
    for (int i = 0; i < instance.getCount(); i++) {
      list[i] = instance.getName(i);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerDifficulty.setAdapter(adapter);
  }


  /**
   * Same position-to-index mapping as the difficulty spinner, read back through
   * CooktimeHelper.getPk.
   */
  private void fillCooktime() {
    CooktimeHelper instance = CooktimeHelper.getInstance();
    String[] list = new String[instance.getCount()];
    for (int i = 0; i < instance.getCount(); i++) {
      list[i] = instance.getName(i);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerCooktime.setAdapter(adapter);
  }


  /**
   * Uses getNameByPosition for labels, while createSearchUri and fillCategories read keys with
   * getPk at the same position.
   */
  private void fillCookBook() {
    CookBookHelper instance = CookBookHelper.getInstance();
    String[] list = new String[instance.getCount()];
    for (int i = 0; i < instance.getCount(); i++) {
      list[i] = instance.getNameByPosition(i);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerCookBook.setAdapter(adapter);
  }


  /**
   * If CategoryStore has no list cached for the URL, a CategoryDownloaderThread is started and the
   * spinner and both key lists keep their previous contents. Otherwise both lists are rebuilt with
   * the placeholder at index 0 followed only by categories whose cookbook key equals the selected
   * cookbook's key. Example: if two of five cached categories match, the spinner has three
   * entries, and position 2 maps to the second match.
   */
  private void fillCategories() {
    CookBookHelper cbh = CookBookHelper.getInstance();
    String cookBookPK = cbh.getPk(spinnerCookBook.getSelectedItemPosition());

    String query = "http://www.api-server.example/rest_3.0.php?menu=getCategories";
    CategoryStore categoryStore = CategoryStore.getInstance();
    ArrayList<Category> list = categoryStore.getList(query);
    if (list == null) {
      CategoryDownloaderThread downloaderThread = new CategoryDownloaderThread(query, R.id.listViewResultsCategories);
      downloaderThread.run();
    }
    else {
      categoryListPk = new ArrayList<String>();
      categoryListName = new ArrayList<String>();
      categoryListPk.add("");
      categoryListName.add( UIUtils.getLocal(R.string.cat0));

      for (Category category : list) {
        if (category.getCookbookPk().equals(cookBookPK)) {
          categoryListPk.add(category.getPk());
          categoryListName.add(category.getName());
        }
      }
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryListName
          .toArray(new String[categoryListName.size()]));
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerCategory.setAdapter(adapter);

    }
  }


  /**
   * The sort helper's index for the selected position is always sent, as described in
   * createSearchUri.
   */
  private void fillSort() {
    SortHelper instance = SortHelper.getInstance();
    String[] list = new String[instance.getCount()];
    for (int i = 0; i < instance.getCount(); i++) {
      list[i] = instance.getName(i);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerSort.setAdapter(adapter);
  }


  private void onCommandAdvancedSearchShow() {
    if (toggleButtonAdvancedSearch.isChecked()) {
      menuSearchExtented.setVisibility(View.VISIBLE);
    }
    else {
      menuSearchExtented.setVisibility(View.GONE);
    }
  }


  @Override
  public void onCreateOptionsMenuEnd() {
    setActivityTitle(R.string.search);
  }


  @Override
  protected boolean onCommandSearch() {
    return true;
  }


  @Override
  protected void filterListExt(String filter) {
    // The filter text is ignored; the search is rerun from the current field contents instead.
    executeListUpdate();
  }



  @Override
  public void onCreateOptionsMenuExt(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.search_menu, menu);
  }



  @Override
  protected void onResume() {
    super.onResume();
    RecipeStore recipeStore = RecipeStore.getInstance();
    // Each resume reruns the search from the current fields, so results are reloaded whenever the
    // query is non-empty.
    executeListUpdate();
  }
  
}
