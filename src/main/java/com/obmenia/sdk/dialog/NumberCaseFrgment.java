/*
 * Lists the gift codes the user already holds and refreshes that list whenever a GiftDatas event
 * arrives on EventBus. Each time the view is created, it registers with EventBus, reuses the
 * cached root view, builds a fresh adapter and requests the "gamecode" list, keeping only entries
 * whose had value is 1. Tapping a row opens GetGiftCodeDialog with that row's code. The first
 * global layout while the fragment is visible sends report "450" and then removes the layout
 * listener.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    protected CommonAdapter<GiftDatas> adapter;
    /**
     * Activity from onAttach, used as the context when building the adapter.
     */
    private Context context;
    private ListView listView;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events only arrive while a view exists.
        EventBus.getDefault().register(this);
        // The root view outlives view recreation; a view can have only one parent, so it is taken
        // out of any old parent before being returned.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        // Runs on every view creation, so each new view gets a new adapter and a fresh load.
        initList();
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this.rootView;
    }

    private void initList() {
        this.listView = (ListView) this.rootView.findViewById(RUtils.addRInfo("id", "buer_lv_number_case"));
        // convert delegates to bind, which fills the name, end date, content and code fields of
        // each row.
        this.adapter = new CommonAdapter<GiftDatas>(this.context, RUtils.addRInfo("layout", "buer_item_number_case")) {
            public void bind(ViewHolder holder, GiftDatas item, int position, View view) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), item.getName());
                holder.setText(RUtils.addRInfo("id", "buer_tv_end_time"), item.getE_date());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_content"), item.getContent());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_code"), item.getCode());
            }

            @Override
            public void convert(ViewHolder holder, GiftDatas item, int position, View convertView) {
                bind(holder, item, position, convertView);
            }
        };
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GiftDatas giftDatas = (GiftDatas) adapterView.getAdapter().getItem(position);
                GetGiftCodeDialog getGiftCodeDialog = new GetGiftCodeDialog(giftDatas.getCode());
                getGiftCodeDialog.show(NumberCaseFrgment.this.getFragmentManager(), "getGiftCodeDialog");
            }
        });
        loadGiftCodes();
    }

    /**
     * Any GiftDatas event triggers a full reload of the held codes.
     */
    public void onEventMainThread(GiftDatas gift) {
        loadGiftCodes();
    }

    private void loadGiftCodes() {
        HttpUtils.getInstance().postBASE_URL().addDo("gamecode").build().execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onNext(GiftFragmentJBean data) {
                // A null list leaves the adapter's current items untouched.
                if (data.getData() != null) {
                    // Keep only the codes the user already holds.
                    for (int i = data.getData().size() - 1; i >= 0; i--) {
                        if (data.getData().get(i).getHad() != 1) {
                            data.getData().remove(i);
                        }
                    }
                    NumberCaseFrgment.this.adapter.setDatas(data.getData());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes can run while the fragment is hidden, so the report waits for the first
        // visible layout; removing the listener afterwards limits it to one report per view
        // creation.
        if (isVisible()) {
            LogReporter2.getInstance().report("450");
            if (this.rootView != null) {
                this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
