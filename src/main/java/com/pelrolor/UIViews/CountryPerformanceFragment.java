/*
 * Parses a JSON KPI object from the "kpi" argument and fills five tiles (score, download, upload,
 * streaming and web), each as a two-part span: the number in a heavy font and its suffix in a
 * light one. Speeds are converted into the unit chosen in app settings through AppUtils, which
 * also supplies the matching formatter and label. Icons are tinted white before the KPI check, so
 * they look the same even when no data is shown.
 */
package com.pelrolor.UIViews;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.Constants.Unit;
import com.pelrolor.UIComponents.CustomTypefaceSpan;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

 public class CountryPerformanceFragment extends
		Fragment {
	JSONObject kpi;
	Resources resources;
	Typeface heavyTypeface;
	Typeface lightTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			try {
				// Parsing is done once per fragment creation; a bad string leaves kpi null and the
				// tiles as inflated.
				kpi = new JSONObject(getArguments().getString("kpi"));
			} catch (JSONException e) {
				kpi = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.country_performance_layout,
				container, false);

		resources = getActivity().getResources();
		heavyTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Heavy.ttf");
		lightTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Light.ttf");

		ImageView scoreImage = (ImageView) view
				.findViewById(R.id.scorePerfImageView);
		ImageView downloadImage = (ImageView) view
				.findViewById(R.id.downloadPerfImageView);
		ImageView uploadImage = (ImageView) view
				.findViewById(R.id.uploadPerfImageView);
		ImageView streamingImage = (ImageView) view
				.findViewById(R.id.streamingPerfImageView);
		ImageView webImage = (ImageView) view
				.findViewById(R.id.webPerfImageView);
		scoreImage.setColorFilter(resources
				.getColor(R.color.applicationWhiteColor));
		downloadImage.setColorFilter(resources
				.getColor(R.color.applicationWhiteColor));
		uploadImage.setColorFilter(resources
				.getColor(R.color.applicationWhiteColor));
		streamingImage.setColorFilter(resources
				.getColor(R.color.applicationWhiteColor));
		webImage.setColorFilter(resources
				.getColor(R.color.applicationWhiteColor));

		TextView scoreText = (TextView) view
				.findViewById(R.id.scorePerfTextView);
		TextView downloadText = (TextView) view
				.findViewById(R.id.downloadPerfTextView);
		TextView uploadText = (TextView) view
				.findViewById(R.id.uploadPerfTextView);
		TextView streamingText = (TextView) view
				.findViewById(R.id.streamingPerfTextView);
		TextView webText = (TextView) view.findViewById(R.id.webPerfTextView);
		// Returning early keeps the layout's default texts when there is no parsed KPI.
		if (kpi == null) {
			return view;
		}
		// All reads share one try block, so the first missing key or wrong type stops the rest;
		// tiles filled before it keep their text, later ones stay as inflated.
		try {
			Unit unite = AppUtils.getUnit(getActivity());
			// The unit is fetched once and reused for conversion, formatting and labels so all
			// three agree.
			DecimalFormat formatter = AppUtils.getDecimalFormat(unite);
			
			Spannable scoreSpannable = new SpannableString(kpi.getString("sco")
					+ "\n"
					+ resources.getString(R.string.result_points));
			// Heavy covers the score digits and light starts at the newline and runs to the end;
			// e.g. "85" with label "points" gives "85\npoints", heavy 0 to 2, light 2 to 9.
			scoreSpannable.setSpan(new CustomTypefaceSpan("", heavyTypeface), 0,
					(kpi.getString("sco")).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			scoreSpannable.setSpan(new CustomTypefaceSpan("", lightTypeface),
					(kpi.getString("sco")).length(),
					(kpi.getString("sco")).length()
					+ 1 + resources.getString(R.string.result_points).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			scoreText.setText(scoreSpannable);

			// Download and upload follow the score's pattern: the converted, formatted speed in
			// heavy, then newline and unit label in light, with the end index counting the newline
			// as one character.
			String download=formatter.format(AppUtils.convert(unite,1000L,kpi.getLong("dl")));
			Spannable downloadSpannable = new SpannableString(download
					+ "\n" + AppUtils.getUnitLabel(unite,getActivity()));
			downloadSpannable.setSpan(new CustomTypefaceSpan("", heavyTypeface), 0,
					download.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			downloadSpannable.setSpan(new CustomTypefaceSpan("", lightTypeface),
					download.length(),download.length() + 1
					+ AppUtils.getUnitLabel(unite,getActivity()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			downloadText.setText(downloadSpannable);

			String upload=formatter.format(AppUtils.convert(unite,1000L,kpi.getLong("ul")));
			Spannable uploadSpannable = new SpannableString(
					upload + "\n" +  AppUtils.getUnitLabel(unite,getActivity()));
			uploadSpannable.setSpan(new CustomTypefaceSpan("", heavyTypeface), 0,
					upload.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			uploadSpannable.setSpan(new CustomTypefaceSpan("", lightTypeface),
					upload.length(),upload.length() + 1
					+ AppUtils.getUnitLabel(unite,getActivity()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			uploadText.setText(uploadSpannable);

			// Streaming and web are shown as percentages: the raw string plus "%", with only the
			// percent sign in the light font; e.g. "72" gives "72%", heavy 0 to 2, light 2 to 3.
			String streaming=kpi.getString("you");
			Spannable streamingSpannable = new SpannableString(
					streaming+ "%");
			
			streamingSpannable.setSpan(
					new CustomTypefaceSpan("", heavyTypeface), 0, streaming.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			streamingSpannable.setSpan(new CustomTypefaceSpan("", lightTypeface),
					streaming.length(), streaming.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			streamingText.setText(streamingSpannable);

			String web=kpi.getString("web");
			Spannable webSpannable = new SpannableString(web
					+ "%");
			webSpannable.setSpan(new CustomTypefaceSpan("", heavyTypeface), 0, web.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			webSpannable.setSpan(new CustomTypefaceSpan("", lightTypeface), web.length(),
					web.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			webText.setText(webSpannable);

		} catch (JSONException e) {
		}

		return view;
	}
}
