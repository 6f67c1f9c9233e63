/*
 * Debug screen for managing stored bundle entries. It lists what BundleRepository holds, adds one
 * entry through BundleDialog, adds one entry per preset environment in a single tap, prints all
 * entries to standard output, and opens BundleActivity for a tapped entry. The list field and the
 * adapter built over it are shared state, and every addition goes through confirm. confirm writes
 * to the repository and then prepends to that list, so the screen shows the newest entry first.
 */
package com.dratezo.ui.debug;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dratezo.R;
import com.dratezo.component.BundleDialog;
import com.dratezo.data.repository.BundleRepository;
import com.dratezo.model.BundleModel;

import java.util.Arrays;
import java.util.List;

public class SetBundleActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BundleDialog.IBundleDialogBtnListener {
    private List<BundleModel> list;
    private BundleAdapter bundleAdapter;
    private ListView mListView;
    private Button mBtnAdd, mBtnDelete, mBtnUpdate, mBtnQuery;
    private TextView mTvOneClickSetting;

    /**
     * Parallel to bundleEnvs: index i here pairs with index i there, so both arrays must keep the
     * same length and order (eight each).
     */
    String[] bundleUrls = {
            "https://bundles.example/bundle-android-dev.tar.gz",
            "https://bundles.example/bundle-android-test-sale.tar.gz",
            "https://bundles.example/bundle-android-test-sale2.tar.gz",
            "https://bundles.example/bundle-android-test-member.tar.gz",
            "https://bundles.example/bundle-android-test-member2.tar.gz",
            "https://bundles.example/bundle-android-pre.tar.gz",
            "https://bundles.example/bundle-android-pre2.tar.gz",
            "https://bundles.example/bundle-android-prod.tar.gz"
    };
    String[] bundleEnvs = {"dev", "test-sale", "test-sale2", "test-member", "test-member2", "pre", "pre2", "prod"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bundle);
        // The text view is looked up before initView because initView attaches its click listener.
        // initView must run before initData, which uses mListView.
        mTvOneClickSetting = findViewById(R.id.tv_onclick_setting);
        initView();
        initData();
        checkPermission();
    }

    private void initData() {
        // confirm later calls add on this list, so the repository must return a modifiable list.
        list = BundleRepository.getAll();
        bundleAdapter = new BundleAdapter(list, this);
        mListView.setAdapter(bundleAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initView() {
        mListView = findViewById(R.id.lv_bundle);
        mBtnAdd = findViewById(R.id.btn_add);
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnUpdate = findViewById(R.id.btn_update);
        mBtnQuery = findViewById(R.id.btn_query);

        mTvOneClickSetting.setOnClickListener(this);

        mBtnAdd.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
    }

    private void checkPermission() {
        // Only the write permission is checked, but both are requested together. The code 2457
        // must match the check in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 2457);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check. Index
        // 0 is the write permission, since it comes first in the requested array.
        if (requestCode == 2457 && grantResults.length > 0) {
            int perM = grantResults[0];
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                BundleDialog dialog = new BundleDialog();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The listener is set before showing, so the dialog's confirm and cancel calls
                // come back to this activity.
                dialog.setBundleDialogBtnListener(this);
                dialog.show(transaction, "dialog");
                break;
            case R.id.btn_query:
                List<BundleModel> all = BundleRepository.getAll();
                // Reads the repository afresh rather than the in-memory list and prints each
                // entry's toString.
                System.out.println(Arrays.toString(all.toArray()));
                break;
            case R.id.tv_onclick_setting:
                // adds one bundle entry per environment
                for (int i = 0; i < bundleUrls.length; i++) {
                    // For i = 0 the entry gets the first URL and the project name "dratezo  dev"
                    // (two spaces). Since confirm prepends, the "prod" entry sits at the top after
                    // all eight passes. Tapping again inserts eight more, because nothing checks
                    // for existing entries.
                    BundleModel model = new BundleModel();
                    model.setIp(bundleUrls[i]);
                    model.setEntry("rn_temp/index");
                    model.setLoadMode("file");
                    model.setProjectName("dratezo  " + bundleEnvs[i]);
                    model.setPort("8081");
                    model.setModuleName("dratezo");
                    confirm(model);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model goes into a Bundle under "paras", and that Bundle goes into the intent under
        // "intentParas", so BundleActivity has to read both keys in that nesting.
        BundleModel item = bundleAdapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("paras", item);
        intent.putExtra("intentParas", bundle);
        intent.setClass(this, BundleActivity.class);
        startActivity(intent);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void confirm(BundleModel model) {
        // The repository write comes first. Then the entry is put at index 0 and the adapter
        // redraws. The one-click loop calls this once per environment, so the list refreshes eight
        // times.
        BundleRepository.insert(model);
        list.add(0, model);
        bundleAdapter.notifyDataSetChanged();
    }
}
