package qosi.fr.usingqosiframework.testResult.explaination.model;

import android.graphics.drawable.Drawable;

/**
 * One header of the explanation tab: the result's icon and title, and the feeling about it (its
 * icon, colour and message). A colour of -1 means none (the row shows black).
 */
public class TestHeader {
    private final Drawable mMainIconDrw;
    private final String mTitleStr;
    private final Drawable mSubIconDrw;
    private final int mColor;
    private final String mSubDescStr;

    public TestHeader(Drawable mainIcon, String title, Drawable subIcon, int color, String subDesc) {
        mMainIconDrw = mainIcon;
        mTitleStr = title;
        mSubIconDrw = subIcon;
        mColor = color;
        mSubDescStr = subDesc;
    }

    public Drawable getmMainIconDrw() {
        return mMainIconDrw;
    }

    public String getmTitleStr() {
        return mTitleStr;
    }

    public Drawable getmSubIconDrw() {
        return mSubIconDrw;
    }

    public int getmColor() {
        return mColor;
    }

    public String getmSubDescStr() {
        return mSubDescStr;
    }
}
