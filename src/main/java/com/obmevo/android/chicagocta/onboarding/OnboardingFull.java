/*
 * Shows a four-slide introduction through the AppIntro library. The slides cover welcome,
 * favorites, trip planning and nearby stops, all on the accent background colour. Skip and Done
 * each run the library's handling first and then close the activity, returning to whatever started
 * it.
 */
package com.obmevo.android.chicagocta.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.obmevo.android.chicagocta.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class OnboardingFull extends AppIntro {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slides appear in the order they are added, and the Welcome slide comes first.
		addSlide(AppIntroFragment.newInstance("Welcome", "Get realtime arrival info on your Metro bus and rail", R.drawable.ic_launcher, getResources().getColor(R.color.accent)));
		addSlide(AppIntroFragment.newInstance("Favorites", "Save your favorite stops and stations for easy reference.", R.drawable.ic_favorite_black_36dp, getResources().getColor(R.color.accent)));
		addSlide(AppIntroFragment.newInstance("Where To?", "Use the Trip Planner to find the best route option.", R.drawable.polyline, getResources().getColor(R.color.accent)));
		addSlide(AppIntroFragment.newInstance("Near Me", "Find the closest stops based on your current location.", R.drawable.marker, getResources().getColor(R.color.accent)));
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);
		// Called after super so the library's own skip handling completes before the activity
		// closes.
		finish();
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		finish();
	}
}
