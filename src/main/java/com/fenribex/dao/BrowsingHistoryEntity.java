/*
 * Carries one browsing_history row (id, URL, title and visit date) in final fields set only by the
 * constructor. getVisitDate hands back the stored Date object itself.
 */
package com.fenribex.dao;

import java.util.Date;

/** One dated visit of the browsing history. */
public class BrowsingHistoryEntity {
    private final Long id;
    private final String url;
    private final String title;
    private final Date visitDate;

    public BrowsingHistoryEntity(Long id, String url, String title, Date visitDate) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.visitDate = visitDate;
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Date getVisitDate() {
        return visitDate;
    }
}
