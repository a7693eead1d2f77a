/*
 * Stand-in for the androidx activity base the app's screens extend (AppCompatActivity, not served
 * here): a plain android.app.Activity.
 */
package d;

import android.app.Activity;

public class d_2 extends Activity {
}
