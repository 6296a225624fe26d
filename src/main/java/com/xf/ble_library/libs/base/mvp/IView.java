/*
 * View callbacks BaseObserver uses for loading state and re-login prompts.
 */
package com.xf.ble_library.libs.base.mvp;

public interface IView {
    void showLoading();
    void hideLoading();
    void showLoginDialog();
}
