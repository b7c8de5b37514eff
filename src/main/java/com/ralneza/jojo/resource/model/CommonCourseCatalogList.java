/*
 * Holds one deserialized list of CommonCourseCatalog entries under the JSON key courseCatalogList.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CommonCourseCatalogList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CommonCourseCatalog> getCourseCatalogList() {
        return courseCatalogList;
    }

    public void setCourseCatalogList(List<CommonCourseCatalog> courseCatalogList) {
        this.courseCatalogList = courseCatalogList;
    }

    /**
     * Gson leaves this null when the key is absent, so callers see null rather than an empty list.
     */
    @Expose
    private List<CommonCourseCatalog> courseCatalogList;
}
