/*
 * Holds a release timestamp and an ordered list of Category entries, as a mutable bean with
 * getters and setters.
 */
package com.elrivik.whatsapp.update;

import java.util.LinkedList;

public class UpdateInfo {
    private long dateReleased;
    private LinkedList<Category> categories;

    /**
     * Leaves categories null until setCategories is called.
     */
    public UpdateInfo() {
    }

    public UpdateInfo(final long dateReleased, final LinkedList<Category> categories) {
        this.dateReleased = dateReleased;
        this.categories = categories;
    }

    /**
     * Starts with an empty, modifiable category list that callers can add to through
     * getCategories.
     */
    public UpdateInfo(final long dateReleased) {
        this.dateReleased = dateReleased;
        this.categories = new LinkedList<>();
    }

    public long getDateReleased() {
        return dateReleased;
    }

    public void setDateReleased(final long dateReleased) {
        this.dateReleased = dateReleased;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this object.
     */
    public LinkedList<Category> getCategories() {
        return categories;
    }

    public void setCategories(LinkedList<Category> categories) {
        this.categories = categories;
    }

}
