/*
 * Shows a station map from a bundled HTML page in a WebView and lets the user jump to the station
 * nearest their position. onResume registers listeners for the GPS and network providers, which
 * store each new fix in mLocation, and onPause removes them. A tap on the GPS button compares that
 * fix with each line's station coordinates through getClosestDistance, picks the line whose best
 * station is nearest, and calls the page's focusStation function with that station's code. The
 * page can call openImage through WebAppInterface, which stores the id in clickedmapid, switches
 * to the line fragment and posts a message that highlights the line tab.
 */
package com.fenbetec.nexttrain.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.utils.FCDTools;
import com.fenbetec.nexttrain.widget.Navigation;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

public class MapFragment extends BaseFragment implements View.OnClickListener {

    Handler handler = new Handler();

    private WebView mWebViewBaseMap;
    private WheelView mLineWheel;
    private WheelView mStationWheel;
    private Button mBtnGps;
    private View mView;
    private String[] mLineArray;

    private Location mLocation;
    private LocationManager mLocationManager = null;
    private boolean onLineChangeForGpsPoint;
    int stationGpsPosition;

    private NearbyListener gpsListener = new NearbyListener();
    private NearbyListener networkListener = new NearbyListener();

    ImageView ib_map;
    /**
     * Static, so the id stored by openImage outlives this fragment instance; it stays empty until
     * a station is chosen.
     */
    public static String clickedmapid = "";

    private static double EARTH_RADIUS;// earth radius

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onResume sets this shared tag again, so it is restored whenever the fragment returns to
        // the screen.
        BaseFragmentActivity.currFragTag = "map";

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Map Search", "Map Search");
        FlurryAgent.logEvent("Map Search", articleParams, true);

        mView = inflater.inflate(R.layout.fragment_map, container, false);

        // Must run before onResume, which calls requestLocationUpdates on mLocationManager and
        // would otherwise find it null.
        initLocation();
        initView();
        initBaseMapWebView();

        // openImage clears the flag, so the next creation skips the toast once; the flag is then
        // reset to true so later creations show it again.
        if (CoreData.showmaptoast) {
            String string = getString(R.string.toast_map);
            showToast(getActivity(), string);
        }
        CoreData.showmaptoast = true;

        return mView;
    }

    private void initView() {
        mWebViewBaseMap = (WebView) mView.findViewById(R.id.wv_map);
        mBtnGps = (Button) mView.findViewById(R.id.btn_gps);
        mBtnGps.setOnClickListener(this);

    }

    @SuppressLint("NewApi")
    private void initBaseMapWebView() {
        mWebViewBaseMap.getSettings().setJavaScriptEnabled(true);
        mWebViewBaseMap.setVerticalScrollBarEnabled(false);
        // Exposes WebAppInterface to the page's JavaScript under the name imagelistner, so script
        // can call window.imagelistner.openImage(id).
        mWebViewBaseMap.addJavascriptInterface(new WebAppInterface(getActivity()), "imagelistner");
        mWebViewBaseMap.setBackgroundColor(0); // transparent
        mWebViewBaseMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Skips the cache, so the asset page is loaded fresh each time the fragment is created.
        mWebViewBaseMap.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewBaseMap.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebViewBaseMap.loadUrl("file:///android_asset/" + "index_new_by_jm.html");

    }

    /**
     * JavaScript bridge: opens the line view for the station clicked on the map.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The tab highlight is posted to mHandler rather than done here, because JavaScript
         * interface methods run on a WebView background thread and mHandler was built on the main
         * thread.
         */
        @JavascriptInterface
        public void openImage(String idStr) {

            System.out.println("openimg " + idStr);

            clickedmapid = idStr;

            ((BaseFragmentActivity) getActivity()).switchFragment("line");
            mHandler.obtainMessage(1).sendToTarget();
            CoreData.showmaptoast = false;
        }

    }

    /**
     * After a page finishes loading, onPageFinished scrolls the map to offset (10, 35) and injects
     * the click-handler script; the other overrides only defer to WebViewClient.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

            return super.shouldOverrideUrlLoading(webview, url);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            webview.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(webview, url);
            mWebViewBaseMap.scrollTo(10, 35);
            addImageClickListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

    }

    /**
     * Only message 1 does anything; any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // The line tab is shown now: the bottom bar marks it, as after a tap on Line.
                CoreData.CurrentClickedTag = "line";
                ((Navigation) getActivity().findViewById(R.id.include_navigation_bar)).setNavigationClick(1);
                break;
            default:
                break;

            }
        }
    };

    private void requestLocationUpdatesByNetwork() {
        // A minimum time and distance of 0 ask for every update the network provider produces.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        // Seeds mLocation with the last network fix, so a GPS button tap before the first callback
        // can still find a station; this may be null if no fix exists yet.
        mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private void requestLocationUpdatesByGps() {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both registrations are dropped on pause so no fixes arrive while the fragment is off
        // screen; removeUpdates skips the call if the manager was never set.
        removeUpdates(gpsListener);
        removeUpdates(networkListener);
    }

    private void removeUpdates(NearbyListener nearbyListener) {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(nearbyListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseFragmentActivity.currFragTag = "map";

        // Registered on every resume to pair with the removal in onPause.
        requestLocationUpdatesByGps();
        requestLocationUpdatesByNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_gps:
            // Either enabled provider is enough to try; enabled does not mean a fix exists, and
            // setStationByLocation deals with a null location.
            if ((checkGPSLocation() || checkNetWorkLocation())) {
                setStationByLocation();
            } else {
                String string = getString(R.string.no_gps);
                showToast(getActivity(), string);
            }
            break;

        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    private void setStationByLocation() {
        Log.d("xx", "setstat=location=>" + mLocation);
        // With no fix, the dialog appears only when there is also no network connection; otherwise
        // the tap does nothing.
        if (mLocation == null) {
            if (!isNetworkConnected()) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.no_location)
                        .setNegativeButton(R.string.no_gps_close, null).show();
            }
            return;
        }

        // Each result is {distance, station index} for the nearest station on that line.
        double[] closestAelgps = getClosestDistance(R.array.Airport_Express_GPS);
        double[] closestTclgps = getClosestDistance(R.array.Tung_Chung_Line_GPS);
        double[] closestWrlgps = getClosestDistance(R.array.West_Rail_Line_GPS);
        double[] closestTKOgps = getClosestDistance(R.array.TKO_station_item_gps);

        // line: 0 = West Rail, 1 = Tung Chung, 2 = Airport Express, 3 = Tseung Kwan O
        int line = 0;
        double[] closestLine = closestAelgps;

        for (int i = 0; i < closestAelgps.length; i++) {
            System.out.println("closedis: ael" + closestAelgps[i]);
            closestLine = closestAelgps;
            line = 2;
        }

        for (int i = 0; i < closestTclgps.length; i++) {
            System.out.println("closedis: tcl" + closestTclgps[i]);
            if (closestTclgps[0] < closestLine[0]) {
                closestLine = closestTclgps;
                line = 1;
            }
        }
        for (int i = 0; i < closestWrlgps.length; i++) {
            System.out.println("closedis: wrl" + closestWrlgps[i]);
            if (closestWrlgps[0] < closestLine[0]) {
                closestLine = closestWrlgps;
                line = 0;

            }
        }
        for (int i = 0; i < closestTKOgps.length; i++) {
            System.out.println("closedis: tkl" + closestTKOgps[i]);
            if (closestTKOgps[0] < closestLine[0]) {
                closestLine = closestTKOgps;
                line = 3;

            }
        }

        // Index 1 of the pair holds the station position, stored as a double and cast back to int.
        setStationFromGps(line, (int) closestLine[1]);

    }

    private void initLocation() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean checkGPSLocation() {
        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    private boolean checkNetWorkLocation() {
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return networkEnabled;
    }

    /**
     * Only onLocationChanged acts; both providers write the same field, so whichever fix arrived
     * last is used. Two instances let each provider's registration be removed on its own.
     */
    private class NearbyListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Lines other than 0, 1 and 3 fall through to the Airport Express codes. The position comes
     * from the same line's GPS array, so each code array must list its stations in that order and
     * be at least as long.
     */
    private void setStationFromGps(int line, int position) {
        System.out.println("positiongps: " + position + " " + line);

        String[] wrlStationCodes = getResources().getStringArray(R.array.West_Rail_Line_Code);
        String[] tclStationCodes = getResources().getStringArray(R.array.Tung_Chung_Line_Code);
        String[] aelStationCodes = getResources().getStringArray(R.array.Airport_Express_Code);
        String[] TKLStationCodes = getResources().getStringArray(R.array.Tseung_Kwan_O_Line_Code);

        if (mWebViewBaseMap == null)
            return;

        final String stationCode;
        if (line == 0) {
            stationCode = wrlStationCodes[position];
        } else if (line == 1) {
            stationCode = tclStationCodes[position];
        } else if (line == 3) {
            stationCode = TKLStationCodes[position];
        } else {
            stationCode = aelStationCodes[position];
        }

        // A javascript: URL runs focusStation in the already loaded page, with the station code
        // passed as a single-quoted string.
        mWebViewBaseMap.loadUrl("javascript:" + "focusStation('" + stationCode + "')");

        mWebViewBaseMap.invalidate();
    }

    /**
     * Returns {smallest distance, its index}. The first station is the initial candidate. An
     * empty array yields {0, 0}.
     */
    private double[] getClosestDistance(int id) {
        String[] coordinatesArray = getResources().getStringArray(id);
        int closestPosition = 0;
        double smallestDistance = 0;
        int stationSize = coordinatesArray.length;

        for (int i = 0; i < stationSize; i++) {
            double distance = FCDTools.getDistance(mLocation, coordinatesArray[i]);
            // The i == 0 test seeds the search with the first station, so the starting 0 never
            // wins. Example: distances 500, 300, 300 give {300, 1}, as the strict comparison keeps
            // the first of equal values.
            if (i == 0 || (smallestDistance > distance)) {
                smallestDistance = distance;
                closestPosition = i;
            }
        }
        double[] shortestdis = new double[2]; // dis, position
        shortestdis[0] = smallestDistance;
        shortestdis[1] = closestPosition;

        return shortestdis;
    }

    /**
     * Runs a script in the page that gives each element with tag planetmap an onclick handler
     * which alerts that element's id.
     */
    private void addImageClickListner() {
        String urlString = "javascript:" + "(function(){"
                + "var objs = document.getElementsByTagName(\"planetmap\"); alert(\"aa\")" + "for(var i=0;i<objs.length;i++) " +
                " {    objs[i].onclick=function() " + "     {         alert(this.id) ;" +

                "        //window.imagelistner.openImage(this.alt);" + "      }  }" + "})()";
        mWebViewBaseMap.loadUrl(urlString);

    }

}
