/*
 * If the result list is null, message 0 is sent to the activity's resultHandler and nothing else
 * happens. Otherwise every item is copied into a new list and wrapped as a PlaceInfo, the loading
 * animation stops, and Send2CarResultAct starts with the list and the search keyword.
 */
package dalnotor.listeners;

import android.content.Intent;

import app.map.view.LocationItem;
import app.map.view.ApiClient;
import app.model.PlaceInfo;

import com.eltara.slink.dalnotor.Send2CarResultAct;
import com.eltara.slink.dalnotor.Send2CarSearchAct;

import java.util.ArrayList;

/**
 * Turns POI search results into PlaceInfo objects and opens the result screen with them and
 * the search keyword.
 */
public class SearchResultCallback implements ApiClient.ResultListener {

	public final Send2CarSearchAct activity;
	
	public SearchResultCallback(Send2CarSearchAct searchAct) {
		activity = searchAct;
	}

	@Override
	public void onResults(ArrayList<LocationItem> pois) {

		ArrayList<LocationItem> searchResult = new ArrayList<LocationItem>();
		searchResult.clear();

		// Only null takes this path; an empty list still opens the result screen with no entries.
		if (pois == null) {
			activity.resultHandler.sendEmptyMessage(0);
			return;
		}
		for( int i=0; i<pois.size(); i++ )
		{

			LocationItem _data = pois.get(i);
			searchResult.add(_data);
			String name	    	= _data.name.toString();
			String address		= _data.getAddress().replace("null", "");
			String tel			= _data.getTel().toString();
		}
		searchResult.size();
		
		ArrayList<PlaceInfo> datas = new ArrayList<PlaceInfo>();
		for (int i = 0; i < searchResult.size(); i++) {
			datas.add(new PlaceInfo(searchResult.get(i)));
		}
		// The animation is stopped before the next screen is launched.
		activity.loadingAnimation.stop();
		Intent intent = new Intent(activity, Send2CarResultAct.class);
		// The list travels as an extra named "datas"; PlaceInfo is serializable.
		intent.putExtra("datas", datas);
		// The keyword is read from activity.searchText at the time the results arrive.
		intent.putExtra("keyWord", activity.searchText);
		activity.startActivity(intent);
	}

}
