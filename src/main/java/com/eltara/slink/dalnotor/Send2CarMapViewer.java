package com.eltara.slink.dalnotor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.map.view.b0;
import app.map.view.i0;
import app.map.view.v;

import app.model.WifiDeviceInfo;

import com.eltara.slink.R;

/** T맵 연동 */
public class Send2CarMapViewer extends Activity{
	
	/**
	 * Shows a single bookmark as a fixed, non-interactive map with one marker.
	 */
	public TextView addressView;
	public LinearLayout mapContainer;
	public WifiDeviceInfo bookmark;
	
	/**
	 * Static, so it grows across every instance of this screen and keeps marker ids unique for the
	 * life of the process.
	 */
	public static int markerCount = 0;
	
	public i0 mapView;
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send2car_viewer);
		
		// The "data" extra is assumed to be present; when it is missing, the next line throws.
		bookmark = (WifiDeviceInfo)getIntent().getSerializableExtra("data");
		addressView = (TextView)findViewById(R.id.txtAddress);
		if(bookmark.summary!=null){
			addressView.setText(bookmark.summary);	
		}
		
		mapContainer = (LinearLayout)findViewById(R.id.tmapView);
		mapView = new i0(Send2CarMapViewer.this);
		mapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
	
		mapContainer.addView(mapView);
		
		mapView.setTrackingMode(false);
		mapView.setEnabled(false);
		
		
		// Latitude comes before longitude here, while the b0 constructor below takes longitude
		// first.
		mapView.v(bookmark.latitude, bookmark.longitude);
		
		
		
		// 마커를 찍어 현재의 등록된 위치를 알려준다.
		b0 tp = new b0(bookmark.longitude,bookmark.latitude);
		v marker = new v();
		Bitmap markerIcon;
		markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.poi_dot);
		// The coordinates are copied out of tp and into the marker fields.
		marker.c = tp.b;
		marker.b = tp.a;
		bookmark.getName();
		marker.e = 2;
		marker.d = markerIcon;
		// Produces ids such as pmarker0, pmarker1 and so on.
		String markerId = String.format("pmarker%d",markerCount++);
		
		try {
			// The marker is put into the map's a collection while holding its lock, then a redraw
			// is requested.
			synchronized (mapView.D.a) {
				if (markerId == null) {
					throw new Exception("TMapView - addMarkerItem \ud568\uc218\uc758 id \ud30c\ub77c\ubbf8\ud130\uc5d0 null \uac12\uc744 \ub123\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
				}
				marker.a = markerId;
				mapView.D.a.put(markerId, marker);
				mapView.postInvalidate();
			}
		} catch (Exception e) {
			Log.e("SKT", e.toString());
		}
		
		// Zoom is set only after the marker has been added, and user scrolling and zooming are
		// turned off afterward.
		mapView.setZoomLevel(17);
		
		mapView.setUserScrollZoomEnable(false);
		
		
	}
	
}
