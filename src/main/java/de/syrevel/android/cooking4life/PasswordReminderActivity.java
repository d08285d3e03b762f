package de.syrevel.android.cooking4life;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.passwordreminder.PasswordReminderDownloaderThread;

import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Activity to inform the user about forgotton password.
 * 
 */
public class PasswordReminderActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.passwordreminder.activity";

	/** Button to start telling password to user. */
	private Button buttonSend;

	/** Edit-field for the email-address of the user. */
	private EditText editTextEmail;

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.profile_password_reminder);

		// register listener and event handler for button
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(new View.OnClickListener() {

			/**
			 * Handler for button-click.
			 */
			public void onClick(View v) {
				onCommandSend();
			}
		});

		editTextEmail = (EditText) findViewById(R.id.editTextEmail);

		editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if ((null == event || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEND) {
					onCommandSend();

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
		setActivityTitle(R.string.passwordReminder);
	}

	/**
	 * Execute the inform the user about his password.
	 */
	private void onCommandSend() {
		// hide soft-input-method
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);

		// get the email-address from the user
		String email = editTextEmail.getText().toString();

		// escape html characters
		email = StringEscapeUtils.escapeHtml(email);

		// start password-reminder-thread with given email-address
		String url = "http://www.recipe-service.example/rest_3.0.php?menu=passwordReminder" + "&email=" + URLEncoder.encode(email);
		PasswordReminderDownloaderThread passwordReminderDownloaderThread = new PasswordReminderDownloaderThread(url);
		passwordReminderDownloaderThread.run();
	}
}
