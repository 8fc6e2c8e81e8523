/*
 * Loads a font from the app's assets and writes it by reflection into the static Typeface field
 * with the given name, so code reading that field afterwards gets the asset font.
 */
package com.pelrolor.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/** Replaces one of Typeface's static typefaces (DEFAULT, MONOSPACE, SANS_SERIF...) with a font asset. */
public final class FontHelper
{
	private FontHelper()
	{
	}

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
	{
		// Outside the try, so anything thrown while loading the asset reaches the caller.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try
		{
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			// The null target works because the field is static.
			field.set(null, typeface);
		}
		catch (NoSuchFieldException | IllegalAccessException e)
		{
			// Only these two failures are logged; the typeface is then left unchanged.
			Log.w("FontHelper", "cannot replace Typeface." + staticTypefaceFieldName, e);
		}
	}
}
