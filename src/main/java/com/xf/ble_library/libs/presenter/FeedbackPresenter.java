/*
 * Feedback presenter attached to a FeedbackContract.View through BasePresenter, taking suggestion
 * fields as a string map.
 */
package com.xf.ble_library.libs.presenter;

import com.xf.ble_library.libs.base.mvp.BasePresenter;
import com.xf.ble_library.libs.contract.FeedbackContract;

import java.util.Map;

public class FeedbackPresenter extends BasePresenter<FeedbackContract.View> implements FeedbackContract.Presenter {


    @Override
    public void addSuggestion(Map<String, String> map) {
    }
}
