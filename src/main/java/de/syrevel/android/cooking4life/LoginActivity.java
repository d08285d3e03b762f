package de.syrevel.android.cooking4life;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.login.LoginDownloaderThread;

import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Activity to login the user with a existing user-account.
 * 
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.login.activity";

	/** Button to register a new user. */
	private Button buttonRegister;

	/** Button to login a user. */
	private Button buttonLogin;

	/** Button to inform user about forgotton password. */
	private Button buttonPasswordForgotten;

	/** Edit-field for the email-address of the user. */
	private EditText editTextEmail;

	/** Edit-field for the password of the user. */
	private EditText editTextPassword;

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.profile_login);

		// register listener and event handler for button
		buttonRegister = (Button) findViewById(R.id.buttonRegister);
		buttonRegister.setOnClickListener(new View.OnClickListener() {

			/**
			 * Handler for button-click.
			 */
			public void onClick(View v) {
				onCommandRegister();
			}
		});

		// register listener and event handler for button
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {

			/**
			 * Handler for button-click.
			 */
			public void onClick(View v) {
				onCommandLogin();
			}
		});

		// register listener and event handler for button
		buttonPasswordForgotten = (Button) findViewById(R.id.buttonPasswordForgotten);
		buttonPasswordForgotten.setOnClickListener(new View.OnClickListener() {

			/**
			 * Handler for button-click.
			 */
			public void onClick(View v) {
				onCommandPasswordForgotton();
			}
		});

		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if ((null == event || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEND) {
					onCommandLogin();

					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Realize this method to add individual options to the menu.
	 * 
	 * @param menu
	 */
	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.login);
	}

	/**
	 * Command to invoke the activity to create a new user.
	 */
	private void onCommandRegister() {
		Intent intent = new Intent("de.syrevel.android.cooking4life.createuser.activity");
		intent.setData(Uri.parse("cooking4life.createuser://"));
		startActivity(intent);
	}

	/**
	 * Command to invoke PasswordReminderActivity.
	 */
	protected void onCommandPasswordForgotton() {
		Intent intent = new Intent(PasswordReminderActivity.ACTION);
		intent.setData(Uri.parse("cooking4life.passwordreminder://"));
		startActivity(intent);

	}

	/**
	 * Execute the user-login.
	 */
	private void onCommandLogin() {
		// hide soft-input-method
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);

		// get the email-address and password from the user
		String email = editTextEmail.getText().toString();
		String password = editTextPassword.getText().toString();

		// escape html characters
		password = StringEscapeUtils.escapeHtml(password);
		email = StringEscapeUtils.escapeHtml(email);

		// start login-thread with given email-address and password
		String url = "https://www.recipe-service.example/rest_3.0.php?menu=login" + "&email=" + URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
		LoginDownloaderThread loginDownloaderThread = new LoginDownloaderThread(url);
		loginDownloaderThread.run();
	}
}
