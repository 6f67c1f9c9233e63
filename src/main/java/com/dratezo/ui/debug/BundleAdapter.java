/*
 * Backs the list of saved bundle configurations, where each row shows one BundleModel and offers
 * delete and edit. Delete removes the model from both the shared list and BundleRepository, then
 * refreshes. Edit opens a BundleDialog with the model as its argument and registers this adapter
 * as the listener. confirm then receives the edited model, updates the repository and swaps the
 * model into the list. The context must be a SetBundleActivity, because edit casts it to reach the
 * fragment manager. The list passed in is kept as given, so the caller sees these changes.
 */
package com.dratezo.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dratezo.R;
import com.dratezo.component.BundleDialog;
import com.dratezo.data.repository.BundleRepository;
import com.dratezo.model.BundleModel;

import java.util.List;

public class BundleAdapter extends BaseAdapter implements BundleDialog.IBundleDialogBtnListener {
    private List<BundleModel> mList;
    private Context mContext;


    public BundleAdapter(List<BundleModel> list, Context context) {
        mList = list;
        mContext = context;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BundleModel getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so the ids of later rows shift after a delete.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final BundleModel model = mList.get(i);
        ViewHolder holder;
        // Rows are inflated once and their child views cached in a ViewHolder tag. A recycled row
        // reuses them and only rebinds text, listeners and visibility.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params on the XML root are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.bundle_item, null, true);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvIp = view.findViewById(R.id.tv_ip);
            holder.tvPort = view.findViewById(R.id.tv_port);
            holder.tvEntry = view.findViewById(R.id.tv_entry);
            holder.tvModuleName = view.findViewById(R.id.tv_module_name);
            holder.btnEdit = view.findViewById(R.id.btn_edit_item);
            holder.btnDelete = view.findViewById(R.id.btn_delete_item);
            holder.llPort = view.findViewById(R.id.ll_port);
            holder.llEntry = view.findViewById(R.id.ll_entry);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(model.getProjectName());
        holder.tvIp.setText(model.getIp());
        holder.tvPort.setText(model.getPort());
        holder.tvEntry.setText(model.getEntry());
        holder.tvModuleName.setText(model.getModuleName());
        // Listeners are set on every bind so a recycled row acts on its current model, not on the
        // one it first showed.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes from the in-memory list by equality and then from storage, keeping the
                // two in step.
                mList.remove(model);
                BundleRepository.delete(model);
                BundleAdapter.this.notifyDataSetChanged();
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BundleDialog bundleDialog = new BundleDialog();
                FragmentTransaction transaction = ((SetBundleActivity) mContext)
                        .getSupportFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putParcelable("bundlePara", model);
                bundleDialog.setArguments(args);
                bundleDialog.setBundleDialogBtnListener(BundleAdapter.this);
                bundleDialog.show(transaction, "dialog");
            }
        });
        // BundleActivity does not use port or entry in file mode, so those rows are hidden. Any
        // other mode shows them.
        if ("file".equals(model.getLoadMode())) {
            holder.llPort.setVisibility(View.GONE);
            holder.llEntry.setVisibility(View.GONE);
        } else {
            holder.llPort.setVisibility(View.VISIBLE);
            holder.llEntry.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public final class ViewHolder {
        TextView tvName;
        TextView tvIp;
        TextView tvPort;
        TextView tvModuleName;
        TextView tvEntry;
        Button btnDelete;
        Button btnEdit;
        LinearLayout llPort;
        LinearLayout llEntry;
    }

    @Override
    public void confirm(BundleModel model) {
        // Persists the edited model, puts it in place of the row with its id, then refreshes the list.
        BundleRepository.update(model);
        // Matches by id. Using set at the found index does not change the list size, so replacing
        // inside the for-each loop does not disturb the iteration.
        for (BundleModel item : mList) {
            if (item.getId() == model.getId()) {
                mList.set(mList.indexOf(item), model);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void cancel() {

    }
}
