/*
 * Builds and caches the table of contents as a flat list of TocMenu entries, shared through a
 * static field. getToc returns the cached list when it has entries; otherwise it starts
 * initialize, which loads the root OcwContainer by the application ID and lists the root first,
 * then one entry per child in contentList order.
 */
package com.selrirel.app.dao;

import android.content.res.AssetManager;
import android.util.Log;

import com.selrirel.app.mirror.OcwContainer;
import com.selrirel.app.model.base.AppValues;
import com.selrirel.app.utils.LangUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class TableOfContentsService {
    protected final String TAG = getClass().getSimpleName();
    @Bean
    ContentGateWay contentGateWay;
    static volatile List<TocMenu> toc;

    public List<TocMenu> getToc() {
        // singleton cached data.
        if (LangUtil.sizeOf(toc) > 0) return toc;
        // initialize is a background method, so this returns without waiting and an early call may
        // get the previous value, possibly none.
        initialize();
        return toc;
    }

    @Background
    void initialize() {
        Log.i(TAG, "-> initialize TOC");
        OcwContainer ocw = contentGateWay.findById(OcwContainer.class, AppValues.APPLICATION_ID);
        Log.i(TAG, String.format("-> initialize ocw: %s", ocw));
        if (ocw == null) return;
        // Filled locally and published whole, so readers never see a partial list.
        List<TocMenu> list = new ArrayList<>();
        TocMenu tocMenu = new TocMenu(ocw.getContentId(), ocw.getTitle());
        list.add(tocMenu);
        List<? extends OcwContainer> contentList = ocw.getContentList();
        for (OcwContainer child : contentList) {
            // Skips a child titled like the root, so the root is not listed twice.
            if (LangUtil.equalsIgnoreCase(ocw.getTitle(), child.getTitle())) continue;
            String title;
            // prefix the sequence number unless it is missing or already part of the title
            if (child.getSequence() < 1 || child.getTitle().contains(String.valueOf(child.getSequence())))
                title = child.getTitle();
            else
                title = child.getSequence() + " " + child.getTitle();
            TocMenu childMenu = new TocMenu(child.getContentId(), title);
            list.add(childMenu);
        }
        toc = list;
    }

    public void setAssets(AssetManager assets) {
        contentGateWay.setAssets(assets);
    }

}
