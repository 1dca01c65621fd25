/*
 * Runs a token-authenticated ArcGIS spatial query in a background task and collects the returned
 * features into `features`, then adds a fragment that shows them ten rows per page. The bottom
 * "previous" and "next" buttons change `currentPage` and ask the fragment to re-slice the list,
 * and the title shows the current page and the page count. The activity and fragment share
 * `features`, `currentPage`, `totalPage` and `clickWhichIndex`, and the fragment reads and writes
 * them directly. The fragment is created in the task's onSuccess, after the query loop has run,
 * because its onCreateView slices `features`. Leaving the screen goes through locateToRefresh,
 * which returns the page and the clicked row under result code 301.
 */
package com.ixderex.module.gis.spatialquery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.AppManager;
import com.ixderex.AppStyle;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间查询的数据列表显示页面
 */
public class SpatialSearchResultList extends BaseActivity {
	/**
	 * Set to a fixed label in initMyTitleView and used only in the title text.
	 */
	private String layerName;

	/**
	 * One-based page number, changed by the bottom buttons and overwritten by the fragment from
	 * the "page" intent extra.
	 */
	private int currentPage = 1;
	/**
	 * Stays 0 until the fragment computes it as the ceiling of features.size() / 10, so 23
	 * features give 3 pages.
	 */
	private int totalPage;

  ProgressDialog progressDialog ;
	SpatialSearchResultListFragment fragment;

	/**
	 * Row index within the current page that was last clicked, with -1 meaning no row.
	 */
	private int clickWhichIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title
		View customView = initMyTitleView();
		setCustomView(customView);
	  progressDialog = MyProgressDialog.getLoadingProgressDialog(SpatialSearchResultList.this,"正在查询数据，请稍等...");

		BottomUnitView previousPageBV = new BottomUnitView(this);
		previousPageBV.setContent("上一页");
		previousPageBV.setImageResource(R.drawable.mapview_back);
		addBottomUnitView(previousPageBV, new View.OnClickListener() {
			  public void onClick(View v) {
				  // Decrements and then clamps at 1. From page 3 this gives 2, and from page 1 the
				  // value drops to 0 and is reset to 1.
				  currentPage = (--currentPage)>1?currentPage:1;
				  fragment.query(currentPage);
			  }
		});

		BottomUnitView nextPageBV = new BottomUnitView(this);
		nextPageBV.setContent("下一页");
		nextPageBV.setImageResource(R.drawable.mapview_back_reverse);
		addBottomUnitView(nextPageBV, new View.OnClickListener() {
          public void onClick(View v) {
		      // Increments and then caps at totalPage, using at least 1. With totalPage 3, page 2
		      // becomes 3 and page 3 stays 3; with totalPage 0 the result is 1.
		      currentPage = ++currentPage >= totalPage?Math.max(totalPage, 1):currentPage;
			  fragment.query(currentPage);
          }
       });


		// The query uses the "url", "spatialReference" (default 0) and "geometry" intent extras,
		// with the user's token bound to the base server path, and appends each result feature to
		// `features`.
		new MyBaseTask<String, Integer, String>(this) {
          @Override
          protected String doInBackground(String... strings) {

            try {
              UserCredentials credentials = new UserCredentials();
              credentials.setAuthenticationType(UserCredentials.AuthenticationType.TOKEN);
              credentials.setUserToken(MyApplication.getInstance().getUserBean().Token, ServerConnectConfig.getInstance().getBaseServerPath());
              QueryTask queryTask = new QueryTask(getIntent().getStringExtra("url"), credentials);

              QueryParameters query = new QueryParameters();

              query.setInSpatialReference(SpatialReference.create(getIntent().getIntExtra("spatialReference",0)));
              query.setOutSpatialReference(SpatialReference.create(getIntent().getIntExtra("spatialReference",0)));
              query.setGeometry((Geometry) getIntent().getSerializableExtra("geometry"));
              FeatureResult results = queryTask.execute(query);
              // An empty result throws into the catch below, so doInBackground returns null either
              // way and `features` stays empty.
              if (results == null || results.featureCount() == 0) {
                throw new Exception("无结果返回");
              }

              // The result iterates as plain Objects, so only Feature instances are kept.
              for (Object element : results) {

                if (element instanceof Feature) {
                  Feature feature = (Feature) element;
                  features.add(feature);
                }
              }


            } catch (Exception e) {
              e.printStackTrace();
            }
            return null;
          }

          @Override
          protected void onSuccess(String s) {
            // The fragment is placed in R.id.baseFragment. The page buttons call fragment.query,
            // which needs this assignment to have happened.
            fragment = new SpatialSearchResultListFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.baseFragment, fragment);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();

          }
        }.myExecute();




	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 301 is the same result code this screen sets in locateToRefresh. When a result with it
		// comes back, this list closes and reports the page and the clicked row.
		if (resultCode == 301) {
			locateToRefresh(currentPage, clickWhichIndex);
		}

	}

	@Override
	public void onBackPressed() {
		// Back reports the current page with -1, meaning that no row was chosen.
		locateToRefresh(currentPage, -1);

	}

	/**
	 * Sends back extras "page" and "clickWhichIndex" under result code 301, then finishes through
	 * AppManager and plays the finish animation.
	 */
	private void locateToRefresh(int currentPage, int clickWhichIndex) {
		Intent intent = new Intent();
		intent.putExtra("page", currentPage);
		intent.putExtra("clickWhichIndex", clickWhichIndex);
		setResult(301, intent);

		AppManager.finishActivity(SpatialSearchResultList.this);
		MyApplication.getInstance().finishActivityAnimation(this);
	}

	/**
	 * Builds the title bar. Its back button reports the page and the last clicked row. The page
	 * text first reads page 1 of 0, because totalPage is not yet computed, and the fragment
	 * rewrites it.
	 */
	private View initMyTitleView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.header_bar_plan_name, null);
		try {
			// 返回
			customView.findViewById(R.id.tvPlanBack).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							locateToRefresh(currentPage, clickWhichIndex);
						}
					});

			layerName = "当前范围";
			((TextView) customView.findViewById(R.id.tvPlanName))
					.setText("\"" + layerName + "\"的查询结果");
			((TextView) customView.findViewById(R.id.tvTaskState)).setText("当前第"
					+ (currentPage) + "页  共" + totalPage + "页");
			customView.findViewById(R.id.ivPlanDetail).setVisibility(View.INVISIBLE);

			customView.setBackgroundResource(AppStyle.getActionBarStyleResource());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return customView;
	}

	/**
	 * Shows one ten-row page of the activity's features and reads the shared paging state through
	 * `list`.
	 */
	public static class SpatialSearchResultListFragment extends Fragment {
		private SpatialSearchResultList list;

		private PullToRefreshListView mPullRefreshListView;
		private final ESSpatialSearchResultAdapter adapter = new ESSpatialSearchResultAdapter();
        /**
         * Holds a subList view of `features` for the current page, and the adapter reads its rows
         * from it.
         */
        List<Feature> featureSet = new ArrayList<Feature>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			list = (SpatialSearchResultList) getActivity();

			try {
				// The page and the selected row are read from the launching intent, using the same
				// extra names locateToRefresh returns, so a reopened list comes back to the same
				// page.
				list.clickWhichIndex = getActivity().getIntent().getIntExtra("clickWhichIndex", -1);
				list.currentPage = getActivity().getIntent().getIntExtra("page", 1);
                // Example: page 3 with 23 features gives toIndex 30, which is cut to 23, so rows
                // 20 to 22 show; page 1 gives rows 0 to 9.
                int toIndex = list.currentPage * 10;
                int length = list.features.size();
                toIndex = toIndex > length ? length : toIndex;
                //将结果添加显示
				featureSet = list.features.subList((list.currentPage - 1) * 10, toIndex);
				list.totalPage = (int)Math.ceil(((double)list.features.size())/10);

				((TextView) list.getCustomView().findViewById(R.id.tvTaskState))
						.setText("当前第" + (list.currentPage) + "页  共" + list.totalPage + "页");
				mPullRefreshListView = new PullToRefreshListView(getActivity());
				mPullRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				ListView mlistview = mPullRefreshListView.getRefreshableView();
				// Registers the inner ListView for context menus.
				registerForContextMenu(mlistview);
				mlistview.setAdapter(adapter);
				// Pull-to-refresh is switched off, so the view acts as a plain list.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				mPullRefreshListView.setOnItemClickListener(onItemClickListener);
				mPullRefreshListView.setBackgroundResource(R.color.white);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mPullRefreshListView;
		}


		/**
		 * Clears the selection so that no row is highlighted on the new page, then slices the
		 * requested page on the application's executor.
		 */
		public void query(int page) {

			list.clickWhichIndex = -1;
			new UpdateTask().executeOnExecutor(MyApplication.executorService, page);
		}

		private class UpdateTask extends AsyncTask<Integer, String, String> {

			@Override
			protected void onPreExecute() {
				// The progress dialog and the disabled bottom bar keep the user from paging again
				// mid-update; the finally block below restores both.
				list.progressDialog.show();
			  list.findViewById(R.id.baseBottomView).setEnabled(false);
			}

			@Override
			protected String doInBackground(Integer... params) {

				// Uses the same slicing as onCreateView, but only reassigns `featureSet`; the list
				// redraws when onPostExecute notifies the adapter.
				int page = params[0];
                int toIndex = page * 10;
                int length = list.features.size();
                toIndex = toIndex > length ? length : toIndex;
                //将结果添加显示
                featureSet = list.features.subList((page - 1) * 10, toIndex);

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {

					adapter.notifyDataSetChanged();

					mPullRefreshListView.onRefreshComplete();
					((TextView) list.getCustomView().findViewById(R.id.tvTaskState))
							.setText("当前第" + (list.currentPage) + "页  共" + list.totalPage + "页");

					// On the last page, the list is kept in disabled mode and a toast says that
					// all data is loaded.
					if (list.currentPage == list.totalPage) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						Toast.makeText(getActivity(), "数据已加载完毕!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					list.progressDialog.dismiss();
					list.findViewById(R.id.baseBottomView).setEnabled(true);
				}
			}

		}

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is shifted down by one before indexing `featureSet`, so list
                // position 1 maps to the first feature on the page.
                list.clickWhichIndex = position - 1;
                Feature feature = featureSet.get(list.clickWhichIndex);
                // Writes the layer id and layer-name keys into the feature's attribute map before
                // the detail view receives it.
                feature.getAttributes().put("$layerId$", GisUtil.COMPONENT_LAYER_ID);
				feature.getAttributes().put("$图层名称$", "Component");
				GisUtil.showFeatureDetail(list,feature.getGeometry(), feature.getAttributes());
			}
		};

		private class ESSpatialSearchResultAdapter extends BaseAdapter {

			@Override
			public int getCount() {
                return featureSet.size();
			}

			@Override
			public Object getItem(int position) {
                return featureSet.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spatial_search_item, null);
					holder = new ViewHolder();
					holder.item_loc = (ImageView) convertView.findViewById(R.id.ItemImage);

					holder.primaryListTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
					holder.secondListTitle = (TextView) convertView.findViewById(R.id.ItemText);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

                Feature feature = featureSet.get(position);
				// 标识第几条
				if (position > 9) {
					holder.item_loc.setImageResource(R.drawable.icon_lcoding);
				} else {
					holder.item_loc.setImageResource(list.icons[position]);
				}
				if (list.clickWhichIndex != -1) {
					if (position == list.clickWhichIndex)
						holder.item_loc.setImageResource(R.drawable.icon_gcoding);
				}

				holder.item_loc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Tapping the marker icon closes the list at once and reports this row on
						// the current page.
						list.locateToRefresh(list.currentPage, position);
					}
				});

                // String.valueOf shows "null" when the "ObjName" or "ObjId" attribute is absent.
                holder.primaryListTitle.setText(String.valueOf(feature.getAttributeValue("ObjName")));

				holder.secondListTitle.setText(String.valueOf(feature.getAttributeValue("ObjId")));
				holder.secondListTitle.setVisibility(View.VISIBLE);
				return convertView;
			}

			class ViewHolder {
				public ImageView item_loc;
				public TextView primaryListTitle;
				public TextView secondListTitle;
			}
		}

	}

	/**
	 * Ten lettered marker icons, indexed by row position 0 to 9 within a page.
	 */
	int[] icons = {R.drawable.icon_marka, R.drawable.icon_markb, R.drawable.icon_markc, R.drawable.icon_markd,
			R.drawable.icon_marke, R.drawable.icon_markf, R.drawable.icon_markg, R.drawable.icon_markh,
			R.drawable.icon_marki, R.drawable.icon_markj};
  /**
   * Filled by the background query and sliced by the fragment into pages.
   */
  List<Feature> features = new ArrayList<>();
}
