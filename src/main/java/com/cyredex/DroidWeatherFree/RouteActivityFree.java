/*
 * Starts the app with an action bar of four tabs and swaps the matching fragment into the content
 * area whenever a tab is selected. The map view and the current route live in static fields, so
 * fragments, overlays and tests reach them without a reference to the activity. The METAR and TAF
 * lists are built from the shared SAX handlers' results at the moment their tab is selected.
 */
package com.cyredex.DroidWeatherFree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.cyredex.DroidWeather.R;
import com.cyredex.DroidWeather.XML.MetarRouteHandler;
import com.cyredex.DroidWeather.XML.TAFRouteHandler;
import com.cyredex.DroidWeather.fragment.MapFragment;
import com.cyredex.DroidWeather.fragment.MetarBaseAdapter;
import com.cyredex.DroidWeather.fragment.RouteFragment;
import com.cyredex.DroidWeather.fragment.TAFListviewAdapter;
import com.cyredex.DroidWeather.model.Route;
import com.google.android.maps.MapView;

/**
 * The launcher activity: four tabs, Route, METAR, TAF and Map, each shown in the content area.
 */
public class RouteActivityFree extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Set anew by every onCreate with the maps key, so only the latest activity's view is held.
	 */
	public static MapView mMapView;
	/** The last route fetched; empty until then. */
	public static Route route = new Route();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(this, getString(R.string.maps_api_key));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which calls onTabSelected and shows the route form.
		for (int title : new int[] { R.string.tab_route, R.string.tab_metar, R.string.tab_taf, R.string.tab_map })
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
	}

	/**
	 * The lists take the reports of the last fetch each time their tab is shown.
	 */
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		Fragment fragment;
		switch (tab.getPosition()) {
		case 1:
			SherlockListFragment metars = new SherlockListFragment();
			// A new adapter on each selection wraps the handler's current list.
			metars.setListAdapter(new MetarBaseAdapter(this, MetarRouteHandler.getInstance().getMetars()));
			fragment = metars;
			break;
		case 2:
			SherlockListFragment tafs = new SherlockListFragment();
			// TAFRouteHandler replaces its list on each parse, so an adapter built before a fetch
			// would still show the old records.
			tafs.setListAdapter(new TAFListviewAdapter(this, TAFRouteHandler.getInstance().getTAFs()));
			fragment = tafs;
			break;
		case 3:
			fragment = new MapFragment();
			break;
		// Position 0 shows the route form.
		default:
			fragment = new RouteFragment();
		}
		// Replacing the content discards the previous tab's fragment, so onTabUnselected has
		// nothing left to do.
		ft.replace(android.R.id.content, fragment);
	}

	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
