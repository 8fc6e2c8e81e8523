package qosi.fr.usingqosiframework.tutorial

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qosi.fr.usingqosiframework.R

/**
 * The tutorial pager (SlidingPagerAdapter in a ViewPager of an AppCompatActivity): one page per image,
 * the first with the scrolling title and no description, the others with their description and no
 * title, each image loaded through the generated GlideApp, pages left behind removed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SlidingPagerAdapterTest {

    private val images = intArrayOf(R.drawable.tutorial_page_1, R.drawable.tutorial_page_2,
        R.drawable.tutorial_page_3, R.drawable.tutorial_page_4)
    // the first page shows no description: its entry is not read
    private val descriptions = intArrayOf(R.string.app_name, R.string.navigation_test,
        R.string.navigation_history, R.string.navigation_barometer)
    /** The model of each image that Glide has shown, by the view it was put into. */
    private val loaded = mutableMapOf<View, Any>()

    @Before
    fun glide() {
        // the app's Glide (its generated module) with a listener that records every image shown
        Glide.init(RuntimeEnvironment.getApplication(), GlideBuilder().addGlobalRequestListener(object : RequestListener<Any> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                loaded[(target as ViewTarget<*, *>).view] = model!!
                return false
            }
        }))
    }

    @After
    fun close() {
        Glide.tearDown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The pages the pager holds now. */
    private fun pages(pager: ViewPager) = (0 until pager.childCount).map { pager.getChildAt(it) }

    /** A page as (title visible, description visible, description). */
    private fun describe(page: View): Triple<Boolean, Boolean, String> {
        val title = page.findViewById<TextView>(R.id.id_sliding_img_tv)!!
        val description = page.findViewById<TextView>(R.id.id_desc_textview)!!
        return Triple(title.visibility == View.VISIBLE, description.visibility == View.VISIBLE, description.text.toString())
    }

    /** The image Glide put in the page, once it has (Glide decodes on its own threads). */
    private fun loadedImage(page: View): Any? {
        val image = page.findViewById<ImageView>(R.id.id_sliding_img_iv)!!
        val deadline = System.currentTimeMillis() + 10_000
        while (!loaded.containsKey(image) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        assertNotNull(image.drawable)
        return loaded[image]
    }

    @Test
    fun onePagePerImageTitleFirstThenDescriptions() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val pager = ViewPager(activity)
        activity.setContentView(pager)
        val adapter = SlidingPagerAdapter(activity, images, descriptions)
        pager.adapter = adapter
        idle()
        assertEquals(4, adapter.count)

        // first page and the one beside it
        val shown = pages(pager)
        assertEquals(2, shown.size)
        shown.forEach { assertTrue(adapter.isViewFromObject(it, it)) }
        val first = shown.single { describe(it).first }
        assertEquals(Triple(true, false, ""), describe(first))
        assertEquals("Back end", first.findViewById<TextView>(R.id.id_sliding_img_tv)!!.text.toString())
        assertTrue(first.findViewById<TextView>(R.id.id_sliding_img_tv)!!.movementMethod != null)
        val second = shown.single { it !== first }
        assertEquals(Triple(false, true, "Test"), describe(second))
        assertEquals(R.drawable.tutorial_page_1, loadedImage(first))
        assertEquals(R.drawable.tutorial_page_2, loadedImage(second))

        // the last page: the first two leave the pager, the last two are there
        pager.setCurrentItem(3, false)
        idle()
        val last = pages(pager)
        assertEquals(setOf(Triple(false, true, "History"), Triple(false, true, "Barometer")), last.map { describe(it) }.toSet())
        assertTrue(shown.none { it.parent != null })
        assertEquals(setOf(R.drawable.tutorial_page_3, R.drawable.tutorial_page_4), last.map { loadedImage(it) }.toSet())
    }
}
