// Stand-in for the date/time picker library's RadialPickerLayout (not served as a jar): only the
// type of the time-set listener's first parameter; the stand-in dialog passes null.
package com.wdullaer.materialdatetimepicker.time;

/**
 * A plain class here; the library's RadialPickerLayout is a view.
 */
public class RadialPickerLayout {
}
