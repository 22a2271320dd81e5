/*
 * Shows one bookmarked place, received as a serializable PlaceInfo under the "data" extra, on a
 * map that does not respond to input. Its summary goes into the address text, and a MapPanel is
 * centred on its coordinates with a single marker at zoom level 17.
 */
package com.eltara.slink.dalnotor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.map.view.GeoPoint;
import app.map.view.MapItem;
import app.map.view.MapPanel;

import app.model.PlaceInfo;

import com.eltara.slink.R;

/** T맵 연동 */
public class Send2CarMapViewer extends Activity{
	
	public TextView addressView;
	public LinearLayout mapContainer;
	public PlaceInfo bookmark;
	
	/**
	 * Static, so the count carries across instances in the same process and each marker id is
	 * distinct, e.g. pmarker0, then pmarker1.
	 */
	public static int markerCount = 0;
	
	public MapPanel mapView;
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send2car_viewer);
		
		bookmark = (PlaceInfo)getIntent().getSerializableExtra("data");
		addressView = (TextView)findViewById(R.id.txtAddress);
		// When summary is null, the address view keeps the text it has from the layout.
		if(bookmark.summary!=null){
			addressView.setText(bookmark.summary);	
		}
		
		mapContainer = (LinearLayout)findViewById(R.id.tmapView);
		mapView = new MapPanel(Send2CarMapViewer.this);
		mapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
	
		mapContainer.addView(mapView);
		
		mapView.setTrackingMode(false);
		// Tracking and input are turned off here, and with scroll zoom disabled below, the map
		// stays fixed on the bookmark.
		mapView.setEnabled(false);
		
		
		// Both setCenterPoint and the GeoPoint constructor take longitude first.
		mapView.setCenterPoint(bookmark.longitude, bookmark.latitude);
		
		
		
		// 마커를 찍어 현재의 등록된 위치를 알려준다.
		GeoPoint tp = new GeoPoint(bookmark.longitude,bookmark.latitude);
		MapItem marker = new MapItem();
		Bitmap markerIcon;
		markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.poi_dot);
		marker.longitude = tp.longitude;
		marker.latitude = tp.latitude;
		bookmark.getName();
		marker.drawType = 2;
		marker.icon = markerIcon;
		String markerId = String.format("pmarker%d",markerCount++);
		
		// The map puts the marker into its marker layer and requests a redraw.
		marker.id = markerId;
		mapView.updateMarker(marker);
		
		mapView.setZoomLevel(17);
		
		mapView.setUserScrollZoomEnable(false);
		
		
	}
	
}
