/*
 * Shows one history list at a time for the current user, with a drawer at the end side whose text
 * entries choose which list fragment fills the screen. initView registers every drawer entry and
 * the action-bar right image with onClick. When MyApplication.isQingZhouApp is true, it also hides
 * the drawer groups that do not fit the product title. It then starts on the unreported case list.
 * onClick highlights the tapped entry, sets the matching title and swaps in a new fragment through
 * replaceFragment. Results from started activities are passed on to every attached fragment so
 * lists can reload.
 */
package com.ixderex.module.lq.caseview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.config.Product;
import com.ixderex.module.lq.environmenthistory.ReportedEnvironmentListFragment;
import com.ixderex.module.lq.environmenthistory.UnreportedEnvironmentListFragment;
import com.ixderex.module.lq.illegalhistory.CheckedIllegalListFragment;
import com.ixderex.module.lq.illegalhistory.ProcessedIllegalListFragment;
import com.ixderex.module.lq.illegalhistory.ReportedIllegalListFragment;
import com.ixderex.module.lq.illegalhistory.SureIllegalListFragment;
import com.ixderex.module.lq.illegalhistory.UnreportedIllegalListFragment;
import com.ixderex.module.lq.simplelawhistory.ReportedSimpleLawListFragment;
import com.ixderex.module.lq.simplelawhistory.UnreportedSimpleLawListFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 说明：件列表（个案）
 */
public class CaseHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in initView; onClick needs it, so the listeners must not fire before initView has
     * run.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void setDefaultContentView() {
        //设置Activity的默认布局,并初始化控件和对应事件
        setContentView(R.layout.activity_case_history);
        setSwipeBackEnable(false);
        addBackBtnListener(getBaseLeftImageView());
        // This initial title pairs with the UnreportedCaseListFragment loaded at the end of
        // initView.
        this.getBaseTextView().setText("未上报案件记录");
        initView();
    }

    private void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.getBaseRightImageView().setImageResource(R.drawable.detail);
        this.getBaseRightImageView().setOnClickListener(this);
        this.getBaseRightImageView().setVisibility(View.VISIBLE);
        // One list of every drawer entry id drives both the listener registration below and the
        // recolouring in onClick, so a new entry only needs adding here and a branch in onClick.
        idList = Arrays.asList(R.id.tvCaseUnreported,
                R.id.tvCaseReported,
                R.id.tvCaseMakeSure,
                R.id.tvCaseChecked,
                R.id.tvIllegalUnreported,
                R.id.tvIllegalReported,
                R.id.tvIllegalMakeSure,
                R.id.tvIllegalProcess,
                R.id.tvIllegalChecked,
                R.id.tvEnvironmentUnreported,
                R.id.tvEnvironmentReported,
                R.id.tvLawUnreported,
                R.id.tvLawReported
        );
        for (Integer id : idList) {
            findViewById(id).setOnClickListener(this);
        }
        // Titles are matched by substring, so any title containing one of these phrases qualifies.
        // Data-collection and supervision titles lose the simple-law group, and the enforcement
        // title loses the case and environment groups. The illegal-building group is never hidden.
        if (MyApplication.isQingZhouApp(this)) {
            if (Product.getInstance().Title.contains("无线数据采集子系统") || Product.getInstance().Title.contains("移动督查子系统")) {
                findViewById(R.id.tvLawTitle).setVisibility(View.GONE);
                findViewById(R.id.tvLawUnreported).setVisibility(View.GONE);
                findViewById(R.id.tvLawReported).setVisibility(View.GONE);
            } else if (Product.getInstance().Title.contains("移动执法子系统")) {
                findViewById(R.id.tvCasetitle).setVisibility(View.GONE);
                findViewById(R.id.tvCaseUnreported).setVisibility(View.GONE);
                findViewById(R.id.tvCaseReported).setVisibility(View.GONE);
                findViewById(R.id.tvCaseMakeSure).setVisibility(View.GONE);
                findViewById(R.id.tvCaseChecked).setVisibility(View.GONE);
                findViewById(R.id.tvEnvironmentTitle).setVisibility(View.GONE);
                findViewById(R.id.tvEnvironmentUnreported).setVisibility(View.GONE);
                findViewById(R.id.tvEnvironmentReported).setVisibility(View.GONE);
            }
        }
        // Each call creates a fresh fragment, and that fragment loads its data when its view is
        // created.
        replaceFragment(new UnreportedCaseListFragment());
    }

    List<Integer> idList;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar image only toggles the drawer; the return keeps it out of the
        // list-entry handling below.
        if (id == R.id.baseActionBarRightImageView) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            return;
        }
        // The view id is boxed, and contains compares by value, so any click from a view outside
        // the drawer list is ignored.
        if (idList.contains(id)) {
            // Every entry is repainted: the tapped one opaque red (ARGB 0xffff0000), all others
            // opaque black, so exactly one stays highlighted.
            for (Integer i : idList) {
                ((TextView) findViewById(i)).setTextColor((i == id ? 0xffff0000 : 0xff000000));
            }
            // Each branch pairs a title with a new fragment instance. Tapping the current entry
            // again therefore rebuilds and reloads that list instead of keeping the old one.
            if (id == R.id.tvCaseUnreported) {
                getBaseTextView().setText("未上报案件记录");
                replaceFragment(new UnreportedCaseListFragment());
            } else if (id == R.id.tvCaseReported) {
                getBaseTextView().setText("已上报案件记录");
                replaceFragment(new ReportedCaseListFragment());
            } else if (id == R.id.tvCaseMakeSure) {
                getBaseTextView().setText("已核实案件记录");
                replaceFragment(new SureCaseListFragment());
            } else if (id == R.id.tvCaseChecked) {
                getBaseTextView().setText("已核查案件记录");
                replaceFragment(new CheckedCaseListFragment());
            } else if (id == R.id.tvIllegalUnreported) {
                getBaseTextView().setText("未上报违章建筑");
                replaceFragment(new UnreportedIllegalListFragment());
            } else if (id == R.id.tvIllegalReported) {
                getBaseTextView().setText("已上报违章建筑");
                replaceFragment(new ReportedIllegalListFragment());
            } else if (id == R.id.tvIllegalMakeSure) {
                getBaseTextView().setText("已取证违章建筑");
                replaceFragment(new SureIllegalListFragment());
            } else if (id == R.id.tvIllegalProcess) {
                getBaseTextView().setText("已处置违章建筑");
                replaceFragment(new ProcessedIllegalListFragment());
            } else if (id == R.id.tvIllegalChecked) {
                getBaseTextView().setText("已核查违章建筑");
                replaceFragment(new CheckedIllegalListFragment());
            } else if (id == R.id.tvEnvironmentUnreported) {
                getBaseTextView().setText("未上报环卫考核");
                replaceFragment(new UnreportedEnvironmentListFragment());
            } else if (id == R.id.tvEnvironmentReported) {
                getBaseTextView().setText("已上报环卫考核");
                replaceFragment(new ReportedEnvironmentListFragment());
            } else if (id == R.id.tvLawUnreported) {
                getBaseTextView().setText("未上报简易执法");
                replaceFragment(new UnreportedSimpleLawListFragment());
            } else if (id == R.id.tvLawReported) {
                getBaseTextView().setText("已上报简易执法");
                replaceFragment(new ReportedSimpleLawListFragment());
            }
            // The drawer closes after any list choice, so the newly loaded list is visible
            // straight away.
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Detail screens are started through getActivity().startActivityForResult, so results
            // land here and not in the fragment. Forwarding them lets CaseListFragment see
            // RESULT_NEED_REFRESH.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Null slots in the manager's list are skipped; any other failure is caught and
                // printed below.
                if (fragment == null) {
                    continue;
                }
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
