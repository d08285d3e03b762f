/*
 * Registration screen that collects an email address, a name and acceptance of the terms, then
 * sends them as query parameters of a register request run by CreateUserDownloaderThread. The
 * terms can be read first in a dialog that loads them into a WebView.
 */
package de.syrevel.android.cooking4life;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import de.syrevel.android.cooking4life.downloader.createuser.CreateUserDownloaderThread;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

public class CreateUserActivity extends BaseActivity
{
	public final static String	ACTION = "de.syrevel.android.cooking4life.createuser.activity";
	
	private View				buttonCreateAccount;
	private Button				buttonShowAGB;
	private CheckBox			checkBoxAGB;
	private EditText			editTextEmail;
	private EditText			editTextName;
	
	@Override
	protected void initUI()
	{
		// UI aufbauen
		setContentView(R.layout.profile_create_user);
		
		buttonCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);
		buttonCreateAccount.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onCommandCreateAccount();
			}
		});

		buttonShowAGB = (Button) findViewById(R.id.buttonShowAGB);
		buttonShowAGB.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onCommandShowAGB();
			}
		});

		checkBoxAGB = (CheckBox) findViewById(R.id.checkBoxAGB);
		
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextName = (EditText) findViewById(R.id.editTextName);
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu)
	{
		getMenuInflater().inflate(R.menu.no_menu, menu);
	}

	@Override
	public void onCreateOptionsMenuEnd()
	{
		setActivityTitle(R.string.loginCreateAccount);		
	}
	
	private void onCommandShowAGB()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.showAGB);  
		  
		// The terms page is loaded from the server into a WebView used as the dialog's content.
		WebView wv = new WebView(this);  
		wv.loadUrl("http://www.recipes-portal.example/indexBlank.php?menu=terms");  

		alert.setView(wv);  
		// The listener does nothing; the dialog closes because it is dismissed on button click.
		alert.setNegativeButton(UIUtils.getLocal(R.string.close), new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id)
			{  
			}  
		});  
		alert.show();  
	}

	private void onCommandCreateAccount()
	{
		// Keyboard ausblenden
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);

		String email = editTextEmail.getText().toString();
		String name = editTextName.getText().toString();
		
		// CheckBox auslesen
		String agb = "false";
		if (checkBoxAGB.isChecked())
		{
			agb = "true";
		}

		// Values are HTML-escaped and then URL-encoded, e.g. "Ann & Bo" becomes
		// "Ann+%26amp%3B+Bo".
		name = StringEscapeUtils.escapeHtml(name);
		email = StringEscapeUtils.escapeHtml(email);

		String url = "http://www.recipes-portal.example/rest_3.0.php?menu=register&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + "&agb=" + agb;
		CreateUserDownloaderThread createUserDownloaderThread = new CreateUserDownloaderThread(url);
		// The request goes out with every field in the URL and no separate body.
		createUserDownloaderThread.run();
	}
}
