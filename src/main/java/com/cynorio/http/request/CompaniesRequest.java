/*
 * Looks up companies on the config server, either near a location or in a city, and parses the
 * answer into CompaniesBatch. Like AppConfigRequest, it brackets the call with sticky
 * pending-response events.
 */
package com.cynorio.http.request;

import android.location.Location;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.CompaniesBatch;
import com.cynorio.socket.SocketEvents;

import java.util.Locale;

public class CompaniesRequest extends HttpRequest<CompaniesBatch> {

    private long cityId;
    private Location location;

    public CompaniesRequest(App app, long cityId) {
        super(app, CompaniesBatch.class);
        this.cityId = cityId;
    }

    public CompaniesRequest(App app, Location location) {
        super(app, CompaniesBatch.class);
        this.location = location;
    }

    @Override
    public String getUrl() {
        // A location takes priority when set. The city constructor leaves it null, and the
        // location constructor leaves cityId at 0.
        if (location != null) {
            // Locale.US keeps a dot as the decimal separator, and %f prints six places, so
            // latitude 55.75 becomes lat=55.750000.
            return String.format(Locale.US, "%s/company/?lat=%f&lng=%f",
                    app.getString(R.string.config_server_url), location.getLatitude(), location.getLongitude());
        } else
            return String.format(Locale.US, "%s/company/?city=%d",
                    app.getString(R.string.config_server_url), cityId);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The event is sticky so late subscribers also see the pending state; onPostExecute posts
        // false after the listener has been told.
        app.getEventBus().postSticky(new SocketEvents.PendingResponseEvent(true));
    }

    @Override
    protected void onPostExecute(RequestResult<CompaniesBatch> result) {
        super.onPostExecute(result);

        app.getEventBus().postSticky(new SocketEvents.PendingResponseEvent(false));
    }
}
