package com.ixdelin.mobile.module.feed.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdelin.mobile.module.feed.fragments.FeedNewFragment;
import com.ixdelin.mobile.module.feed.fragments.FeedVideoDetailFragment;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.List;

/**
 * One video detail page per post; the pages open their comments in the feed fragment that holds
 * them. Pages are told when they become visible, which starts their video.
 */
public class PostPagerAdapter extends FragmentStatePagerAdapter {

    private final List<PostDetail> posts;
    private final FeedNewFragment feedFragment;

    public PostPagerAdapter(FragmentManager manager, List<PostDetail> posts, FeedNewFragment feedFragment) {
        super(manager);
        this.posts = posts;
        this.feedFragment = feedFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return FeedVideoDetailFragment.newInstance(posts.get(position), feedFragment);
    }

    @Override
    public int getCount() {
        return posts.size();
    }
}
