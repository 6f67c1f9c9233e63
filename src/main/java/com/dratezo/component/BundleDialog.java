/*
 * Shows a dialog that cannot be cancelled, for editing one bundle's project name, IP, port, entry
 * and module name plus a port-or-file load mode. It hands the result back through
 * IBundleDialogBtnListener. onCreateView reads an optional BundleModel from the "bundlePara"
 * argument, initView binds the views and listeners, and initData copies the model into the fields.
 * Radio changes keep loadMode and the visibility of the port and entry rows in step. On confirm,
 * getBundleModel fills empty fields with defaults and either updates the passed model or builds a
 * new one.
 */
package com.dratezo.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dratezo.R;
import com.dratezo.model.BundleModel;
import com.dratezo.model.LoadMode;

public class BundleDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText etEntry;
    private EditText etIp;
    private EditText etModuleName;
    private EditText etProjectName;
    private EditText etPort;
    private Button btnCancel;
    private Button btnConfirm;
    private RadioButton rbPort;
    private RadioButton rbFile;
    private LinearLayout llPort;
    private LinearLayout llEntry;

    private BundleModel bundleModel;

    /**
     * Starts as "port", so a dialog opened without a model reports port mode unless a radio change
     * fires.
     */
    @LoadMode
    private String loadMode = "port";

    private IBundleDialogBtnListener bundleDialogBtnListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before any content is added, which is why this
        // comes before the inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.status_text);
        View view = inflater.inflate(R.layout.bundle_dialog, container);
        // Back presses and outside touches do not close the dialog, so it ends only through the
        // two buttons, and each of them notifies the listener first.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundleModel = bundle.getParcelable("bundlePara");
        }
        // initView must run before initData, which writes into the views it looks up. Checking a
        // radio in initData also fires onCheckedChanged, which sets loadMode and the row
        // visibility from the stored model.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        etProjectName = view.findViewById(R.id.et_project_name);
        etIp = view.findViewById(R.id.et_ip);
        etPort = view.findViewById(R.id.et_port);
        etEntry = view.findViewById(R.id.et_entry);
        etModuleName = view.findViewById(R.id.et_module_name);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        rbPort = view.findViewById(R.id.rb_port);
        rbFile = view.findViewById(R.id.rb_file);
        llPort = view.findViewById(R.id.ll_port);
        llEntry = view.findViewById(R.id.ll_entry);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        rbPort.setOnCheckedChangeListener(this);
        rbFile.setOnCheckedChangeListener(this);
    }

    private void initData() {
        if (bundleModel != null) {
            etProjectName.setText(bundleModel.getProjectName());
            etIp.setText(bundleModel.getIp());
            etPort.setText(bundleModel.getPort());
            etEntry.setText(bundleModel.getEntry());
            etModuleName.setText(bundleModel.getModuleName());
            // Any other stored load mode, including null, selects file mode.
            if ("port".equals(bundleModel.getLoadMode())) {
                rbPort.setChecked(true);
            } else {
                rbFile.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (bundleDialogBtnListener != null) {
                    // The fields are read into the model before the dialog is dismissed, so the
                    // listener sees the values as they were on screen.
                    bundleDialogBtnListener.confirm(getBundleModel());
                }
                // Unlike a plain dismiss, this does not throw when it runs after the fragment's
                // state has been saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_cancel:
                if (bundleDialogBtnListener != null) {
                    bundleDialogBtnListener.cancel();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each radio reports its own change, and both events lead to the same state. Checking
        // rbFile sends (rbFile, true), which goes to the else branch and sets file mode. If rbPort
        // is unchecked at the same time, (rbPort, false) also goes to the else branch. Checking
        // rbPort, or rbFile becoming unchecked, gives port mode with the port and entry rows
        // visible.
        if ((buttonView == rbPort && isChecked) || (buttonView == rbFile && !isChecked)) {
            llPort.setVisibility(View.VISIBLE);
            llEntry.setVisibility(View.VISIBLE);
            loadMode = "port";
        } else {
            llPort.setVisibility(View.GONE);
            llEntry.setVisibility(View.GONE);
            loadMode = "file";
        }
    }

    public BundleModel getBundleModel() {
        String projectName = etProjectName.getText().toString();
        String ip = etIp.getText().toString();
        String port = etPort.getText().toString();
        String entry = etEntry.getText().toString();
        String moduleName = etModuleName.getText().toString();
        if (TextUtils.isEmpty(projectName)) {
            projectName = "ALRILIX";
        }
        if (TextUtils.isEmpty(ip)) {
            ip = "127.0.0.1";
        }
        if (TextUtils.isEmpty(port)) {
            port = "8081";
        }
        if (TextUtils.isEmpty(entry)) {
            entry = "rn_temp/index";
        }
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = "dratezo";
        }
        if (bundleModel == null) {
            return new BundleModel(projectName, ip, port, entry, moduleName, loadMode);
        }
        bundleModel.setProjectName(projectName);
        bundleModel.setIp(ip);
        bundleModel.setPort(port);
        bundleModel.setEntry(entry);
        bundleModel.setModuleName(moduleName);
        bundleModel.setLoadMode(loadMode);
        return bundleModel;
    }

    public void setBundleDialogBtnListener(IBundleDialogBtnListener bundleDialogBtnListener) {
        this.bundleDialogBtnListener = bundleDialogBtnListener;
    }

    /**
     * confirm receives the model from getBundleModel and cancel receives nothing. Both run just
     * before the dialog dismisses itself.
     */
    public interface IBundleDialogBtnListener {
        void confirm(BundleModel bundleModel);

        void cancel();
    }
}
