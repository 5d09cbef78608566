package com.dralatec.etc;

import android.content.Context;
import android.util.AttributeSet;

/** The ETC screens' name for the list of com.dralatec.my (their layouts and casts use this package). */
public class ListViewCompat extends com.dralatec.my.ListViewCompat {
	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
