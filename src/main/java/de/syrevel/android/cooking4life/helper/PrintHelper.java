/*
 * Builds print URLs for a recipe or a cooking tip. It prints a web page by loading it into a
 * WebView that is never shown and passing that view to the Android print framework once loading
 * finishes. mWebView holds the view from loadUrl until onPageFinished, and is cleared after the
 * print job is created.
 */
package de.syrevel.android.cooking4life.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.syrevel.android.cooking4life.BaseActivity;
import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.utils.UIUtils;

public class PrintHelper
{

	private WebView mWebView;
	
	/**
	 * Values are concatenated without URL encoding, so recipeID must already be URL-safe; the
	 * booleans appear as "true" or "false".
	 */
	public static String getRecipePrintURL(String recipeID, int portion, boolean printPictures, boolean printComments)
	{
		String url = "http://www.recipes-app.example/indexBlank.php?menu=recipeShow&recipeID=" + recipeID + "&portion=" + portion  + "&printPictures=" + printPictures + "&printComments=" + printComments;
		return url;
	}
	
	public static String getCookingtipPrintURL(String cookingTipID, boolean printPictures, boolean printComments)
	{
		String url = "http://www.recipes-app.example/indexBlank.php?menu=cookingTipShow&cookingTipID=" + cookingTipID + "&printPictures=" + printPictures + "&printComments=" + printComments;
		return url;
	}
	
	public void doWebViewPrint(String url) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(UIUtils.getCurrentBaseActivity());
        webView.setWebViewClient(new WebViewClient() {

            // Returning false lets the WebView follow redirects itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            // The print adapter is created only after the page has finished loading, so it sees
            // the complete page.
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        webView.loadUrl(url);
        // This field keeps the WebView referenced while loading is in progress.
        mWebView = webView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {

    	// The print API exists only from KitKat on; on older devices nothing is printed and no
    	// message is shown.
    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	{
	        // Get a PrintManager instance
	        BaseActivity currentBaseActivity = UIUtils.getCurrentBaseActivity();
	        PrintManager printManager = (PrintManager) currentBaseActivity.getSystemService(Context.PRINT_SERVICE);
	
	        String jobName = UIUtils.getCurrentBaseActivity().getString(R.string.app_name) + " Document";
	
	        // Get a print adapter instance
	        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
	
	        // Create a print job with name and adapter instance
	        printManager.print(jobName, printAdapter,
	                new PrintAttributes.Builder().build());
    	}
    }
	
}
