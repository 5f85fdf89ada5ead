// Stand-in for androidx.appcompat, which no reachable registry serves: the platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
