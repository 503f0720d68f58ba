package com.selrirel.app.mirror;

import java.util.List;

/**
 * A bundled content container (a collection or a chapter) as read from its asset JSON.
 */
public class OcwContainer {
    private String contentId;
    private String title;
    private int sequence;
    private List<OcwContainer> contentList;

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public int getSequence() {
        return sequence;
    }

    public List<OcwContainer> getContentList() {
        return contentList;
    }
}
