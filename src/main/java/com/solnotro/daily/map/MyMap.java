/*
 * Shows saved Position records as markers on an AMap 2D map and lets the user add, edit and move
 * them. onCreate opens the database, binds the MapView lifecycle, runs init, and then starts
 * getMarkers. If the intent carries a nonzero "pid", init loads that one position and centres on
 * it. Otherwise the my-location layer starts, and location fixes fill the address text, curCity
 * and curPosition. A map tap fills tmpPosition and asks for reverse geocoding. The menu passes
 * tmpPosition to PositionActivity, and its result adds a marker.
 */
package com.solnotro.daily.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.ToastUtil;
import com.solnotro.daily.BaseActionBar;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Position;

import java.util.ArrayList;
import java.util.List;

public class MyMap extends BaseActionBar implements LocationSource,
		AMapLocationListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.InfoWindowAdapter, AdapterView.OnItemSelectedListener {

	/**
	 * Passed to FromDb.getPositions together with curCity when the map shows many positions rather
	 * than one.
	 */
	public static int defaultNum = 100;

	private AMap aMap;
	private MapView mapView;
	private Position position;
	private GeocodeSearch geocoderSearch;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private TextView positionAddressTv;
	private DbUtils db;
	/**
	 * Id read from the "pid" extra; 0 means no single position was asked for.
	 */
	private int pid = 0;
	/**
	 * Reused for every map tap. Its desc stays null until reverse geocoding answers, and the
	 * "pluse" menu item checks that.
	 */
	public Position tmpPosition = new Position();
	/**
	 * Stays null until a location fix arrives with a non-null extras bundle.
	 */
	public Position curPosition;
	/**
	 * Empty until a location fix sets it from the fix's city, or a geocoded address sets it to the
	 * text before the first "市".
	 */
	public String curCity = "";

	/**
	 * Filled on the worker thread in getMarkers, then read on the main thread once the handler
	 * message arrives.
	 */
	private List<Position> markerArrays = new ArrayList<Position>();

	@SuppressLint("HandlerLeak")
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d("eventdb", markerArrays.toString());
			addMarkersToMap();
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FromDb.db(this);
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		getMarkers();

	}


	/**
	 * Runs the database read on a new thread. With a single position open, it only appends that
	 * position. Otherwise it replaces the list with positions for curCity.
	 */
	public void getMarkers() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(position!=null){
					markerArrays.add(position);
				}else{
					markerArrays = new FromDb(MyMap.this).getPositions(curCity,defaultNum);
				}
				
				// The message and its bundle carry no data; only its arrival matters.
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.setData(bundle);
				h.sendMessage(message);

			}
		}).start();

	}

	private void addMarkersToMap() {
		// add markers to map
		for (Position e : markerArrays) {
			// A position without a desc shows its title as an alert, but it still gets a marker.
			if(e.getDesc()==null){
				ToastUtil.startAlert(this, e.getTitle());
			}
			addMarker(e);
		}
		
	}

	/**
	 * Request code used by toPosition. onActivityResult matches the literal 0, so the two must
	 * stay equal.
	 */
	public int AddPositionBackCode = 0;
	/**
	 * 0 until the first usable fix zooms the camera to 16. It is then set to 1, so later fixes
	 * don't reset a zoom the user chose.
	 */
	public int autoZoom =0;

	@Override
	public void onInfoWindowClick(Marker marker) {
		// addMarker stores each Position with setObject, so this cast gets back the record behind
		// the marker.
		Position e = (Position) marker.getObject();
		toPosition(e, "edit");
	}

	private void init() {
		// Must be read before setUpMap, which checks pid to decide whether to start locating.
		pid = getIntent().getIntExtra("pid", 0);
		if (aMap == null) {
			aMap = mapView.getMap();
			// Starting zoom. It is replaced by 17 for a single position, or by 16 on the first
			// location fix.
			CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(12);
			aMap.moveCamera(cameraUpdate);
			setUpMap();
		}

		positionAddressTv = (TextView) findViewById(R.id.position_address);
		positionAddressTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the address text turns on the location layer, which matters when a pid
				// kept it off.
				setMyLocation();
			}
		});
		positionAddressTv.setText(getString(R.string.show_curr_position));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.cities,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 获取Position对象
		position = getPositionById(pid);
		if (position != null) {
			setCurrentAddress(position.getDesc());
			menuTitleStr = position.getTitle();
			menuId = R.menu.main;
		}else{
			menuId = R.menu.pluse_list;
			menuTitle = R.string.positions;
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the list for the current city. Like a list tap, it can reopen this map with a pid.
		case R.id.list:
			Intent list = new Intent();
			list.putExtra("city",curCity);
			list.setClass(this, PositionList.class);
			startActivity(list);
			return true;
			
		case R.id.pluse:
			// desc is still null before any tap, while geocoding is pending, or after it failed.
			if(tmpPosition.getDesc()==null){
				ToastUtil.startAlert(this,getString(R.string.pick_position), Color.WHITE);
			}else{
				toPosition(tmpPosition, "new");
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An id of 0 returns null without a database query. On a hit, the camera centres on the
	 * position and then zooms to 17. A DbException is printed and null is returned.
	 */
	public Position getPositionById(int id) {
		Position pp = null;
		if (id != 0) {
			try {
				pp = db.findById(Position.class, id);
				if (pp != null) {
					CameraUpdate cameraUpdate = CameraUpdateFactory
							.changeLatLng(pp.toLatLng());
					aMap.moveCamera(cameraUpdate);
					cameraUpdate = CameraUpdateFactory.zoomTo(17);
					aMap.moveCamera(cameraUpdate);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return pp;
	}

	private void setUpMap() {
		aMap.setOnMapLongClickListener(this);// 对amap添加长按地图事件监听器
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
		aMap.setOnInfoWindowClickListener(this);

		aMap.setOnMarkerDragListener(this);// 对amap添加MarkerDrag事件监听器

		// With a pid the location layer stays off, so the camera stays on the loaded position.
		if (pid == 0) {
			setMyLocation();
		}

	}

	public void setMyLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 100, 100, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Makes AMap call activate and deactivate here. Enabling the layer below is what starts
		// location updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

	}

	/**
	 * 方法必须重写
	 */
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates and releases the location proxy before the map view is destroyed.
		deactivate();
		mapView.onDestroy();

	}

	@Override
	public void onMapLongClick(LatLng point) {

	}

	@Override
	public void onMapClick(LatLng point) {
		// Clears any id and address left from an earlier use of tmpPosition. Coordinates are kept
		// as strings and parsed back for the query.
		tmpPosition.setId(0);
		tmpPosition.setDesc(null);
		tmpPosition.setTime(new MyDate().now());
		tmpPosition.setGdLat(point.latitude + "");
		tmpPosition.setGdLon(point.longitude + "");
		getAddress(new LatLonPoint(tmpPosition.getDoubleGdLat(), tmpPosition
				.getDoubleGdLon()));
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The answer arrives later in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// 0 is success. 27 and 32 get their own messages, and any other code is added to a generic
		// error text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				tmpPosition.setDesc(addressName);
				setCurrentAddress(addressName);
				// For example, "上海市浦东新区…" gives "上海". An address without "市" keeps the whole
				// string.
				curCity = addressName.split("市")[0];

			} else {
				ToastUtil.show(MyMap.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(MyMap.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(MyMap.this, R.string.error_key);
		} else {
			ToastUtil.show(MyMap.this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		// 取得可视区域的范围
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		// 点是否在这个范围内
		if (!latLngBounds.contains(Constants.SHANGHAI)) {

		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onMapLoaded() {

	}

	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {// 在marker拖动完成后被调用。
		// The marker carries its Position via setObject. The new point is not geocoded; the
		// position keeps its own desc.
		Position pp = (Position) marker.getObject();
		// Coordinates are stored as strings, just as in onMapClick.
		pp.setGdLat(marker.getPosition().latitude + "");
		pp.setGdLon(marker.getPosition().longitude + "");
		// Cleared so the record counts as unsynced, as the edit screens also do after local
		// changes.
		pp.setSync(false);
		try {
			db.saveOrUpdate(pp);
			ToastUtil.startAlert(this, "新坐标已更新："+pp.getDesc());
		} catch (DbException e) {
			ToastUtil.startAlert(this, "新坐标已更新失败");
			e.printStackTrace();
		}

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	/**
	 * Called with "edit" from an info-window click and with "new" from the menu. PositionActivity
	 * returns the saved id as "pid".
	 */
	public void toPosition(Position e, String action) {
		Intent intent = new Intent();
		intent.putExtra("position", e);
		intent.putExtra("action", action);
		intent.setClass(this, PositionActivity.class);
		startActivityForResult(intent, AddPositionBackCode);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				// 获取传回的位置信息
				int pid = data.getIntExtra("pid", 0);
				// Reassigning position also makes addMarker open the info window, and stops
				// onItemSelected from reloading markers.
				position = getPositionById(pid);
				// PositionActivity.deleteObj also returns RESULT_OK, so deleted records get no new
				// marker.
				if (!position.getDeleted()) {
					addMarker(position);
				}
				break;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		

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
	
	@Override
	public void onLocationChanged(AMapLocation aLocations) {
		// mListener is null after deactivate, so fixes that arrive late are ignored.
		if (mListener != null && aLocations != null) {
			mListener.onLocationChanged(aLocations);// 显示系统小蓝点
			Bundle locBundle = aLocations.getExtras();
			// Zoom, city, address and curPosition change only when the fix carries an extras
			// bundle. Otherwise only the blue dot moves.
			if (locBundle != null) {
				if(autoZoom == 0){
					CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(16);
					aMap.moveCamera(cameraUpdate);
					autoZoom = 1;
				}
				String address = locBundle.getString("desc");
				curCity = aLocations.getCity();
				setCurrentAddress(address);
				// Built from the fix's coordinates as strings, with the address as its title.
				curPosition = new Position(0,
						aLocations.getLatitude() + "",
						aLocations.getLongitude() + "");
				curPosition.setTitle(address);
				curPosition.setTime(new MyDate().now());
			}
		}
		
	}

	public void setCurrentAddress(String address) {
		positionAddressTv.setText(address);
	}

	/**
	 * Needs curPosition, so it depends on an earlier fix with extras.
	 */
	public void backFromAutoServer() {
		curPosition.setSync(true);
		curPosition.setCtype("Position");
		saveToDb(curPosition);
	}


	public void saveToDb(Position p) {
		try {
			db.saveOrUpdate(p);
			addMarker(p);
			// A successful save also closes this map.
			finish();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void addMarker(Position e) {
		LatLng m = e.toLatLng();

		// Anchored at its centre, with the short time as title and "title\ndesc" as snippet. It is
		// draggable, so onMarkerDragEnd can save moves.
		Marker marker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(m)
				.title(e.getShortTime())
				.icon(BitmapDescriptorFactory.defaultMarker(30.0f))
				.snippet(e.getTitle() + "\n" + e.getDesc()).draggable(true));

		// Only the single-position view opens the info window on its own.
		if (position != null) {
			marker.showInfoWindow();
		}
		// onInfoWindowClick and onMarkerDragEnd both cast this object back to Position.
		marker.setObject(e);

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Reuses an existing proxy and asks for updates at least 2000 ms and 10 m apart.
		mAMapLocationManager.requestLocationUpdates("lbs",
				2000, 10,
				this);
	}

	@Override
	public void deactivate() {
		// Clearing the listener first drops fixes still in flight. Nulling the proxy makes the
		// next activate create a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The parameter named position hides the field, hence this.position. Markers reload only
		// when the map shows many positions.
		if(aMap!=null&&this.position==null){
			getMarkers();
		}
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	public void zoomTo(LatLng latlng, int n){
		// Centres the camera first and then zooms, the same way getPositionById does.
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latlng);
		aMap.moveCamera(cameraUpdate);
		cameraUpdate = CameraUpdateFactory.zoomTo(n);
		aMap.moveCamera(cameraUpdate);
	}
}
