/*
 * Exercises the data requests end to end. Each test signs in as an owner against a fresh server
 * loaded from the data file. It then runs requests through the same kind of SpiceManager the
 * screens use and checks what comes back, both from the server and from the local store the
 * network requests fill. run waits for the listener while pumping the main looper, and ok asserts
 * the outcome was not a SpiceException and casts it to the type the caller names. Tests change the
 * signed-in key through prefs to act as another account.
 */
package com.obromex.ubi;

import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.Fleet;
import com.obromex.dd.db.requests.LoadVehiclesRequest;
import com.obromex.dd.local.requests.LocalCategoriesStateRequest;
import com.obromex.dd.networking.NetworkingService;
import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.CategoriesStateSpec;
import com.obromex.dd.networking.model.ConstantMaxSpeed;
import com.obromex.dd.networking.model.Recall;
import com.obromex.dd.networking.model.TypedGeofences;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.requests.CategoriesStateRequest;
import com.obromex.dd.networking.requests.CreateBoundaryRequest;
import com.obromex.dd.networking.requests.DeleteRecallRequest;
import com.obromex.dd.networking.requests.GetRecallsRequest;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.dd.networking.requests.TripBoundariesRequest;
import com.obromex.dd.networking.requests.UpdateLimitRequest;
import com.obromex.dd.networking.requests.VehicleLimitsRequest;
import com.obromex.dd.networking.responses.BoundariesResponse;
import com.obromex.dd.networking.responses.CategoriesStateResponse;
import com.obromex.dd.networking.responses.LimitsResponse;
import com.obromex.dd.networking.responses.RecallsResponse;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The requests run through a SpiceManager on NetworkingService against the fleet server replacement and the local store. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Bound to NetworkingService, which Fleet.signIn registers for binding under Robolectric.
     */
    private final SpiceManager spiceManager = new SpiceManager(NetworkingService.class);

    @Before
    public void setUp() throws Exception {
        // Sign-in comes before the manager starts, so the prefs and the registered services exist
        // by then. Any role but driver signs in with the manager key.
        Fleet.signIn("owner", "");
        spiceManager.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        spiceManager.shouldStop();
    }

    @Test
    public void listReadGivesEachRoleItsVehicles() throws Exception {
        List<Vehicle> vehicles = this.<VehiclesResponse>ok(new GetVehiclesRequest()).getVehicles();
        // containsAll, not equals: the owner may see more vehicles than these three.
        assertTrue(ids(vehicles).containsAll(Arrays.asList(11L, 12L, 13L)));
        // Computed from the data: the nearest known place, and the count of the vehicle's active alerts.
        assertEquals("Navy Pier, 600 E Grand Ave, Chicago, IL", vehicles.get(0).getAddress());
        assertEquals(2, vehicles.get(0).getAlertsCount());

        // Only the auth key changes and the other prefs stay the owner's, yet the list shrinks to
        // the driver's vehicle.
        prefs("auth_key", "driver-key-2");
        assertEquals(Arrays.asList(11L), ids(this.<VehiclesResponse>ok(new GetVehiclesRequest()).getVehicles()));
    }

    @Test
    public void createThenReadListsTheNewBoundary() throws Exception {
        BoundaryItem boundary = new BoundaryItem();
        boundary.setPoints(new TypedGeofences());
        boundary.getPoints().add(new LatLng(41.88, -87.64));
        boundary.getPoints().add(new LatLng(41.89, -87.64));
        // Two points are refused: the status carries a message and nothing is stored.
        LimitsResponse tooFew = ok(new CreateBoundaryRequest(13, boundary));
        assertFalse(tooFew.getStatus().getMessage().isEmpty());
        assertTrue(this.<BoundariesResponse>ok(new TripBoundariesRequest(13)).getBoundaries().isEmpty());

        // The same object gets a third point, so the second create sends all three.
        boundary.getPoints().add(new LatLng(41.89, -87.63));
        String id = this.<LimitsResponse>ok(new CreateBoundaryRequest(13, boundary)).getLimit().getId();
        assertFalse(id.isEmpty());
        List<BoundaryItem> stored = this.<BoundariesResponse>ok(new TripBoundariesRequest(13)).getBoundaries();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        // Three points come back, so the stored boundary is the full one.
        assertEquals(3, stored.get(0).getPoints().size());
    }

    @Test
    public void updateThenReadReturnsTheChangedLimit() throws Exception {
        ConstantMaxSpeed speed = this.<LimitsResponse>ok(new VehicleLimitsRequest(11, VehicleLimitsRequest.LimitType.DRIVING))
                .getLimits().getConstantMaxSpeed();
        // Raises the limit by one step. Both the update's answer and a fresh read must show the
        // new value, with the maximum unchanged.
        speed.setValue(speed.getValue() + speed.getSpeedStep());
        int changed = speed.getValue();
        assertEquals(changed, ((ConstantMaxSpeed) this.<LimitsResponse>ok(new UpdateLimitRequest(11, speed)).getLimit()).getSpeed());

        ConstantMaxSpeed read = this.<LimitsResponse>ok(new VehicleLimitsRequest(11, VehicleLimitsRequest.LimitType.DRIVING))
                .getLimits().getConstantMaxSpeed();
        assertEquals(changed, read.getSpeed());
        assertEquals(speed.getMaxSpeed(), read.getMaxSpeed());
    }

    @Test
    public void deleteThenReadMovesTheRecallToHistory() throws Exception {
        assertTrue(recallIds(this.<RecallsResponse>ok(new GetRecallsRequest(11)).getRecalls().getCurrent()).contains(701L));
        // Deleting keeps the recall: it moves from current to history.
        ok(new DeleteRecallRequest(11, 701));
        RecallsResponse.Recalls read = this.<RecallsResponse>ok(new GetRecallsRequest(11)).getRecalls();
        assertFalse(recallIds(read.getCurrent()).contains(701L));
        assertTrue(recallIds(read.getHistory()).contains(701L));
    }

    @Test
    public void localReloadAfterNetworkLoadGivesWhatTheServerSent() throws Exception {
        List<Vehicle> sent = this.<VehiclesResponse>ok(new GetVehiclesRequest()).getVehicles();
        // Reads the local store that the network load just filled, so the order of these two
        // requests matters; ids are compared in order.
        List<Vehicle> stored = this.<VehiclesResponse>ok(new LoadVehiclesRequest()).getVehicles();
        assertEquals(ids(sent), ids(stored));
        assertEquals(sent.get(0).getAddress(), stored.get(0).getAddress());

        // March 2019: the trips of the month counted by tag (501, 503 Business; 502 Personal).
        ok(new CategoriesStateRequest("2019-03-01", "2019-03-31", "last_month"));
        // A TreeMap orders its keys, so the string compares stably: tag 1 with 2 trips, tag 2 with
        // 1.
        Map<Integer, Integer> counts = new TreeMap<>();
        for (CategoriesStateSpec state : this.<CategoriesStateResponse>ok(new LocalCategoriesStateRequest("last_month")).getCategoriesStates()) {
            counts.put(state.getTagId(), state.getTripCount());
        }
        assertEquals("{1=2, 2=1}", counts.toString());
    }

    @Test
    public void unknownAuthKeyReachesOnRequestFailure() throws Exception {
        prefs("auth_key", "no-such-key");
        // An unknown key must fail, not succeed with an empty list.
        assertTrue(run(new GetVehiclesRequest()) instanceof SpiceException);
    }

    private void prefs(String key, String value) {
        // commit writes at once, so the next request reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Executes the request as the screens do; gives what reached the listener: the result or the SpiceException. */
    private <T> Object run(SpiceRequest<T> request) throws InterruptedException {
        // Filled by the listener callbacks, which run as await idles the main looper.
        List<Object> reached = new ArrayList<>();
        spiceManager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                reached.add(e);
            }

            @Override
            public void onRequestSuccess(T result) {
                reached.add(result);
            }
        });
        // A failing network request is tried 3 times, 2.5 s apart: longer than one Fleet.await.
        for (int i = 0; i < 3 && reached.isEmpty(); i++) Fleet.await(() -> !reached.isEmpty());
        // Exactly one callback is allowed, so a second delivery or none fails here.
        assertEquals(1, reached.size());
        return reached.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> T ok(SpiceRequest<?> request) throws InterruptedException {
        Object result = run(request);
        // When the request failed, the assertion message shows the exception's text.
        assertFalse(String.valueOf(result), result instanceof SpiceException);
        // Unchecked: the caller fixes T, e.g. this.<VehiclesResponse>ok(...), and a wrong type
        // fails with ClassCastException where the result is used.
        return (T) result;
    }

    private static List<Long> ids(List<Vehicle> vehicles) {
        // Keeps list order, so equal lists mean the same ids in the same order.
        return vehicles.stream().map(Vehicle::getId).collect(Collectors.toList());
    }

    private static List<Long> recallIds(List<Recall> recalls) {
        return recalls.stream().map(Recall::getId).collect(Collectors.toList());
    }
}
