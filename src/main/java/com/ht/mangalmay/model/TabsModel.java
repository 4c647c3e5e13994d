/*
 * Pairs a fragment with its tab title; both fields are final and set only by the constructor, so a
 * page and its label never change after creation.
 */
package com.ht.mangalmay.model;

import androidx.fragment.app.Fragment;

// a page of MainActivity's view pager
public class TabsModel {

    private final Fragment fragment;
    private final String title;

    public TabsModel(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
