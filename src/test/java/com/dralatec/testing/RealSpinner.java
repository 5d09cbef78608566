package com.dralatec.testing;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Lets AbsSpinner run its real code in every test (robolectric.properties): Robolectric's own shadow tells the
 * listener at once when setSelection is called, where a device tells it at the next layout only.
 */
@Implements(AbsSpinner.class)
public class RealSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
