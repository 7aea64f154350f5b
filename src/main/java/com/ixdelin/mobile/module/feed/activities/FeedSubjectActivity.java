/*
 * Shows the feed list for one subject, identified by the "id" extra. It adds a FeedListFragment
 * for that subject, then fetches subjects to put the matching subject's name in the toolbar. A
 * search button opens search scoped to the same subject. Without an id, the activity shows a
 * message and closes.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.fragments.FeedListFragment;
import com.ixdelin.mobile.module.feed.models.Subject;

public class FeedSubjectActivity extends BaseActivity {

    /**
     * Set during setup and later read by the subject-loading callback to change the title.
     */
    Toolbar toolbar;
    private String subjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_subject);

        initActionBar();
    }


    /**
     * setupToolbarAndSearch must run first, because loadSubjectTitle's callback writes to the
     * toolbar field it assigns.
     */
    private void initActionBar() {
        setupToolbarAndSearch();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            subjectId = bundle.getString("id");
            loadSubjectTitle();
            // The list fragment is added only if the container is empty, so recreation does not
            // stack a second one.
            if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, FeedListFragment.newInstance(subjectId)).commit();
            }
        } else {
            // Without a subject id there is nothing to show, so the user is told and the screen
            // closes.
            ToastUtils2.show("feed subject need id\uff01");
            finish();
        }

    }

    private void loadSubjectTitle(){
        // The subject name is not passed in, so the title is resolved by fetching subjects with
        // arguments 0, 1000 and "-createdAt" and scanning them.
        FeedApi.getInstance().getSubjects(0,1000,"-createdAt",new ApiCallbacks.ApiCallback<MaxResponse<Subject>>() {
            @Override
            public void onSuccess(MaxResponse<Subject> result) {
                onSubjectsLoaded(result);
            }

            public void onSubjectsLoaded(MaxResponse<Subject> response) {
                // An empty or missing result, or a failed request, leaves the toolbar's default
                // title.
                if (response != null && response.getResults() != null && response.getResults().size() > 0){
                    for (Subject subject : response.getResults()){
                        // The title is set for each subject whose object id equals subjectId; a
                        // subject missing from the fetched results leaves the title unchanged.
                        if (subjectId.equals(subject.getObjectId())){
                            toolbar.setTitle(subject.getName());
                        }
                    }
                }

            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    private void setupToolbarAndSearch() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView searchButton = (TextView) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedSubjectActivity.this, SearchActivity.class);
                // Passes the subject id so search can be limited to this subject; it is read when
                // the button is tapped.
                intent.putExtra("feed_subject_id", subjectId);
                startActivity(intent);
            }
        });
        // Tints the search field's left compound drawable with the hint colour and sets it back in
        // place.
        Drawable drawable = searchButton.getCompoundDrawables()[0];
        drawable.setColorFilter(searchButton.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchButton.setCompoundDrawables(drawable, null, null, null);
    }
}
