/*
 * Holds category states as a list that is empty when the field is absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.CategoriesStateSpec;

import java.util.ArrayList;

public class CategoriesStateResponse {
    private ArrayList<CategoriesStateSpec> categoriesStates = new ArrayList<>();

    public ArrayList<CategoriesStateSpec> getCategoriesStates() {
        return categoriesStates;
    }
}
