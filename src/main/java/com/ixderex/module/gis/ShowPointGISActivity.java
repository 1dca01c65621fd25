/*
 * Shows a single location on the map. onCreate reads four strings (location, title, text, tag) and
 * reveals the bottom bar. Once the layers load, showPointOnMap converts the location from WGS84 in
 * the background, centres the map and prepares a marker. For tags with the "部件," prefix, it
 * fetches a feature by layer and feature id and shows its attribute callout, falling back to the
 * marker if that fails. It also fills the bottom bar, wires the back button and clears the
 * single-tap handler.
 */
package com.ixderex.module.gis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;

import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

public class ShowPointGISActivity extends BaseArcGISActivity {

	private String loc, title, text, tag;
	Graphic icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// args must hold at least four strings in the order location, title, text, tag; fewer
		// strings, or a missing extra, throws here.
		String []args=getIntent().getStringArrayExtra("args");
		
		loc = args[0];
		title = args[1];
		text = args[2];
		tag = args[3];
			
		findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
	}
	
    @Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		showPointOnMap();
	}
	
	public void showPointOnMap() {
		try {
			// A blank location or a lone comma means there are no coordinates, so the map is left
			// alone, but the bottom bar is still filled in.
			if (!TextUtils.isEmpty(loc) && !loc.equals(",")) {
				new MyBaseTask<String, Integer, Point>(this) {
					protected Point doInBackground(String... params) {
						return WkidType.convertFromWGS84(loc);
					};

					@Override
					protected void onSuccess(Point result) {
						try {
							mapView.centerAt(result, false);
							mapView.getCallout().hide();
							
							graphicsLayer.removeAll();
							PictureMarkerSymbol symbol = new PictureMarkerSymbol(context, context.getResources().getDrawable(R.drawable.icon_marker));
							// Shifts the picture vertically by half its height, so an edge rather
							// than the centre marks the point.
							symbol.setOffsetY(symbol.getHeight()/2.0f);
							icon = new Graphic(result, symbol);
							
							// Points without a tag, or whose tag lacks the "部件," prefix, get only
							// the marker; tagged points fetch the feature first.
							if(TextUtils.isEmpty(tag) || !tag.startsWith("部件,"))
								graphicsLayer.addGraphic(icon);
							else {
								// The tag has the form prefix,layerId,featureId. For example,
								// "部件,3,42" fetches
								// .../FeatureServer/3/42?returnZ=true&outSR=<current
								// wkid>&<token>. A tag with fewer than three parts throws inside
								// doInBackground, which then returns null.
								final String[] tagParts = tag.split(",");
								new MyBaseTask<String, Integer, Graphic>(context) {
									@Override
									protected Graphic doInBackground(String... params) {
										try {
											String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/UrbanManagement/FeatureServer/" + tagParts[1]+"/"+tagParts[2];
											url += "?returnZ=true&outSR="+ WkidType.wkid.value() +"&" + NetUtil.getToken();
											String retVal = NetUtil.executeHttpGet(url);
											JsonFactory jfactory = new JsonFactory();
											JsonParser jp = jfactory.createJsonParser(retVal);
											// Moves the parser onto the opening token before
											// Graphic.fromJson reads the object.
											jp.nextToken();
											Graphic graphic = Graphic.fromJson(jp);
											if (graphic.getGeometry()==null)
												return null;
											Map<String, Object> map = graphic.getAttributes();
											// Adds $-wrapped marker keys, the same style that
											// ElementDetailActivity hides from its form, carrying
											// the layer id and a layer name.
											map.put("$layerId$", tagParts[1]);
											map.put("$图层名称$", "Component");
											// Rebuilt without a symbol, keeping only the geometry
											// and the augmented attributes.
											return new Graphic( graphic.getGeometry(), null, map );
										} catch (Exception e) {
											e.printStackTrace();
											return null;
										}
									}
									
									@Override
									protected void onSuccess(Graphic result) {
										try {
											// On a failed or geometry-less fetch the marker is
											// added instead, so the point still gets marked.
											if(result==null)
												graphicsLayer.addGraphic(icon);
											else 
												GisUtil.showGisAttrCallout(mapView, result);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.myExecute(tagParts);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.myExecute();

			}

			((TextView) findViewById(R.id.tvAddr1)).setText(title);
			((TextView) findViewById(R.id.tvAddr2)).setText(text);
			((TextView) findViewById(R.id.tvOk)).setText("返回");
			findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	            	onBackPressed();
	            }
	        });
			// Removes any single-tap handler, so taps on this map do nothing.
			mapView.setOnSingleTapListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
