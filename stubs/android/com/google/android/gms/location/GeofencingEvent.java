// Stand-in for Play services' GeofencingEvent: reads a geofence transition out of the Intent that
// the geofencing stand-in (GeofenceMonitor) sends through the app's PendingIntent: the transition
// in LocationManager.KEY_PROXIMITY_ENTERING (true = enter, false = exit), the triggering geofences
// and the fix in the extras below. fillInIntent() makes such an Intent (also usable by tests).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {
    public static final String EXTRA_REQUEST_IDS = "geofencing.request_ids";
    public static final String EXTRA_LATITUDES = "geofencing.latitudes";
    public static final String EXTRA_LONGITUDES = "geofencing.longitudes";
    public static final String EXTRA_RADII = "geofencing.radii";
    public static final String EXTRA_LOCATION = "geofencing.location";
    public static final String EXTRA_ERROR_CODE = "geofencing.error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;
    private final Location location;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
        this.location = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int transition = -1;
        if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        double[] lats = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
        double[] lngs = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
        float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
        List<Geofence> geofences = new ArrayList<>();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new Geofence(ids[i],
                        lats != null && i < lats.length ? lats[i] : 0.0,
                        lngs != null && i < lngs.length ? lngs[i] : 0.0,
                        radii != null && i < radii.length ? radii[i] : 0f,
                        transition == -1 ? 0 : transition, Geofence.NEVER_EXPIRE));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), transition,
                Collections.unmodifiableList(geofences), location);
    }

    /** The extras of a transition, to be filled into the app's PendingIntent. */
    public static Intent fillInIntent(int transition, List<Geofence> geofences, Location location) {
        int n = geofences.size();
        String[] ids = new String[n];
        double[] lats = new double[n];
        double[] lngs = new double[n];
        float[] radii = new float[n];
        for (int i = 0; i < n; i++) {
            Geofence g = geofences.get(i);
            ids[i] = g.getRequestId();
            lats[i] = g.getLatitude();
            lngs[i] = g.getLongitude();
            radii[i] = g.getRadius();
        }
        return new Intent()
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, transition == Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(EXTRA_REQUEST_IDS, ids)
                .putExtra(EXTRA_LATITUDES, lats)
                .putExtra(EXTRA_LONGITUDES, lngs)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_LOCATION, location);
    }

    public boolean hasError() {
        // Only an Intent carrying EXTRA_ERROR_CODE has an error, and fillInIntent never adds one,
        // so no event sent by GeofenceMonitor has an error. Play services also sends error events,
        // such as GEOFENCE_NOT_AVAILABLE when location is turned off.
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT, or -1 when the Intent holds none. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
