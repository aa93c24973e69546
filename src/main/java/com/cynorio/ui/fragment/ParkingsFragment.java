/*
 * Two loaders feed one adapter. The parking loader supplies the parkings, and the driver-parking
 * loader supplies the queue rows. On every delivery of the queue rows, placeOf finds the driver's
 * place by the stored login read as a call sign. playPlaceSound then compares that place with the
 * place field, which carries the last result from one load to the next. A tap on a parking row
 * sends a join packet carrying the row's id.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Parking;
import com.cynorio.socket.packet.JoinParkingPacket;
import com.cynorio.ui.adapter.ParkingsAdapter;
import com.cynorio.ui.view.DriverParkingsView;

import java.util.List;

/**
 * The parkings with their driver counts; a tap asks the server to put the driver on that parking. A sound tells the
 * driver that his place in a parking's queue changed, another that he is first on it.
 */
public class ParkingsFragment extends BaseFragment {
    /**
     * The two ids must differ, because initLoader with an id already in use returns that existing
     * loader and its callbacks instead of creating another.
     */
    private static final int LOADER_PARKINGS = 0;
    private static final int LOADER_DRIVER_PARKINGS = 1;
    /**
     * -2 cannot clash with -1 (on no parking) or with any real place, which starts at 0.
     */
    private static final int UNKNOWN = -2;

    private final ParkingsAdapter adapter = new ParkingsAdapter();
    /** The driver's place in the queue of his parking (0 = first, -1 = on none), UNKNOWN before the first load. */
    private int place = UNKNOWN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parkings, container, false);
        DriverParkingsView parkingsView = view.findViewById(R.id.parkings_view);
        parkingsView.setAdapter(adapter);
        parkingsView.setClickListener(new DriverParkingsView.OnParkingClickListener() {
            @Override
            public void onClick(long id) {
                // The adapter's row id is the parking id, narrowed to the int the packet takes.
                app.getClient().send(new JoinParkingPacket((int) id));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_PARKINGS, null, new LoaderManager.LoaderCallbacks<List<Parking>>() {
            @Override
            public Loader<List<Parking>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(getActivity(), new Select().from(Parking.class));
            }

            @Override
            public void onLoadFinished(Loader<List<Parking>> loader, List<Parking> parkings) {
                adapter.setParkings(parkings);
            }

            @Override
            public void onLoaderReset(Loader<List<Parking>> loader) {
            }
        });
        LoaderManager.getInstance(this).initLoader(LOADER_DRIVER_PARKINGS, null, new LoaderManager.LoaderCallbacks<List<DriverParking>>() {
            @Override
            public Loader<List<DriverParking>> onCreateLoader(int id, Bundle args) {
                // Ordering by row Id gives the queue order that placeOf relies on, so a row
                // earlier in the list stands ahead in its parking's queue.
                return new ModelLoader<>(getActivity(), new Select().from(DriverParking.class).orderBy("Id"));
            }

            @Override
            public void onLoadFinished(Loader<List<DriverParking>> loader, List<DriverParking> driverParkings) {
                adapter.setDriverParkings(driverParkings);
                // The login is parsed as the driver's numeric call sign, and each reload
                // recomputes his place and may play a sound.
                playPlaceSound(placeOf(driverParkings, Integer.parseInt(app.getPreferences().getLogin())));
            }

            @Override
            public void onLoaderReset(Loader<List<DriverParking>> loader) {
            }
        });
    }

    /** The driver's place in the queue of the parking he stands on, in the server's order; -1 when on none. */
    private static int placeOf(List<DriverParking> driverParkings, int callSign) {
        // With rows [A@1, B@2, C@1, D@1], call sign D gives place 2: the inner loop counts A and C
        // on parking 1 and stops at D itself by identity. Only the first row with the call sign is
        // used.
        for (DriverParking own : driverParkings) {
            if (own.callSign != callSign) continue;
            int place = 0;
            for (DriverParking other : driverParkings) {
                if (other == own) break;
                if (other.parkingId == own.parkingId) place++;
            }
            return place;
        }
        return -1;
    }

    private void playPlaceSound(int newPlace) {
        // The first load only records the place, and leaving every parking (-1) is silent. So 2→0
        // plays the first-on-parking sound, 2→1 plays the moving sound, and 0→-1 or 1→1 play
        // nothing.
        if (place != UNKNOWN && newPlace >= 0 && newPlace != place) {
            if (newPlace == 0) {
                app.getSoundManager().playFirstOnParking();
            } else {
                app.getSoundManager().playParkingMovingSound();
            }
        }
        // The place is recorded in every case, so the next load compares against this one,
        // including the first load and -1.
        place = newPlace;
    }
}
