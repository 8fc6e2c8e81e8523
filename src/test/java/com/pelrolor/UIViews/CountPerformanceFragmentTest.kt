/*
 * Adds the card to the activity's content view, runs the transaction at once, drains the main
 * looper, then reads the count and title TextViews and checks their text and their single typeface
 * span.
 */
package com.pelrolor.UIViews

import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelrolor.UIComponents.CustomTypefaceSpan
import com.pelrolor.euroconsumers.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The older version's test-count card (nothing opens it) in an AppCompatActivity: the count of its
 * "kpi" argument with thousands grouped by spaces, above its title, both in the card's asset fonts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CountPerformanceFragmentTest {

    @Test
    fun countGroupedBySpacesAboveItsTitle() {
        // setup() takes the activity through create, start and resume, so the fragment added below
        // gets its view built right away.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val card = CountPerformanceFragment()
        // The argument is a JSON string, and 1234567 has seven digits, so grouping from the right
        // gives 1, 234 and 567.
        card.arguments = Bundle().apply { putString("kpi", """{"nb":1234567}""") }
        // commitNow runs the transaction synchronously, so requireView() below finds the view
        // instead of throwing.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        // Runs anything still queued on the main looper, so the texts read below are the ones
        // finally set.
        shadowOf(Looper.getMainLooper()).idle()

        val count = card.requireView().findViewById<TextView>(R.id.countTestTextView)!!.text
        val title = card.requireView().findViewById<TextView>(R.id.countTestTitleTextView)!!.text
        assertEquals("1 234 567", count.toString())
        assertEquals("Speed & Full Test counting", title.toString())
        for (text in listOf(count, title)) {
            // Casting to Spanned throws if a text was set as a plain String; exactly one
            // CustomTypefaceSpan must cover each text.
            assertEquals(1, (text as Spanned).getSpans(0, text.length, CustomTypefaceSpan::class.java).size)
        }
    }
}
