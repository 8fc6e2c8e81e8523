/*
 * Shows the details of one stored test cycle: its date, carrier, network technology icon, main
 * score or bitrate, the national and local benchmark rows, a level image and a map. a() reads the
 * CycleHistoric from the argument bundle and looks up its JobSummary in JobStore. On a miss,
 * startLoading runs HistoryDetailLoadThread and blocks for up to 8 seconds. onCreateView fills the
 * views and picks the score path or the bitrate path by scenario type, finding each group's
 * maximum before adding that group's rows. It adds the map fragment only once and registers
 * mapLayoutListener on its container, and updateMap then places at most one marker or fits the
 * camera to a city's coordinates.
 */
package com.pelrolor.UIViews;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Constants.TechnoLevel;
import com.pelrolor.Constants.Unit;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.JobClass.JobResult;
import com.pelrolor.JobClass.JobSummary;
import com.pelrolor.Storage.JobStore;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HistoryDetailFragment extends Fragment{

	static final String TAG = HistoryDetailFragment.class.getSimpleName();

	/**
	 * Read from the arguments under the key "CycleHistoric"; onCreateView and updateMap read it
	 * without a null check.
	 */
	CycleHistoric cycleHistoric;
	JobStore jobStore;
	/**
	 * Stays null when neither the store nor the loader produced a summary; the benchmark rows and
	 * the level image are then skipped.
	 */
	JobSummary jobSummary;
	ImageView levelImageView;
	Resources resources;
	DecimalFormat decimalFormat;

	boolean unusedFlag = false;

	/**
	 * Parallel lists: each benchmark row appends its separator view, its value and its
	 * "#"-prefixed color at the same index, so index i in all three lists refers to the same row.
	 */
	List<View> nationalViews, localViews;
	List<Integer> nationalScores, localScores;
	List<Long> nationalBitrates, localBitrates;
	List<String> nationalColors, localColors;

	/**
	 * Group maximums, filled in onCreateView before any row of that group is added and passed to
	 * addBenchmarkItem as maxValue.
	 */
	int maxNationalScore = 0, maxLocalScore = 0;
	long maxNationalBitrate = 0, maxLocalBitrate = 0;

	/**
	 * Kept across view recreations, so that onCreateView adds the map fragment only the first
	 * time.
	 */
	SupportMapFragment mapFragment;
	View mapFragmentLayout;

	GoogleMap googleMap;
	boolean unusedFlag2 = false;
	BitmapDescriptor markerIcon;

	Thread loadThread;

	Activity activity;
	DisplayMetrics displayMetrics;
	Unit unit;

	/**
	 * Loaded lazily, on the first city lookup in updateMap, and reused after that.
	 */
	HashMap<String, double[]> cityCoordinates;

	int unusedCount;

	/**
	 * The bundle must hold a parcelable under "CycleHistoric", because a() dereferences
	 * cycleHistoric through getJobId() right after reading it.
	 */
	public static HistoryDetailFragment newInstance(Bundle args) {

		HistoryDetailFragment f = new HistoryDetailFragment();
		f.g(args);
		return f;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		resources = m().getResources();
		if (j() != null){
			cycleHistoric = j().getParcelable("CycleHistoric");
		}

		// These lists are allocated here, before onCreateView appends one entry per benchmark row.
		nationalViews = new ArrayList<View>();
		localViews = new ArrayList<View>();
		nationalScores = new ArrayList<Integer>();
		localScores = new ArrayList<Integer>();

		nationalBitrates = new ArrayList<Long>();
		localBitrates = new ArrayList<Long>();
		nationalColors = new ArrayList<String>();
		localColors = new ArrayList<String>();

		jobStore = new JobStore(m());
		// The lookup is by the cycle's job id. On a miss, startLoading blocks this thread for up
		// to 8 seconds, and benchmark rows appear only if jobSummary is non-null by the time
		// onCreateView runs.
		JobSummary jobSummaryTmp = jobStore.getJobSummary(cycleHistoric.getJobId());
		if(jobSummaryTmp != null)
			jobSummary = jobSummaryTmp;
		else
			startLoading();
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {

		FragmentManager fm = o();
		if(fm != null){
			fm.a().a(this).a();
		}

		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		activity = m();

		// unit and decimalFormat must be set before any rows are built, because the long overload
		// of addBenchmarkItem formats its bitrates with decimalFormat.
		unit = AppUtils.getUnit(activity);
		decimalFormat = AppUtils.getDecimalFormat(unit);
		displayMetrics = resources.getDisplayMetrics();

		View result =  inflater.inflate(R.layout.history_details_layout, container, false);

		TextView testDateLabel = (TextView)result.findViewById(R.id.testDateLabel);
		Typeface myfont = Typeface.createFromAsset(m().getAssets(),"fonts/Lato-Regular.ttf");
		testDateLabel.setTypeface(myfont);
		// The timestamp is in seconds and is scaled to milliseconds in long arithmetic. For
		// example, 1500000000 becomes 1500000000000, which would overflow an int.
		testDateLabel.setText(new Date(cycleHistoric.getTimestamp()*1000L).toLocaleString());

		TextView scoreLabel = (TextView)result.findViewById(R.id.scoreLabel);
		Typeface myfont2 = Typeface.createFromAsset(m().getAssets(),"fonts/Lato-Black.ttf");
		scoreLabel.setTypeface(myfont2);

		TextView pointsLabel = (TextView)result.findViewById(R.id.pointsLabel);
		Typeface myfont3 = Typeface.createFromAsset(m().getAssets(),"fonts/Lato-Light.ttf");
		pointsLabel.setTypeface(myfont3);

		ImageView technoImageView = (ImageView)result.findViewById(R.id.technoImageView);
		TextView carrierTextView = (TextView)result.findViewById(R.id.carrierTextView);
		technoImageView.setColorFilter(resources.getColor(R.color.default_text_color));

		// The fallback order is carrier, then operator, then the empty string, so setText never
		// receives null.
		String carrier = cycleHistoric.getCarrier();
		if(carrier == null || carrier.equals("")){
			carrier = cycleHistoric.getOperator();
			if(carrier == null || carrier.equals("")){
				carrier = "";
			}
		}
		carrierTextView.setText(carrier);

		TechnoLevel technolevel = cycleHistoric.getTechnoLevel();
		// When the stored level is null or _NOTAVAILABLE and there are at least two details, the
		// level is derived from detail index 1.
		if((technolevel == null || technolevel == TechnoLevel._NOTAVAILABLE) && cycleHistoric.getDetails().size() > 1){
			technolevel =  AppUtils.getTechnoLevel(cycleHistoric.getDetails().get(1));
		}
		// The enum switch below would throw on null, so a missing level becomes _NOTAVAILABLE and
		// falls to the default case.
		if(technolevel == null){
			technolevel = TechnoLevel._NOTAVAILABLE;
		}
		
		switch (technolevel) {
		case _2G:
			technoImageView.setImageResource(R.drawable.ic_2g);
			break;
		case _3G:
			technoImageView.setImageResource(R.drawable.ic_3g);
			break;
		case _4G:
			technoImageView.setImageResource(R.drawable.ic_4g);
			break;
		case _4G_plus:
			technoImageView.setImageResource(R.drawable.ic_4g_plus);
			break;
		case _WIFI:
			technoImageView.setImageResource(R.drawable.ic_wifi);
			// For Wi-Fi, the carrier label set above is replaced by the upper-cased Wi-Fi name.
			carrierTextView.setText(cycleHistoric.getWifiName().toUpperCase());
			break;
		default:
			break;
		}
		
		float bitRate, suffix = 1000;
		long time;

		// FULL scenarios show the score with US digits and a space as the group separator, so
		// 12345 is displayed as "12 345".
		if (cycleHistoric.getScenarioType() == ScenarioType.FULL){
			DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			scoreLabel.setText(formatter.format(cycleHistoric.getScore()));
			pointsLabel.setText(resources.getString(R.string.result_points));

			try{
				if(jobSummary != null){
					// Both maximums are computed first because every row in a group receives that
					// group's maximum.
					for(int i=0; i < jobSummary.getNationalResults().size(); i++){
						if(maxNationalScore < jobSummary.getNationalResults().get(i).getScore())
							maxNationalScore = jobSummary.getNationalResults().get(i).getScore();
					}
	
					for(int i=0; i < jobSummary.getLocalResults().size(); i++){
						if(maxLocalScore < jobSummary.getLocalResults().get(i).getScore())
							maxLocalScore = jobSummary.getLocalResults().get(i).getScore();
					}
	
	
					for(int i=0; i < jobSummary.getNationalResults().size(); i++){
						addBenchmarkItem((ViewGroup)result.findViewById(R.id.nationalLayout),
								jobSummary.getNationalResults().get(i), inflater, maxNationalScore, nationalViews, nationalScores, nationalColors);
					}

					for(int i=0; i < jobSummary.getLocalResults().size(); i++){
						addBenchmarkItem((ViewGroup)result.findViewById(R.id.localLayout),
								jobSummary.getLocalResults().get(i), inflater, maxLocalScore, localViews, localScores, localColors);
					}
				}
			}catch (Exception e) {
				// Any exception stops the remaining rows from being added, but rows that were
				// already added stay in the layout.
				e.printStackTrace();
			} 
			
		}
		else if (cycleHistoric.getScenarioType() == ScenarioType.QUICK){

			// QUICK scenarios: a zero stored bitrate, when at least two details exist, is replaced
			// by detail 1's byte count and duration. Otherwise the bitrate is scaled over a time
			// of 1000, so 800 becomes 800*1000/8 = 100000.
			bitRate = cycleHistoric.getBitrate();
			if(bitRate == 0 && cycleHistoric.getDetails().size() > 1){
				bitRate = cycleHistoric.getDetails().get(1).getBytes() ;
				time = cycleHistoric.getDetails().get(1).getDuration();
			}
			else {
				time = 1000;
				bitRate = bitRate * suffix /8;
			}
			
			// The cast to long drops the fractional part of bitRate before conversion.
			scoreLabel.setText(decimalFormat.format(AppUtils.convertBitrate(Unit.MBPS, time, (long)bitRate)));
			pointsLabel.setText(resources.getString(R.string.bitrate_unit_mbps));

			try{
				if(jobSummary != null){
					for(int i=0; i < jobSummary.getNationalResults().size(); i++){
						if(maxNationalBitrate < jobSummary.getNationalResults().get(i).getBitrate())
							maxNationalBitrate = jobSummary.getNationalResults().get(i).getBitrate();
					}
	
					for(int i=0; i < jobSummary.getLocalResults().size(); i++){
						if(maxLocalBitrate < jobSummary.getLocalResults().get(i).getBitrate())
							maxLocalBitrate = jobSummary.getLocalResults().get(i).getBitrate();
					}
	
					for(int i=0; i < jobSummary.getNationalResults().size(); i++){
						addBenchmarkItem((ViewGroup)result.findViewById(R.id.nationalLayout),
								jobSummary.getNationalResults().get(i), inflater, maxNationalBitrate, nationalViews, nationalBitrates, nationalColors);
					}
	
					for(int i=0; i < jobSummary.getLocalResults().size(); i++){
						addBenchmarkItem((ViewGroup)result.findViewById(R.id.localLayout),
								jobSummary.getLocalResults().get(i), inflater, maxLocalBitrate, localViews, localBitrates, localColors);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			} 

		}

		// Both layouts are shown whatever the scenario and even without a summary, in which case
		// they stay empty.
		result.findViewById(R.id.nationalLayout).setVisibility(View.VISIBLE);
		result.findViewById(R.id.localLayout).setVisibility(View.VISIBLE);

		
		try{
			levelImageView = (ImageView)result.findViewById(R.id.levelImageView);

			if(jobSummary != null){
				// Levels 0 to 5 each select a drawable; any other value leaves the background
				// unchanged.
				switch (jobSummary.getLevel()) {
				case 0:
					levelImageView.setBackgroundResource(R.drawable.level_0);
					break;
				case 1:
					levelImageView.setBackgroundResource(R.drawable.level_1);
					break;
				case 2:
					levelImageView.setBackgroundResource(R.drawable.level_2);
					break;
				case 3:
					levelImageView.setBackgroundResource(R.drawable.level_3);
					break;
				case 4:
					levelImageView.setBackgroundResource(R.drawable.level_4);
					break;
				case 5:
					levelImageView.setBackgroundResource(R.drawable.level_5);
					break;
				default:
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// configure the map
		if(mapFragment == null){
			// Created only when mapFragment is null, so recreating the view does not add a second
			// map fragment to the same container.
			mapFragment = SupportMapFragment.a();
			// A new map fragment is created and placed into mapfragment_layout the first time the
			// view is created.
			p().a().a(R.id.mapfragment_layout, mapFragment).a();
		}

		mapFragmentLayout = result.findViewById(R.id.mapfragment_layout);
		if(mapFragmentLayout != null)
			if(mapFragmentLayout.getViewTreeObserver().isAlive()){
				// The listener is registered again on each onCreateView, on the newly inflated
				// container.
				mapFragmentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mapLayoutListener);
			}

		return result;
	}

	/**
	 * Builds one score row. The separator starts invisible and gets the shared
	 * separatorLayoutListener. The lists are appended only after the carrier color parses, so a
	 * bad color still adds a row that shows the name but has no list entries.
	 */
	void addBenchmarkItem (ViewGroup linearLayout, JobResult benchResult, LayoutInflater inflater, 
			int maxValue, List<View> viewList, List<Integer> intList, List<String> stringList){
		View benchItem = View.inflate(m(), R.layout.benchmark_item, null);

		TextView carrierName =  (TextView)benchItem.findViewById(R.id.carrierTextView);
		View lineView = (View)benchItem.findViewById(R.id.separatorLineView);
		lineView.setVisibility(View.INVISIBLE);
		if(lineView != null)
			if(lineView.getViewTreeObserver().isAlive()){
				lineView.getViewTreeObserver().addOnGlobalLayoutListener(separatorLayoutListener);
			}

		TextView scoreValue =  (TextView)benchItem.findViewById(R.id.scoreTextView);

		try{
			carrierName.setText(benchResult.getCarrierName());

			// The stored color has no '#', so "FF0000" is parsed as "#FF0000".
			carrierName.setTextColor(Color.parseColor("#" + benchResult.getColor()));

			viewList.add(lineView);
			intList.add(benchResult.getScore());
			stringList.add("#" + benchResult.getColor());
			
			scoreValue.setText(benchResult.getScore() + " " + resources.getString(R.string.result_points));
			scoreValue.setTextColor(Color.parseColor("#" + benchResult.getColor()));
		}catch (Exception e) {
		}

		linearLayout.addView(benchItem);
	}

	/**
	 * The bitrate counterpart of the row builder: it stores the raw bitrate in intList and
	 * displays it converted over a time of 1000, with the unit appended without a space.
	 */
	void addBenchmarkItem (ViewGroup linearLayout, JobResult benchResult, LayoutInflater inflater, 
			long maxValue, List<View> viewList, List<Long> intList, List<String> stringList){
		View benchItem = View.inflate(m(), R.layout.benchmark_item, null);

		TextView carrierName =  (TextView)benchItem.findViewById(R.id.carrierTextView);
		View lineView = (View)benchItem.findViewById(R.id.separatorLineView);
		lineView.setVisibility(View.INVISIBLE);
		if(lineView != null)
			if(lineView.getViewTreeObserver().isAlive()){
				lineView.getViewTreeObserver().addOnGlobalLayoutListener(separatorLayoutListener);
			}

		TextView scoreValue =  (TextView)benchItem.findViewById(R.id.scoreTextView);
		try{
			carrierName.setText(benchResult.getCarrierName());

			carrierName.setTextColor(Color.parseColor("#" + benchResult.getColor()));

			viewList.add(lineView);
			intList.add(benchResult.getBitrate());
			stringList.add("#" + benchResult.getColor());

			// The time of 1000 matches the value used for a stored bitrate in onCreateView, so the
			// rows and the headline use the same scale.
			float bitRate = AppUtils.convertBitrate(Unit.MBPS, 1000, benchResult.getBitrate());
			scoreValue.setText(decimalFormat.format(bitRate) + resources.getString(R.string.bitrate_unit_mbps));
			scoreValue.setTextColor(Color.parseColor("#" + benchResult.getColor()));
		}catch (Exception e) {
		}

		linearLayout.addView(benchItem);
	}

	/**
	 * Starts the loading thread and waits up to 8 seconds for it to finish
	 */
	public void startLoading() {
		loadThread = new HistoryDetailLoadThread(this);

		try {
			loadThread.start();
			// Because of the timeout, the caller continues after 8000 ms even if the loader is
			// still running; an interruption is caught and ignored.
			loadThread.join(8000);

		}catch (Exception e) {

		}
	}

	/**
	 * A single listener instance is shared by every separator view of both groups.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener separatorLayoutListener = new HistoryDetailSeparatorListener(this);

	/** 
	 * Called as soon as the MapFragment is laid out on the screen
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mapLayoutListener = new HistoryDetailMapListener(this);

	/** 
	 * Adds the markers to the map and moves the camera over them
	 */
	public void updateMap(){
		LatLngBounds bounds;
		LatLngBounds.Builder latLngBuilder
		= new LatLngBounds.Builder();
		LatLng position = null;

		if(cycleHistoric != null){
			// The details are scanned from last to first. The first one with usable coordinates
			// (neither -998 nor -997 on either axis) gets the marker, and setting i to -1 ends the
			// loop, so at most one marker is placed.
			for (int i = cycleHistoric.getDetails().size() - 1; i >= 0; i--) {
				double lat = cycleHistoric.getDetails().get(i).getLatitude();
				double lng = cycleHistoric.getDetails().get(i).getLongitude();

				if (lat != -998 && lng != -998 && lat != -997 && lng != -997) {
					position = new LatLng(lat, lng);
					latLngBuilder.include(position);
					BitmapDescriptor icon = markerIcon;
					googleMap.a(new MarkerOptions()
					.position(position)
					.a(false)
					.icon(icon));
					i =  -1;
				}
			}
			
			// The city fallback uses the lower-cased name. Entries 0–1 of the coordinate array are
			// added to the bounds, and entries 2–3 become the position, which is also added.
			if(position == null){
				for (int i = cycleHistoric.getDetails().size() - 1; i >= 0; i--) {
					String city = cycleHistoric.getDetails().get(i).getCity();
					if(city != null){
						if(cityCoordinates == null){
							cityCoordinates = AppUtils.getCityCoordinates();
						}

						double[] coor = cityCoordinates.get(city.toLowerCase());
						if(coor != null){
							latLngBuilder.include(new LatLng(coor[0], coor[1]));
							position = new LatLng(coor[2], coor[3]);
							latLngBuilder.include(position);
							i = -1;
						}
					}
				}
			}
			
			if(position != null){
				try {
					// The padding is 8 dp in pixels, rounded: a density of 2.0 gives 16.5, which
					// truncates to 16.
					bounds = latLngBuilder.build();

					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapFragment.A().getWidth(), 
							mapFragment.A().getHeight(), (int) (8 * displayMetrics.density + 0.5));

					googleMap.a(cu);

					// A second camera move to zoom 14 at googleMap.b().a runs when googleMap.b().b
					// is above 14, which limits how close the fit from a single point can end up.
					if (googleMap.b().b > 14){
						googleMap.b(CameraUpdateFactory.newLatLngZoom((googleMap.b().a), 14));
					}
				}catch (Exception e) {
					// A failure while building the bounds or moving the camera is printed, and the
					// camera keeps its last position.
					if(e != null)
						e.printStackTrace();
				}
			}
		}		
	}
}
