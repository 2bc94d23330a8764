/*
 * Stand-in for Google Play services' place autocomplete (Google's servers, not served by any
 * registry): the builder makes the Intent that starts the picker; the picker's result Intent
 * carries the place in the extras "name" and "latLng", or an error in "status".
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static Place getPlace(Context context, final Intent data) {
        return new Place() {
            @Override
            public CharSequence getName() {
                return data.getStringExtra("name");
            }

            @Override
            public LatLng getLatLng() {
                return data.getParcelableExtra("latLng");
            }
        };
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data.getStringExtra("status"));
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra("typeFilter", filter.typeFilter).putExtra("country", filter.country);
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return intent;
        }
    }
}
