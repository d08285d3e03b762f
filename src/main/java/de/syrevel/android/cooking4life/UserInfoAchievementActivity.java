/*
 * Shows the achievement list with a checkbox that switches the adapter's filter, plus a text
 * counting the user's achievements against all of them. initUI builds the adapter from the list
 * held by AchievementManager and turns the filter on, and onResume sets the filter again to match
 * the checkbox.
 */
package de.syrevel.android.cooking4life;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import de.syrevel.android.cooking4life.adapter.AchievementAdapter;
import de.syrevel.android.cooking4life.helper.manager.AchievementManager;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Achievement;

import java.util.ArrayList;

public class UserInfoAchievementActivity extends BaseActivity {

	public static final String ACTION = "de.syrevel.android.cooking4life.userinfoachievement.activity";

	private CheckBox checkBoxOnlyMy;
	private AdapterView listViewAchievements;
	private AchievementAdapter achievementAdapter;

	@Override
	protected void initUI() {
		setContentView(R.layout.profile_info_achievement);

		this.checkBoxOnlyMy = (CheckBox) findViewById(R.id.checkBoxOnlyMy);
		// Each click re-reads the checkbox state instead of toggling, so the filter cannot drift
		// from what is shown.
		checkBoxOnlyMy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchUserAchievments();
			}
		});

		listViewAchievements = (AdapterView) findViewById(R.id.listViewAchievements);
		AchievementManager achievementManager = AchievementManager.getInstance();
		ArrayList<Achievement> achievementList = achievementManager.getList();
		this.achievementAdapter = new AchievementAdapter(achievementList);
		listViewAchievements.setAdapter(achievementAdapter);
		// Starts filtered; onResume then aligns this with the checkbox's actual state.
		this.achievementAdapter.setFilter(true);

		TextView achivementsCount = (TextView) findViewById(R.id.achivementsCount);
		// Sample text: a user with 3 of 20 achievements sees "3 von 20" followed by the localized
		// achievements label.
		int uac = UserManager.getInstance().getAchievements().size();
		int ac = achievementList.size();
		achivementsCount.setText(uac + " von " + ac + " " + UIUtils.getLocal(R.string.achievements));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs after initUI, so a checkbox state restored from the layout decides the filter.
		switchUserAchievments();
	}

	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.no_menu, menu);
	}

	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.userInfoTitle);
	}

	private void switchUserAchievments() {
		// The filter flag equals the checkbox state: checked passes true, unchecked passes false.
		if( this.checkBoxOnlyMy.isChecked() ) {
			this.achievementAdapter.setFilter(true);
		}
		else {
			this.achievementAdapter.setFilter(false);
		}
	}
}
