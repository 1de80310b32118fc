/*
 * Formats a duration given in minutes as text of days, hours and minutes. The unit words come from
 * string resources of the Context passed in, while the singular "dia" and "hora" are literal.
 */
package com.android.SOM_PDA.utilities;

import android.content.Context;
import android.util.Log;

import com.android.SOM_PDA.R;

public class TimeUtils {

    private Context context;

    public TimeUtils(Context context) {
        this.context = context;
    }

    public static String timeConvert(int minuts, Context context) {
        try {
            // Branches on whole days (minuts/1440), then on hours within the day (always below 24
            // because of %24). Example: 1570 gives 1 day, 26%24 = 2 hours, 10 minutes; 150 gives
            // "2 <hores> 30 <minuts>". Negative input truncates toward zero, so -30 falls to the
            // last branch as "-30 <minuts>".
            if (minuts / 24 / 60 == 1)
                return minuts / 24 / 60 + " dia " + ((minuts / 60) % 24) + " "+ context.getResources().getString(R.string.zb_search_hores) + " " + (minuts %60) + " " + context.getResources().getString(R.string.zb_search_minuts);
            else if (minuts / 24 / 60 > 1) {
                return minuts / 24 / 60 + " " + context.getResources().getString(R.string.zb_search_dies) + " " + ((minuts / 60) % 24) + " "+ context.getResources().getString(R.string.zb_search_hores) + " " + (minuts %60) + " " + context.getResources().getString(R.string.zb_search_minuts)  ;
            } else if (( (minuts / 60) % 24) == 1)
                return ((minuts / 60) % 24) + " hora  " + (minuts %60) + " " + context.getResources().getString(R.string.zb_search_minuts);
            else if (((minuts / 60) % 24)  > 1) {
                return ((minuts / 60) % 24) + " " + context.getResources().getString(R.string.zb_search_hores) + " " + (minuts %60) + " "+ context.getResources().getString(R.string.zb_search_minuts) ;
            }  else {
                return (minuts %60) + " " + context.getResources().getString(R.string.zb_search_minuts);
        }
        } catch (Exception e) {
            // On any failure, such as a missing resource, the error is logged and the bare number
            // of minutes is returned as text.
            Log.e("errSOM_PDA: ZonaBlava" , "timeConvert() "+e.getMessage().toString());
            return Integer.toString(minuts);
        }
     }


}
