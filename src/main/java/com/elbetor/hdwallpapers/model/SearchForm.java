/*
 * Holds a single shared set of search parameters that callers fill with setters before a search.
 * The list fields are exposed only as comma-joined strings, ready to send as request values.
 */
package com.elbetor.hdwallpapers.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search form: what the user chose for the next search
 */

public class SearchForm {

    /**
     * Eagerly created single instance. Every caller of getForm reads and changes the same fields,
     * so a value set for one search stays until it is overwritten.
     */
    private static final SearchForm form = new SearchForm();

    /**
     * The defaults apply until set: sort "date", the first page, 20 per page and an empty query.
     */
    private String sort = "date";
    private int page = 1;
    private int pageSize = 20;
    private String q = "";
    private List<String> colors = new ArrayList<String>();
    private List<Integer> favorites = new ArrayList<Integer>();
    private boolean inFavorites;
    private List<Integer> categories = new ArrayList<Integer>();
    private boolean allCategoriesSelected;

    public static SearchForm getForm() {
        return form;
    }

    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }

    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public String getQ() { return q; }
    public void setQ(String q) { this.q = q; }

    /**
     * TextUtils.join puts commas between the items, so ["green", "red"] gives "green,red" and an
     * empty list gives an empty string.
     */
    public String getColorsString() { return TextUtils.join(",", colors); }
    /**
     * The list reference itself is stored, so later changes to the caller's list show up in
     * getColorsString.
     */
    public void setColors(List<String> colors) { this.colors = colors; }

    public String getFavoritesString() { return TextUtils.join(",", favorites); }
    public void setFavorites(List<Integer> favorites) { this.favorites = favorites; }

    public boolean isInFavorites() { return inFavorites; }
    public void setInFavorites(boolean inFavorites) { this.inFavorites = inFavorites; }

    public String getCategoriesString() { return TextUtils.join(",", categories); }
    public void setCategories(List<Integer> categories) { this.categories = categories; }

    public boolean isAllCategoriesSelected() { return allCategoriesSelected; }
    public void setAllCategoriesSelected(boolean allCategoriesSelected) { this.allCategoriesSelected = allCategoriesSelected; }
}
