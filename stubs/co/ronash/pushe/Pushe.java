// Stand-in for the Pushe push SDK, which no registry here serves: only what the app calls.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {
    public static void initialize(Context context, boolean showDialog) {
    }
}
