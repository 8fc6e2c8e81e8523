/*
 * Reads a JSON KPI object from the "kpi" argument string and shows its "nb" count in a
 * medium-weight font above a fixed English title in a thin font. Parsing happens once in onCreate;
 * onCreateView leaves the inflated layout untouched when parsing failed or no arguments were
 * given.
 */
package com.pelrolor.UIViews;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrolor.UIComponents.CustomTypefaceSpan;
import com.pelrolor.euroconsumers.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

 public class CountPerformanceFragment extends
		Fragment {
	JSONObject kpi;
	Resources resources;
	Typeface mediumTypeface;
	Typeface thinTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			try {
				// A malformed string sets kpi to null, which onCreateView treats as nothing to
				// show.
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
		View view = inflater.inflate(R.layout.count_performance_layout,
				container, false);

		resources = getActivity().getResources();
		mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Medium.ttf");
		thinTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Thin.ttf");

		TextView countText = view
				.findViewById(R.id.countTestTextView);
		TextView countTitle = view
				.findViewById(R.id.countTestTitleTextView);

		
		if (kpi == null) {
			return view;
		}
		try {
			// The US number format groups by thousands, so only its separator needs changing.
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			// Group thousands with spaces
			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);
			
			// getLong throws JSONException when "nb" is missing or not numeric, and the catch then
			// leaves both text views as inflated; e.g. nb 1234567 shows as "1 234 567".
			String count = formatter.format(kpi.getLong("nb"));
			Spannable scoreSpannable = new SpannableString(count);
			// The span covers the whole string and, being exclusive-inclusive, would also extend
			// over text appended at its end.
			scoreSpannable.setSpan(new CustomTypefaceSpan("", mediumTypeface), 0,
					count.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			countText.setText(scoreSpannable);

			Spannable countSpannable = new SpannableString("Speed & Full Test counting");
			countSpannable.setSpan(new CustomTypefaceSpan("", thinTypeface), 0,
					"Speed & Full Test counting".length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
			countTitle.setText(countSpannable);

		} catch (JSONException e) {
		}

		return view;
	}
}
