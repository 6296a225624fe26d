/*
 * Pairs a presenter that submits a suggestion as key-value form data with a view that is told of
 * success or handed an error message.
 */
package com.xf.ble_library.libs.contract;

import com.xf.ble_library.libs.base.mvp.IView;

import java.util.Map;

public interface FeedbackContract
{
    interface Presenter
    {
        void addSuggestion(Map<String, String> map);
    }

    interface View extends IView
    {
        void getErr(String msg);

        void addSuggestionSuccess();
    }
}
