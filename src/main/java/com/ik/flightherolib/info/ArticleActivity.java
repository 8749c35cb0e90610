/*
 * Activity that shows one news article in an ArticleFragment. Its title comes from the "title"
 * extra, the same key as AbstractInfoActivity.EXTRAS_TITLE, and its subtitle is always the news
 * string. The toolbar's navigation button goes through onBackPressed.
 */
package com.ik.flightherolib.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.L;
import com.ik.ttrss.ArticleFragment;
import com.ik.ttrss.types.Article;

public class ArticleActivity extends BaseFragmentActivity {

    public static String ARTICLE = "article";
    public static String ARTICLE_FRAGMENT_TAG = "ARTICLE_FRAGMENT_TAG";

    /**
     * A null or empty title hides the title view; the subtitle is set in both cases.
     */
    public final void updateTitle(final String title) {
        if (TextUtils.isEmpty(title)) titleTextView.setVisibility(View.GONE);
        else setTitle(title);
        setSubTitle(getResources().getString(R.string.news));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_airport_place_details);

        Bundle bundle = getIntent().getExtras();
        L.log("bundle", bundle);
        final ArticleFragment fragment = new ArticleFragment();

        if (bundle != null) {
            // "title" is the key that AbstractNewsFragment fills from the host's title.
            updateTitle(bundle.getString("title"));
            Article article = bundle.getParcelable(ARTICLE);
            // Without an article the fragment is still added, just not initialized.
            if (article != null)
                fragment.initialize(article);
        }
        // Replacing by tag runs on every onCreate, including a recreation, so the container holds
        // only one article fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, ARTICLE_FRAGMENT_TAG).commit();

    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
