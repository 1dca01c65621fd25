/*
 * Runs an identify query off the UI thread and keeps the results that have a value in their
 * display field. onPreExecute creates the IdentifyTask for a fixed map-service URL. doInBackground
 * runs it with the first parameter set, and onPostExecute filters what comes back.
 */
package com.ixderex.module.gis;

import android.os.AsyncTask;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.identify.IdentifyParameters;
import com.esri.core.tasks.identify.IdentifyResult;
import com.esri.core.tasks.identify.IdentifyTask;

import java.util.ArrayList;

public class MyIdentifyTask extends AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {
	Point mAnchor;
	protected IdentifyTask mIdentifyTask;

    /**
      * @param p anchor point
      */
    protected MyIdentifyTask(Point p) {
    	mAnchor = p;
    }

    @Override
	protected IdentifyResult[] doInBackground(IdentifyParameters... params) {

        // perform identify operation over the first identify parameters
        if (params != null && params.length > 0) {
            // Only the first parameter set is used; any others are ignored, and a null or empty
            // array gives null.
            IdentifyParameters identifyParameters = params[0];

            try {
                return mIdentifyTask.execute(identifyParameters);
            } catch (Exception e) {
                // A failed request also yields null, which onPostExecute treats as nothing to
                // process.
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(IdentifyResult[] results) {
        if (results == null)
            return;
        ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();
        for (IdentifyResult identifyResult : results) {
            // A result is kept only when its attribute map has a non-null value under its own
            // display field name.
            if(identifyResult.getAttributes().get(identifyResult.getDisplayFieldName())!=null)
            	resultList.add(identifyResult);
        }

    }

	@Override
	protected void onPreExecute() {
		String wurl = "http://services.arcgisonline.com/ArcGIS/rest/services/Demographics/USA_Average_Household_Size/MapServer";
        // Created here because AsyncTask runs onPreExecute before doInBackground, which needs the
        // task.
        mIdentifyTask = new IdentifyTask(wurl);
	}
}
