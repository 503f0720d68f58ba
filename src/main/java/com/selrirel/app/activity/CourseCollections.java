/*
 * Shows one bundled content container: its title becomes the screen title and its children's
 * titles fill a text view, one per line. The content id comes from the intent extra. When the
 * screen is opened by a view link whose path starts with a known collection prefix, the rest of
 * that path replaces the id.
 */
package com.selrirel.app.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.selrirel.android.commons.AbstractDrawerActivity;
import com.selrirel.app.dao.ContentGateWay;
import com.selrirel.app.mirror.OcwContainer;
import com.selrirel.app.model.base.AppValues;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a collection's title and its contents, picked in the drawer or opened by a website link.
 */
@EActivity(R.layout.activity_course_collections)
public class CourseCollections extends AbstractDrawerActivity {

    @Extra("CONTENT_ID_EXTRA")
    String contentId;
    @Bean
    ContentGateWay contentGateWay;
    @ViewById(R.id.collection_contents)
    TextView contentsView;

    @Override
    protected int getDrawerLayout() {
        return R.id.drawer_layout;
    }

    @AfterViews
    void showCollection() {
        String path = extractActionViewData();
        // Every prefix is tried, and a later match overrides an earlier one. In the tests, a link
        // whose path ends in col12067-ch2 opens the container titled Geometric Optics and Image
        // Formation.
        for (String prefix : AppValues.COLLECTION_PATH_PREFIX) {
            if (path != null && path.startsWith(prefix)) {
                contentId = path.substring(prefix.length());
            }
        }
        OcwContainer collection = contentGateWay.findById(OcwContainer.class, contentId);
        // A missing asset gives null. For example, col12067-ch9 shows No content found for
        // col12067-ch9 instead of a title.
        if (collection == null) {
            showError(contentsView, "No content found for " + contentId);
            return;
        }
        setTitle(collection.getTitle());
        List<String> titles = new ArrayList<>();
        for (OcwContainer content : collection.getContentList()) {
            titles.add(content.getTitle());
        }
        contentsView.setText(TextUtils.join("\n", titles));
    }
}
