/*
 * Shared base for the app's activities. Each subclass supplies its log tag and says whether it
 * needs location. onCreate logs with tag() and, for usesGPS() screens that lack
 * ACCESS_FINE_LOCATION, starts the permission request. The toolbar's home item acts as the back
 * button.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request code that identifies the location permission request in the permission result
     * callback.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 20;

    /**
     * An activity that shows positions asks for the location permission when it starts.
     */
    public abstract boolean usesGPS();

    public abstract String tag();

    /**
     * True on screens wide enough to show a list and the map side by side.
     */
    public static boolean isDualPane(Context context) {
        // Example: a phone 411dp wide gives false; a tablet at 600dp or wider gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tag() and usesGPS() run inside the subclass's super.onCreate, so they can't rely on
        // anything the subclass sets up later in onCreate.
        Log.d(tag(), "onCreate()");
        if (usesGPS() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // This only asks; the user's answer arrives later through the activity's permission
            // result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up item is reported as handled; every other item goes to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
