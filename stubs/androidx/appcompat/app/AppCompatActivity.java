/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity (not served here), the base the app's
 * settings screens extend: a plain android.app.Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
