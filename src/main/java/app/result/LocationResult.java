/*
 * Views the parsed location's geo uri with ACTION_VIEW, leaving the choice of map app to the
 * system; if no app handles it, launch shows the no-app toast instead of throwing.
 */
package app.result;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** A geo location: opens its geo uri in a map app. */
public final class LocationResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public LocationResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        String geoUri = ((GeoParsedResult) getParsedResult()).getGeoURI();
        launch(host, new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
    }
}
