/*
 * Shows a three-tab pager of report, goods-list and plan-list fragments, and builds a bottom bar
 * whose buttons depend on the int "what" intent extra. The pager adapter stores each fragment it
 * creates in a public field, and the bottom-bar actions, getGoods and getPlans reach the fragments
 * through those fields. The add-goods and add-plan dialogs are started from this activity, so
 * onActivityResult passes every result on to all attached fragments. Reporting and deletion ask
 * for confirmation in a dialog and then call the report fragment.
 */
package com.ixderex.module.lq.simplelaw;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.print.PrintNoticeActivity;

import java.util.ArrayList;
import java.util.List;

public class SimpleLawReportActivity extends BaseActivity {
	/**
	 * Set by the pager adapter's getItem; null until that page's fragment has been built.
	 */
	public SimpleLawReportFragment simpleLawReportFragment;
	public LawGoodsListFragment lawGoodsListFragment;
	public PlanListFragment planListFragment;
	ArrayList<LawGoodsInfo> goods = new ArrayList<LawGoodsInfo>();
	ArrayList<String> plans = new ArrayList<String>();

	@Override
	protected void setDefaultContentView() {
		setContentView(R.layout.activity_tab_viewpager);
		setSwipeBackEnable(false);

		addBackBtnListener(getBaseLeftImageView());
		getBaseTextView().setText("简易执法");
		initView();
	}

	private void initView() {
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new StateFragmentPagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);
		// A limit of 3 covers both other pages of the three, so all three fragments are created
		// and kept alive once the pager is shown, which getGoods, getPlans and the bottom-bar
		// actions depend on through the fields above.
		viewPager.setOffscreenPageLimit(3);
	}

	private class StateFragmentPagerAdapter extends FragmentPagerAdapter {
		private String[] titles;

		StateFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			// The title order must match the positions in getItem, and getCount takes its length,
			// 3, from this array.
			titles = new String[] { "上报信息", "物品清单", "整改方案" };
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				simpleLawReportFragment = new SimpleLawReportFragment();
				return simpleLawReportFragment;
			case 1:
				lawGoodsListFragment = new LawGoodsListFragment();
				return lawGoodsListFragment;
			case 2:
				planListFragment = new PlanListFragment();
				return planListFragment;

			default:
				break;
			}
			return null;
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dialogs are started from the activity with startActivityForResult, so their results
		// arrive here and not in the fragments; every attached fragment receives every result and
		// must check the codes itself, and null entries in the list are skipped.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		for (Fragment fragment : list) {
			if (fragment == null) {
				continue;
			}
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the goods fragment's own items list, not a copy, or null before that fragment
	 * exists.
	 */
	public List<LawGoodsInfo> getGoods() {
		if (lawGoodsListFragment != null)
			return lawGoodsListFragment.items;
		else
			return null;
	}

	/**
	 * Joins the plan items with "|" and trims the trailing separator: items "A" and "B" build
	 * "A|B|", then return "A|B"; an empty list or a missing fragment gives an empty string.
	 */
	public String getPlans() {
		if (planListFragment != null) {
			String joined = "";
			for (int i = 0; i < planListFragment.items.size(); i++) {
				joined += planListFragment.items.get(i) + "|";
			}
			if (joined.length() == 0)
				return "";
			else
				return joined.substring(0, joined.length() - 1);
		} else
			return "";
	}
	
	/**
	 * Buttons depend on the "what" extra, which defaults to NEW_REPORT: VIEW_ONLY gets only the
	 * print button and returns early, NEW_REPORT adds add-goods and add-plan, CACHE_ONLY adds
	 * delete, and every case other than VIEW_ONLY ends with the report button.
	 */
	protected void createBottomView() {
		if (getIntent().getIntExtra("what", NEW_REPORT) == VIEW_ONLY) {
			BottomUnitView bottomView = new BottomUnitView(this);
			bottomView.setContent("打印执法单");
			bottomView.setImageResource(R.drawable.handoverform_report);
			addBottomUnitView(bottomView, new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent=new Intent(SimpleLawReportActivity.this,PrintNoticeActivity.class);
					// The print screen receives the report fragment's feedbackInfo.
					intent.putExtra("info", simpleLawReportFragment.feedbackInfo);
					startActivity(intent);
				}
			});
			return;
		} else if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
			final BottomUnitView bottomView = new BottomUnitView(this);
			bottomView.setContent("添加物品");
			bottomView.setImageResource(R.drawable.handoverform_report);
			addBottomUnitView(bottomView, new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					GDFormBean formBean = new GDFormBean();
					GDGroup group = new GDGroup();
					ArrayList<GDControl> controlList = new ArrayList<GDControl>();
					controlList.add(new GDControl("物品名称", "短文本"));
					controlList.add(new GDControl("规格", "短文本"));
					controlList.add(new GDControl("型号", "短文本"));
					controlList.add(new GDControl("数量", "短文本"));
					controlList.add(new GDControl("物品描述", "短文本"));
					// Index 3 is the fourth control added, so the "number" rule applies to that
					// field alone.
					controlList.get(3).ValidateRule = "number";
					group.Controls = controlList.toArray(new GDControl[controlList.size()]);
					formBean.Groups = new GDGroup[] { group };

					Intent intent = new Intent(SimpleLawReportActivity.this, AddGoodsDialogActivity.class);
					intent.putExtra("Title", "添加物品");
					intent.putExtra("GDFormBean", formBean);
					// Both add dialogs use request code 999; their results reach every fragment
					// through onActivityResult.
					startActivityForResult(intent, 999);
				}
			});
			final BottomUnitView bottomView2 = new BottomUnitView(this);
			bottomView2.setContent("添加整改方案");
			bottomView2.setImageResource(R.drawable.handoverform_report);
			addBottomUnitView(bottomView2, new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					GDFormBean formBean = new GDFormBean();
					GDGroup group = new GDGroup();
					ArrayList<GDControl> controlList = new ArrayList<GDControl>();
					controlList.add(new GDControl("方案", "短文本"));
					group.Controls = controlList.toArray(new GDControl[controlList.size()]);
					formBean.Groups = new GDGroup[] { group };

					Intent intent = new Intent(SimpleLawReportActivity.this, AddPlansDialogActivity.class);
					intent.putExtra("Title", "添加整改方案");
					intent.putExtra("GDFormBean", formBean);
					startActivityForResult(intent, 999);
				}
			});
		}
		// A separate if rather than else-if, so CACHE_ONLY also goes on to the report button
		// below.
		if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
			BottomUnitView bottomView = new BottomUnitView(this);
			bottomView.setContent("删除");
			bottomView.setImageResource(R.drawable.handoverform_report);
			addBottomUnitView(bottomView, new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("是否确认删除？");
					okCancelDialogFragment.setLeftBottonText("确定");
					okCancelDialogFragment.setRightBottonText("取消");
					okCancelDialogFragment.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
						@Override
						public void onLeftButtonClick(View v) {
							// Deletion runs only when the user presses the left, confirming
							// button.
							simpleLawReportFragment.delete();
						}
					});
					okCancelDialogFragment.show(getSupportFragmentManager(), "");
				}
			});
		}
		// Added in every mode except VIEW_ONLY; the report is sent only after the left dialog
		// button is pressed.
		BottomUnitView bottomView = new BottomUnitView(this);
		bottomView.setContent("上报");
		bottomView.setImageResource(R.drawable.handoverform_report);
		addBottomUnitView(bottomView, new OnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("是否确认上报？");
				okCancelDialogFragment.setLeftBottonText("确定");
				okCancelDialogFragment.setRightBottonText("取消");
				okCancelDialogFragment.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
					@Override
					public void onLeftButtonClick(View v) {
						simpleLawReportFragment.doReport(false);
					}
				});

				okCancelDialogFragment.show(getSupportFragmentManager(), "");
			}
		});

	}

	/**
	 * Values for the "what" intent extra set by the list fragments; an absent extra counts as
	 * NEW_REPORT.
	 */
	public static final int NEW_REPORT = 0;
	public static final int VIEW_ONLY = 1;
	public static final int CACHE_ONLY = 2;

}
