/*
 * Info fragment that shows the news headlines of feedId in an endless list. A HeadlinesFragment
 * instance drives the list, and its refresh start and completion are reported to the host activity
 * with the AbstractNewsFragment.class token, so the host's loading state also covers news fetches.
 * Choosing an article opens ArticleActivity with that article and the host's title.
 */
package com.ik.flightherolib.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.ttrss.HeadlinesFragment;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.views.EndlessListView;

public abstract class AbstractNewsFragment<T extends BaseFragmentActivity> extends BaseInfoFragment {
    public int feedId;
    public HeadlinesFragment headlines;

    @Override
    public boolean onBackPressed() {
        return (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0 ?
                false : super.onBackPressed());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EndlessListView listView = (EndlessListView) view.findViewById(R.id.lll);
        // The host may be gone when a refresh callback arrives, so both callbacks check for null
        // before touching the indicator.
        headlines = new HeadlinesFragment() {
            @Override
            public void onRefreshCompleted() {
                super.onRefreshCompleted();
                if (AbstractNewsFragment.this.getInnerActivity() != null)
                    AbstractNewsFragment.this.getInnerActivity().stopLoadIndicator(AbstractNewsFragment.class);
            }

            @Override
            public void onRefreshStarted() {
                super.onRefreshStarted();
                if (AbstractNewsFragment.this.getInnerActivity() != null)
                    AbstractNewsFragment.this.getInnerActivity().startLoadIndicator(AbstractNewsFragment.class);
            }
        };

        boolean animate = SettingsDataHelper.isAnimationEnable();
        headlines.setShouldAnimate(animate);

        // feedId has to be set before the view is created, because it is read only here.
        headlines.initListView(getActivity(), listView, this.feedId, R.layout.headlines_airport_simple, new HeadlinesFragment.ArticleSelected() {
            @Override
            public void onArticleSelected(Article article) {
                Intent intent = new Intent(getInnerActivity(), ArticleActivity.class);
                intent.putExtra(ArticleActivity.ARTICLE, article);
                // Passes the host's title on, so the article screen shows the same heading.
                intent.putExtra(AbstractInfoActivity.EXTRAS_TITLE, getInnerActivity().title);
                startActivity(intent);
            }
        });
    }
}
