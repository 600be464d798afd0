/*
 * Holds one row's TextView reference and is visible only within the adapter package.
 */
package com.zalmeren.gClass.adapter;

import android.widget.TextView;

class ClasViewLfet {
    TextView tv;
}
