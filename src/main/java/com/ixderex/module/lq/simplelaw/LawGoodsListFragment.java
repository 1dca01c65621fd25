/*
 * Fragment tab that lists the report's goods and lets the user edit or delete them. onCreateView
 * copies SimpleLawReportActivity.goods into the fragment's own items list and shows it through
 * LawGoodsListAdapter. A row tap opens AddGoodsDialogActivity, and onActivityResult applies the
 * dialog's result. onCreateView must run before the other methods, because it sets activity,
 * adapter and the list view they use. refreshAll and refreshOnce rebuild items from
 * activity.goods, discarding local adds and deletes.
 */
package com.ixderex.module.lq.simplelaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;

import java.util.ArrayList;
import java.util.List;

public class LawGoodsListFragment extends BackHandledFragment {
    private PullToRefreshListView listView;
    public LawGoodsListAdapter adapter;
    /**
     * A copy of activity.goods that holds the same LawGoodsInfo objects. A field edit shows in
     * both lists, while adds and deletes change only this one.
     */
    public List<LawGoodsInfo> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (SimpleLawReportActivity) getActivity();
        // A recreated activity gets its tabs back from the fragment manager, not from getItem.
        activity.lawGoodsListFragment = this;
        // The dialog is created here and dismissed in onDestroy; nothing in this class shows it.
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
        View localView = inflater.inflate(R.layout.lq_all_case_list, container, false);
        localView.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        listView = (PullToRefreshListView) localView.findViewById(R.id.maintenanceFormList);
        // Pull gestures are off, so the user never drives the refresh listeners set in
        // onViewCreated.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        final ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);
        items.addAll(activity.goods);
        // The adapter wraps items itself, not a copy, so later changes only need
        // notifyDataSetChanged.
        adapter = new LawGoodsListAdapter((BaseActivity) getActivity(), items);
        actualListView.setAdapter(adapter);
        return localView;
    }

    public void refreshAll() {
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                "最后更新时间：" + label);
        try {
            // Returns once the activity is gone or finishing, leaving the list unchanged.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            listView.onRefreshComplete();
            items.clear();
            items.addAll(activity.goods);
            if (items == null) {
                Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The footer label shows the row count; for example, 3 goods show a count of 3.
            showLabelForMore(items.size());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                if (adapter == null) {
                    return;
                }
                // This uses id rather than position: position counts any header row the list view
                // adds, while the adapter's id is its own index into items.
                final int pos = (int) id;
                final LawGoodsInfo item = items.get(pos);
                LawGoodsListFragment.this.onListItemClick(item, pos);
            }
        });
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

        });
    }

    private void showLabelForMore(int size) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "全部加载完成:" + size + "条");
    }

    private SimpleLawReportActivity activity;

    /**
     * Opens the edit dialog prefilled with the row. Nothing happens in read-only mode ("what" ==
     * VIEW_ONLY).
     */
    protected void onListItemClick(final LawGoodsInfo goodsInfo, final int index) {
        int what = activity.getIntent().getIntExtra("what", 0);
        if (what == SimpleLawReportActivity.VIEW_ONLY) {
            return;
        }
        GDFormBean gdFormBean = new GDFormBean();
        GDGroup gdGroup = new GDGroup();
        List<GDControl> controlList = new ArrayList<>();
        // These labels are the keys AddGoodsDialogActivity matches on. Changing one here without
        // changing it there drops that field from the result.
        controlList.add(new GDControl("物品名称", "短文本", goodsInfo.wpmc));
        controlList.add(new GDControl("规格", "短文本", goodsInfo.gg));
        controlList.add(new GDControl("型号", "短文本", goodsInfo.xh));
        controlList.add(new GDControl("数量", "短文本", goodsInfo.sl));
        controlList.add(new GDControl("物品描述", "短文本", goodsInfo.wpms));
        // Index 3 is the fourth control added, the sl field, so only that field is validated as a
        // number. Reordering the list moves the rule to a different field.
        controlList.get(3).ValidateRule = "number";
        gdGroup.Controls = controlList.toArray(new GDControl[controlList.size()]);
        gdFormBean.Groups = new GDGroup[]{gdGroup};
        Intent intent = new Intent(activity, AddGoodsDialogActivity.class);
        intent.putExtra("Title", "编辑物品");
        intent.putExtra("GDFormBean", gdFormBean);
        // The dialog echoes this index back, so onActivityResult edits this row instead of
        // appending.
        intent.putExtra("index", index);
        // The dialog is started from the activity, so the result with code 999 goes to the
        // activity's onActivityResult.
        activity.startActivityForResult(intent, 999);
    }

    protected void onListItemDelete(LawGoodsInfo goodsInfo) {
        int what = activity.getIntent().getIntExtra("what", 0);
        if (what == SimpleLawReportActivity.VIEW_ONLY) {
            return;
        }
        // List.remove uses equals, which LawGoodsInfo does not override, so only this exact object
        // is removed. activity.goods still holds it, and the next refresh brings it back.
        items.remove(goodsInfo);
        adapter.notifyDataSetChanged();
        Toast.makeText(activity, "删除物品成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadingDialog is set only in onCreateView, so this expects the view to have been
        // created.
        loadingDialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_NEED_REFRESH only puts the list into the refreshing state.
        if (resultCode == SimpleLawReportFragment.RESULT_NEED_REFRESH) {
            listView.setRefreshing(false);
        }
        // Only results from the goods dialog with code 200 and an info extra are applied; anything
        // else is ignored here.
        if (requestCode == 999 && resultCode == 200 && data.hasExtra("info")) {
            LawGoodsInfo info = data.getParcelableExtra("info");
            int index = data.getIntExtra("index", -1);
            // For example, index 2 copies the returned fields into items.get(2), the same object
            // activity.goods holds, so both lists see the edit. An index of -1 appends a new
            // object to items only.
            if (index >= 0) {
                LawGoodsInfo cacheInfo = items.get(index);
                cacheInfo.wpmc = info.wpmc;
                cacheInfo.gg = info.gg;
                cacheInfo.xh = info.xh;
                cacheInfo.sl = info.sl;
                cacheInfo.wpms = info.wpms;
            } else {
                items.add(info);
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(activity, index >= 0 ? "编辑物品成功" : "添加物品成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the list like refreshAll, but without the labels, the footer count or the activity
     * check.
     */
    public void refreshOnce() {
        items.clear();
        items.addAll(activity.goods);
        adapter.notifyDataSetChanged();
    }
}
