package com.selrirel.app.dao;

/**
 * One table-of-contents entry of the navigation drawer.
 */
public class TocMenu {
    public final String id;
    public final String title;

    public TocMenu(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
