/*
 * Base activity for the plug-in's screens. A static list of live instances lets finishAllPresenter
 * close them all at once. Subclasses supply the model, data, view, callback and cleanup hooks.
 */
package com.bramelio.unionpay.plugin.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.bramelio.unionpay.plugin.core.task.dto.TaskMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's screens: a loading dialog, then bindModel, initData and bindView on create
 * (bindView only while initData has not closed the screen).
 */
public abstract class BasePresenter extends Activity {

    /**
     * Screens are added in onCreate and removed in onDestroy. The list is static, so it is shared
     * by all subclasses.
     */
    private static final List<BasePresenter> presenters = new ArrayList<>();

    protected ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenters.add(this);
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it. A
        // subclass has to close it itself, for example through closeLoading.
        loading = ProgressDialog.show(this, null, "加载中…", true, false);
        bindModel();
        initData();
        if (!isFinishing()) {
            bindView();
        }
    }

    protected abstract void bindModel();

    public abstract void initData();

    public abstract void bindView();

    public abstract void modelCallBack(TaskMessage message);

    public abstract void releaseViewResource();

    public abstract void closeLoading();

    /**
     * Closes every plug-in screen.
     */
    public void finishAllPresenter() {
        // Iterates over a copy, so changes to the list during the loop do not disturb it.
        for (BasePresenter presenter : new ArrayList<>(presenters)) {
            presenter.finish();
        }
    }

    @Override
    protected void onDestroy() {
        presenters.remove(this);
        super.onDestroy();
    }
}
