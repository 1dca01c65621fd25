/*
 * Shows a GIS feature's attribute values before and after an edit as two tabs, each holding a
 * form. setDefaultContentView reads a GisPropertyInfo from the "gisPropertyInfo" intent extra. A
 * background task then loads the field-label map and builds the old and new control lists through
 * resolveGraphicMap. Only when that task succeeds does initView attach the pager, so the adapter's
 * getItem reads lists that are already filled. Each list is wrapped by initForm into a one-group
 * GDFormBean given to a FlowBeanFragment, and activity results are passed on to every attached
 * fragment.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.discoveryhistory.GisPropertyInfo;
import com.ixderex.module.lq.discoveryhistory.GisPropertyItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class EditGISDetailActivity extends BaseActivity {
    GisPropertyInfo info;
    /**
     * Maps raw field names to display labels; only items whose name is a key here are shown, and
     * the mapped value becomes the control's label.
     */
    LinkedHashMap<String, String> columnNames;
    /**
     * Written by the background task and read later by the pager adapter; they stay null until the
     * task has run.
     */
    ArrayList<GDControl> oldControls, newControls;

    @Override
    protected void setDefaultContentView() {

        setContentView(R.layout.activity_tab_viewpager);
        setSwipeBackEnable(false);
        addBackBtnListener(getBaseLeftImageView());
        getBaseTextView().setText("历史记录");

        info = this.getIntent().getParcelableExtra("gisPropertyInfo");

        // The lookup and list building run in doInBackground; initView waits for onSuccess so no
        // fragment is created from unbuilt lists.
        new MyBaseTask<String, Integer, String>(this) {
            @Override
            protected String doInBackground(String... params) {
                columnNames = GisUtil.getGISFields();
                oldControls = resolveGraphicMap(false);
                newControls = resolveGraphicMap(true);
                return "";
            }

            @Override
            protected void onSuccess(String s) {
                initView();
            }
        }.myExecute();
    }

    /**
     * Builds the controls for one side of the edit, choosing newValue or oldValue per item. Items
     * without a label are dropped, and names wrapped in "$" are skipped. A "Files" item becomes an
     * image control whose value has ";" turned into ",", so "a.jpg;b.jpg" becomes "a.jpg,b.jpg".
     * Other empty or "null" values show as "-". An exception ends the loop and returns the
     * controls added so far.
     */
    protected ArrayList<GDControl> resolveGraphicMap(boolean isNew) {
        ArrayList<GDControl> controls = new ArrayList<>();
        try {
            String key = "", value = "";
            // If getGISFields gave null, the empty map matches no item and the list comes back
            // empty.
            if (columnNames == null) {
                columnNames = new LinkedHashMap<>();
            }
            for (GisPropertyItem item : info.items) {
                key = item.name;
                if (columnNames.containsKey(key)) {
                    if (isNew) {
                        value = item.newValue;
                    } else {
                        value = item.oldValue;
                    }
                    if (key.startsWith("$") && key.endsWith("$")) {
                        continue;
                    }
                    String label = columnNames.get(key);
                    if (key.equalsIgnoreCase("Files")) {
                        GDControl control = new GDControl(label, "图片", value.replace(";", ","), true);
                        control.isComponentImage = true;
                        controls.add(control);
                    } else {
                        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                            value = "-";
                        }
                        GDControl control = new GDControl(label, "短文本", value, true);
                        // Highlighting applies only to the new side, and compares the raw item
                        // values ignoring case, so old "abc" and new "ABC" are not highlighted.
                        control.isHighlight = isNew && !item.newValue.equalsIgnoreCase(item.oldValue);
                        controls.add(control);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return controls;
    }

    /**
     * The form reaches the fragment only through its arguments bundle under the key "GDFormBean".
     */
    private FlowBeanFragment initForm(ArrayList<GDControl> list) {
        GDFormBean form = new GDFormBean();
        GDGroup group = new GDGroup();
        group.Controls = list.toArray(new GDControl[list.size()]);
        form.Groups = new GDGroup[]{group};

        //将表单传递给fragment
        FlowBeanFragment formFragment = new FlowBeanFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("GDFormBean", form);
        formFragment.setArguments(bundle);
        formFragment.setCls(CaseReportActivity.class);
        formFragment.setAddEnable(true);
        return formFragment;
    }

    private void initView() {
        TabLayout mTab = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager mVpager = (ViewPager) findViewById(R.id.viewpager);
        mVpager.setAdapter(new StateFragmentPagerAdapter(getSupportFragmentManager()));
        mTab.setupWithViewPager(mVpager);
        // With only two pages, a limit of 3 keeps both fragments alive while switching tabs.
        mVpager.setOffscreenPageLimit(3);
    }

    /**
     * Two fixed pages: position 0 is the pre-edit form and position 1 the post-edit form, with
     * titles taken from items at the same index.
     */
    private class StateFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] items = {"编辑前", "编辑后"};

        StateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager has no fragment for that
            // position yet, so each form is built once per attachment.
            switch (position){
                case 0:
                    return initForm(oldControls);
                case 1:
                    return initForm(newControls);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment held by the support manager gets the result, so whichever fragment started
        // the request can handle it.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
