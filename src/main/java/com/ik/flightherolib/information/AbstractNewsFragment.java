/*
 * Base for news tabs. Once its view exists, it binds a HeadlinesFragment to the endless list for
 * feedId and opens ArticleActivity with the chosen article and the activity subtitle. The list's
 * refresh start and end add and remove a loading token on the hosting activity. feedId must be set
 * before the view is created.
 */
package com.ik.flightherolib.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.ArticleActivity;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.ttrss.HeadlinesFragment;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.views.EndlessListView;

public abstract class AbstractNewsFragment<T extends BaseFragmentActivity> extends BaseInformationFragment {

	public int feedId;
	public HeadlinesFragment headlinesFragment;

	@Override
	public boolean onBackPressed() {
		// Returns false whenever the fragment manager holds back-stack entries, and defers to the
		// base handler only when the stack is empty.
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			return false;
		}
		return super.onBackPressed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		EndlessListView listView = (EndlessListView) view.findViewById(R.id.lll);
		headlinesFragment = new HeadlinesFragment() {
			@Override
			public void onRefreshCompleted() {
				super.onRefreshCompleted();

				if (getInnerActivity() != null) {
					getInnerActivity().stopLoadIndicator(AbstractNewsFragment.class);
				}
			}

			@Override
			public void onRefreshStarted() {
				super.onRefreshStarted();
				if (getInnerActivity() != null) {
					// Removing before adding keeps at most one token from this list. A refresh
					// that restarts before completing would otherwise stack duplicates and keep
					// the spinner on.
					getInnerActivity().stopLoadIndicator(AbstractNewsFragment.class);
					getInnerActivity().startLoadIndicator(AbstractNewsFragment.class);
				}
			}
		};

		boolean shouldAnimate = SettingsDataHelper.isAnimationEnable();
		headlinesFragment.setShouldAnimate(shouldAnimate);

		headlinesFragment.initListView(getActivity(), listView, feedId, R.layout.headlines_airport_simple,
				new HeadlinesFragment.ArticleSelected() {
					public void onArticleSelected(Article article) {
						Intent intent = new Intent(getInnerActivity(), ArticleActivity.class);
						intent.putExtra(ArticleActivity.ARTICLE, article);
						intent.putExtra(AbstactInformationActivity.EXTRAS_TITLE, getInnerActivity().subTitle);

						startActivity(intent);
					}
				});
	}
}
