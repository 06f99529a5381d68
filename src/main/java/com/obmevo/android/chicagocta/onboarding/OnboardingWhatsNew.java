/*
 * Shows a single trip-planner slide through AppIntro, with title and text taken from string
 * resources. Skip and Done both close the activity after the library's handling.
 */
package com.obmevo.android.chicagocta.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.obmevo.android.chicagocta.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class OnboardingWhatsNew extends AppIntro {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSlide(AppIntroFragment.newInstance(getString(R.string.onboarding_title_trip_planner),
				getString(R.string.onboarding_trip_planner_desc_1),
				R.drawable.onboarding_trip_planner_1,
				getResources().getColor(R.color.accent)));

		// With exactly one slide, size() > 1 is false, so the skip button is hidden. Adding a
		// second slide above this line turns it back on.
		showSkipButton(getSlides().size() > 1);
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);
		finish();
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		finish();
	}
}
