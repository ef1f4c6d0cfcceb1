package com.ixlanix.ispy;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Company list of the login popup's spinner. The given layout (a TextView) is used for the
 * closed spinner and for the rows of its drop-down.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String>
{
	public CustomSpinnerAdapter(Context context, int resource, String[] objects)
	{
		// ArrayAdapter uses resource for the drop-down rows too, unless setDropDownViewResource
		// changes it.
		super(context, resource, objects);
	}
}
