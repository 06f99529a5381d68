/*
 * Wraps the ListFragment's own view in a SwipeRefreshLayout built in onCreateView and returns the
 * wrapper as the fragment's view. The three public setters pass their arguments on to that layout.
 * mSwipeRefreshLayout is assigned only in onCreateView, so calling a setter before the view exists
 * throws NullPointerException.
 */
package com.obmevo.android.chicagocta.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.ListViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListFragment whose view sits in a SwipeRefreshLayout, so pulling the list down refreshes it.
 */
public class SwipeRefreshListFragment extends ListFragment {

    /**
     * Replaced on each onCreateView, so after the view is recreated the setters act on the newest
     * layout only.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard ListFragment view, with its list, becomes the only child of the refresh
        // layout.
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout's child is the ListFragment's frame, which never scrolls; ask the list.
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                ListView listView = getListView();
                // A list that is not VISIBLE counts as unable to scroll, so pulling down starts a
                // refresh; otherwise -1 asks whether the list can still scroll toward its top, and
                // only a list already at its top lets the pull refresh.
                return listView.getVisibility() == View.VISIBLE && ListViewCompat.canScrollList(listView, -1);
            }
        });
        // The wrapper becomes the fragment's root view, and the list stays inside it for
        // getListView.
        return mSwipeRefreshLayout;
    }

    /**
     * Colours of the progress animation, as colour resource ids.
     */
    public void setColorScheme(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }
}
