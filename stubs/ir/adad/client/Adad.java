// Stand-in for the Adad ad SDK, which no registry here serves: only what the app calls.
package ir.adad.client;

import android.content.Context;

public class Adad {
    public static void initialize(Context context) {
    }
}
