/*
 * Reads app resources by name: Type maps to the type strings getIdentifier expects, getResId
 * resolves the id and getResource loads the value. A separate lookup reads styleable int arrays
 * from the package's generated R class by reflection.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class ResourcesUtil
{
	public enum Type
	{
		DRAWABLE,
		COLOR,
		INTEGER,
		LAYOUT,
		ID,
		STYLE,
		DIMENSION,
		BOOLEAN,
		STRING;

		@Override
		public String toString()
		{
			switch(this)
			{
				case DRAWABLE: return "drawable";
				case COLOR:    return "color";
				case INTEGER:  return "integer";
				case LAYOUT:   return "layout";
				case ID:       return "id";
				case STYLE:    return "style";
				// Dimensions and booleans use the resource type names dimen and bool.
				case DIMENSION:return "dimen";
				case BOOLEAN:  return "bool";
				case STRING:   return "string";
			}
			return null;
		}

	}

	public static Object getResource(final Context context, final String name, final Type type)
	{
		if (context != null)
		{
			Resources res = context.getResources();
			int id = getResId(context, name, type);
			// A null context or a missing name gives id 0 and a null result; ID and STYLE reach
			// the default branch and also return null. DIMENSION comes back as whole pixels.
			if (id > 0)
				switch(type)
				{
					case DRAWABLE: return res.getDrawable(id);
					case COLOR:    return res.getColor(id);
					case INTEGER:  return res.getInteger(id);
					case LAYOUT:   return res.getLayout(id);
					case DIMENSION:return res.getDimensionPixelSize(id);
					case BOOLEAN:  return res.getBoolean(id);
					case STRING:   return res.getString(id);
					default:
						break;
				}
		}
		return null;
	}

	public static int getResId(final Context context, final String name, final Type type)
	{
		if (context != null)
			return context.getResources().getIdentifier(name, type.toString(), context.getPackageName());
		else
			return 0;
	}

	public static final int[] getResDeclareStyleableIntArray(String packageName, String name) {

		final String classIs = packageName + ".R$styleable";

		try {
			// R$styleable holds each declare-styleable as a public static int array; a missing
			// class or name returns null.
			Class cls = Class.forName(classIs);

			for (Field f : cls.getFields()) {

				if (f.getName().equals(name)) {
					return (int[]) f.get(null);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}
}
