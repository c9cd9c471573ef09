package app.listener;

import app.model.Category;

import java.util.ArrayList;

/**
 * Receives the categories of one request, with the server's status entry.
 */
public interface CategoryLoadListener {

    void onStart();

    void onResult(String status, String code, String message, ArrayList<Category> categories);
}
