/*
 * Holds shared constants: the application ID, a messaging topic name and groups of path prefixes.
 */
package com.selrirel.app.model.base;

public interface AppValues {
    /**
     * Used as both the content ID the table of contents loads and a Firebase topic name.
     */
    String APPLICATION_ID = "col12067";
    String MESSAGE_TOPIC = "physics";
    String[] COLLECTION_PATH_PREFIX = {"/physics3/textbook/", "/course/collection/"};
    String[] STANDARD_PATH_PREFIX = {"/course/collection/", "/essay/question/", "/online/course/"
            ,"/mcq/question/", "/course/section/", "/key/terms/"};
    String[] APP_PATH_PREFIX = {"/physics3/textbook/", "/physics3/flashcards/", "/physics3/course/"
            , "/physics3/mcq/", "/physics3/test/", "/physics3/definition/"};
}
