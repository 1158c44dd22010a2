/*
 * Holds the current child categories in a static, screen-shared JSON array.
 */
package com.example.phramacomm.ctu.Models;

import org.json.JSONArray;

public class ChildCategoryModel {
    public static JSONArray CHILD_CATEGORIES;

    public ChildCategoryModel() {
    }
}
