/*
 * Supplies the tutorial pager's pages, each inflated from one layout with an image from one
 * resource-id array. The first page shows a title text, and every later page shows a description
 * from the other array. instantiateItem rebinds the three view fields to each newly inflated page,
 * so they always refer to the most recently created page. The page view itself is the key object
 * that isViewFromObject and destroyItem rely on.
 */
package qosi.fr.usingqosiframework.tutorial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.GlideApp;

public class SlidingPagerAdapter extends PagerAdapter {

    private Context c;
    /**
     * String resource ids indexed by page position; entry 0 is never read, and the array must be
     * at least as long as the image array.
     */
    private int[] stringArrayList;
    /**
     * Drawable resource ids; their count is the page count.
     */
    private int[] integerArrayList;

    /**
     * These fields are overwritten on every instantiateItem call, so they never track a particular
     * position.
     */
    @BindView(R.id.id_sliding_img_tv)
    TextView textView;
    @BindView(R.id.id_desc_textview)
    TextView descTextView;


    @BindView(R.id.id_sliding_img_iv)
    ImageView imageView;

    /**
     * The image array comes before the string array, the opposite of the field order.
     */
    public SlidingPagerAdapter(Context c, int[] integerArrayList, int[] stringArrayList) {
        this.c = c;
        this.integerArrayList = integerArrayList;
        this.stringArrayList = stringArrayList;
    }

    @Override
    public int getCount() {
        // R drawable array
        return integerArrayList.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned by instantiateItem is its own key, so identity comparison suffices.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflate because the view is added to the container explicitly below.
        View itemView = LayoutInflater.from(c).inflate(R.layout.slidingpager_item_single_img, container, false);

        ButterKnife.bind(this, itemView);
        // init the textview
        textView.setMovementMethod(new ScrollingMovementMethod());
        // Glide loads the drawable by its resource id into the freshly bound image view.
        GlideApp.with(c)
                .load(integerArrayList[position])
                .into(imageView);
        // For example, position 2 hides the title and sets the description to stringArrayList[2],
        // while position 0 shows the title and hides the description.
        if(position!=0){
            textView.setVisibility(View.GONE);
            descTextView.setText(stringArrayList[position]);
        } else {
            textView.setVisibility(View.VISIBLE);
            descTextView.setVisibility(View.GONE);
        }

        container.addView(itemView, 0);
        return itemView;
    }

    private void openWebsiteIfLastPage(int position, View view) {
        // Fires only for position 3, the fourth page, and opens the website URL string resource
        // with a view intent.
        if(position == (4-1)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.tadurezo_website)));
            c.startActivity(intent);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }
}
