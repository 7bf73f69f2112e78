// Stand-in for the Tapsell ad SDK, which no registry here serves: only what the app calls.
package ir.tapsell.sdk;

import android.content.Context;

public class Tapsell {
    public static void initialize(Context context, String appKey) {
    }
}
