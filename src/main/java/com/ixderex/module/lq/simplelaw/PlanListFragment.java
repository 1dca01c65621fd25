/*
 * Shows the host activity's plan strings in a pull-to-refresh list whose pull gestures are off,
 * and opens a tapped plan in an editor activity unless the activity was started read-only.
 * onCreateView links the fragment to its SimpleLawReportActivity, copies activity.plans into items
 * and binds the adapter. onViewCreated then sets the click handler and the header and footer
 * labels, so it needs listView to exist already. The editor is started with request code 999, and
 * onActivityResult writes the returned plan back into items by index or appends it. refreshAll and
 * refreshOnce rebuild items from activity.plans.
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

/**
 * 方案列表Fragment
 */
public class PlanListFragment extends BackHandledFragment{

    private PullToRefreshListView listView;

    /**
     * Built over items in onCreateView; the handlers below call notifyDataSetChanged on it after
     * they change items.
     */
    public PlanListAdapter adapter;

    /**
     * Rows shown by the list, filled from activity.plans and changed in place by the edit, delete
     * and result handlers.
     */
    public List<String> items = new ArrayList<>();

    private ProgressDialog loadingDialog;

    /**
     * Set in onCreateView by a cast, so hosting this fragment in any other activity type fails
     * there with a ClassCastException.
     */
    private SimpleLawReportActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SimpleLawReportActivity) getActivity();
        // A recreated activity gets its tabs back from the fragment manager, not from getItem.
        activity.planListFragment = this;
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");

        View view = inflater.inflate(R.layout.lq_all_case_list, container, false);
        // Reuses the case-list layout with its bottom bar hidden and pull gestures disabled.
        view.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        listView = (PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView lv = listView.getRefreshableView();
        // The context menu is registered on the inner ListView, not on the pull-to-refresh
        // wrapper.
        registerForContextMenu(lv);

        // The activity's plans are copied in before the adapter is built, so the first draw
        // already shows them.
        items.addAll(activity.plans);
        adapter = new PlanListAdapter((BaseActivity) getActivity(), items);
        lv.setAdapter(adapter);

        return view;
    }

    public void refreshAll() {
        // Text for the header's last-updated label, built from the current time with abbreviated
        // date and time.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 显示最后更新的时间
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
        try {
            // Stops before touching the list when the fragment is detached or the activity is
            // closing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Ends any refresh animation before the rows are swapped.
            listView.onRefreshComplete();

            // Replaces items with the activity's plans.
            items.clear();
            items.addAll(activity.plans);

            if (items == null) {
                Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 显示最后更新记录的条数
            showLabelForMore(items.size());

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the list stays as it was when the failure
            // happened.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // The row id that the ListView reports for the click is used as the index into
                // items, and the same index goes to the editor.
                int itemPosition = (int) id;
                String item = items.get(itemPosition);
                onListItemClick(item, itemPosition);
            }
        });

        // 设置顶部下拉刷新的参数
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        // 设置底部上拉加载更多的参数
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Both callbacks are empty; the mode is DISABLED in onCreateView, and this class reloads
        // data only in refreshAll and refreshOnce.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void showLabelForMore(int count) {
        // Footer label with the total count; for example, five plans give 全部加载完成:5条.
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + count + "条");
    }

    /**
     * An intent extra "what" equal to VIEW_ONLY makes the list read-only. The plan text is wrapped as one
     * group holding one short-text control. The index lets the editor's result be matched back to
     * this row.
     */
    protected void onListItemClick(String item, int position) {
        if(activity.getIntent().getIntExtra("what",0)==SimpleLawReportActivity.VIEW_ONLY) return;
        GDFormBean formBean = new GDFormBean();
        GDGroup group = new GDGroup();
        List<GDControl> controlList = new ArrayList<>();
        // The single control carries the current plan text as its value.
        controlList.add(new GDControl("方案","短文本",item));
        group.Controls = controlList.toArray(new GDControl[controlList.size()]);
        formBean.Groups = new GDGroup[]{
                group
        };
        Intent intent = new Intent(activity, AddPlansDialogActivity.class);
        intent.putExtra("Title", "编辑方案");
        intent.putExtra("GDFormBean",formBean);
        intent.putExtra("index",position);
        // Started through the activity, so the result is delivered to the activity's
        // onActivityResult; 999 is the code this fragment's onActivityResult matches.
        activity.startActivityForResult(intent, 999);
    }
    protected void onListItemDelete(String item) {
        // Same read-only guard as editing. List.remove(Object) drops only the first equal string,
        // so if two identical plans exist, one stays.
        if(activity.getIntent().getIntExtra("what",0)==SimpleLawReportActivity.VIEW_ONLY) return;
        // Only items changes here; a later refreshAll or refreshOnce rebuilds items from
        // activity.plans.
        items.remove(item);
        adapter.notifyDataSetChanged();
        Toast.makeText(activity, "删除方案成功", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so its window does not outlive the fragment.
        loadingDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == SimpleLawReportFragment.RESULT_NEED_REFRESH){
            // setRefreshing(false) puts the list into the refreshing state without scrolling to
            // the header.
            listView.setRefreshing(false);
        }
        // An edit is applied only for request 999 with result code 200 and a plan extra present.
        if(requestCode == 999 && resultCode == 200 && data.hasExtra("plan")){
            String plan = data.getStringExtra("plan");
            // A missing index defaults to -1, which means a new plan; for example, index 2
            // overwrites the third row, while -1 appends to the end.
            int index = data.getIntExtra("index",-1);
            if(index >=0){
                items.set(index, plan);
            } else {
                items.add(plan);
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(activity, index >= 0 ? "编辑方案成功" : "添加方案成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds items from activity.plans like refreshAll, but without the activity check, labels
     * or refresh completion.
     */
    public void refreshOnce() {
        items.clear();
        items.addAll(activity.plans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so this fragment does not consume the back press.
        return false;
    }
}
