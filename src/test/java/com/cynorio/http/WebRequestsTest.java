/*
 * Runs each request class against the web server that TestSupport.standIns starts, in the three
 * ways the app sends them: through the request manager, by a request's own execute, and as post
 * requests. A Result listener records the response or the exception, and its await runs the main
 * looper until one of them arrives. setUp makes driver 101 the signed-in driver by writing his
 * login, uuid and driver id into preferences, without connecting. The tests check the decoded
 * objects, HTTP status codes in error messages, parcel round trips, cached responses, and side
 * effects such as a purchase lowering the balance.
 */
package com.cynorio.http;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynorio.App;
import com.cynorio.TestSupport;
import com.cynorio.db.Order;
import com.cynorio.http.request.*;
import com.cynorio.json.*;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.SocketEvents;
import com.cynorio.stub.Drivers;
import com.cynorio.stub.StandIns;
import com.cynorio.stub.WebStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Every request class against the web stand-in, used as the app uses it. Driver 101 of stubs/data is signed in. */
@RunWith(RobolectricTestRunner.class)
public class WebRequestsTest {
    /**
     * The uuid written to preferences in setUp and passed to the photo-control requests; a
     * different uuid is refused with 403.
     */
    private static final String UUID_101 = "5f0c2a8e-1b7d-4c3e-9a61-0d2f4b8c7e11";
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
        app.getPreferences().setLogin("101");
        app.getPreferences().setPrefDriverUuid(UUID_101);
        // The driver id of 1 is written straight into shared preferences with apply.
        app.getPreferences().getSharedPreferences().edit().putLong(Preferences.KEY_DRIVER_ID, 1).apply();
    }

    /**
     * One listener class serves get, run and post because it implements both response interfaces.
     */
    private static class Result<T> implements HttpRequest.OnResponseListener<T>,
            HttpPostRequest.OnResponseListenerForPostRequest<T> {
        T response;
        Exception exception;
        /**
         * Set by whichever callback arrives; await waits on this flag alone.
         */
        boolean done;

        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        public void onException(Exception e) {
            exception = e;
            done = true;
        }

        T await() throws Exception {
            TestSupport.await(() -> done);
            // The exception is rethrown so that refused can read its message.
            if (exception != null)
                throw exception;
            return response;
        }
    }

    /** Through the request manager, as the screens do. */
    private <T> T get(HttpRequest<T> request) throws Exception {
        Result<T> result = new Result<>();
        request.setOnResponseListener(result);
        app.getRequestManager().execute(request);
        return result.await();
    }

    /** As its own AsyncTask, as the managers and the map do. */
    private <T> T run(HttpRequest<T> request) throws Exception {
        Result<T> result = new Result<>();
        request.setOnResponseListener(result);
        request.execute();
        return result.await();
    }

    private <T> T post(HttpPostRequest<T> request) throws Exception {
        Result<T> result = new Result<>();
        request.setOnResponseListener(result);
        request.execute();
        return result.await();
    }

    /**
     * Returns the message of the exception that the call throws. The AssertionError is thrown
     * outside the try, so the catch cannot swallow it when the call succeeds.
     */
    private static String refused(Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            return e.getMessage();
        }
        throw new AssertionError("not refused");
    }

    /** The object written to a parcel and read back, as an intent extra or saved state is. */
    private static <T extends Parcelable> T parcelled(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at the end of the data; rewinding to 0 makes
        // createFromParcel read from the start.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(1);
        return location;
    }

    @Test
    public void registrationChainCreatesADriver() throws Exception {
        EmploymentSettings settings = get(new EmploymentRequest(app));
        assertEquals("+7 (###) ###-##-##", settings.getPhoneMask());
        int companyId = settings.companyInfo[0].getCompanyId();
        assertEquals("Cynorio Taxi", settings.companyInfo[0].getCompanyName());
        // The copy made through the parcel must keep both the company name and the phone mask.
        EmploymentSettings copy = parcelled(settings, EmploymentSettings.CREATOR);
        assertEquals("Cynorio Taxi " + settings.getPhoneMask(), copy.companyInfo[0].getCompanyName() + " " + copy.getPhoneMask());

        String uuid = post(new DriverRegistrationCodeRequest(app, "+7 (916) 777-88-99", companyId)).getUuid();
        // Adding a full name before the phone is validated is refused with 403.
        assertTrue(refused(() -> post(new RegistrationAddDriverFullNameRequest(app, "Oleg Sidorov", uuid))).contains("403"));
        String code = WebStandIn.smsCode(uuid);
        // A wrong code is made by adding 1 to the real code, wrapping at 10000 and padding to four
        // digits: 9999 becomes "0000".
        String wrong = String.format(Locale.US, "%04d", (Integer.parseInt(code) + 1) % 10000);
        // A non-zero answer code means the code was rejected; 0 means it was accepted.
        assertNotEquals(0, post(new RegistrationValidatePhoneRequest(app, uuid, wrong)).getAnswerCode());
        assertEquals(0, post(new RegistrationValidatePhoneRequest(app, uuid, code)).getAnswerCode());

        assertEquals(uuid, post(new RegistrationAddDriverFullNameRequest(app, "Oleg Sidorov", uuid)).getUuid());
        assertEquals(uuid, post(new RegistrationAddDriverLicenceRequest(app, uuid, "77 12 345678")).getUuid());
        CarInfo car = get(new CarInfoFromCompanyRequest(app, companyId));
        // Car type 99 is unknown, so the request is refused with 404.
        assertTrue(refused(() -> post(new RegistrationAddCarRequest(app, 99, 1, 1, "C789EH", uuid))).contains("404"));
        assertEquals(uuid, post(new RegistrationAddCarRequest(app, car.carTypes[0].getId(),
                car.carModels[2].getId(), car.carColors[1].getId(), "C789EH", uuid)).getUuid());
        // A referral phone that belongs to a known driver gives referrer id 2; an unknown phone
        // gives 0.
        assertEquals(2, post(new RegistrationReferralRequest(app, uuid, companyId, "+7 (916) 444-55-66")).getReferrerId());
        assertEquals(0, post(new RegistrationReferralRequest(app, uuid, companyId, "+7 (900) 000-00-00")).getReferrerId());

        DriverGroupResponse groups = get(new DriverGroupAndRateRequest(app, companyId));
        assertEquals("Economy", groups.driverGroups[0].getDriverGroupName());
        int rate = groups.driverRate.getId();
        int group = groups.driverGroups[1].getDriverGroupId();
        // A rate id other than the one offered is refused with 400.
        assertTrue(refused(() -> post(new RegistrationCompleteRequest(app, uuid, companyId, rate + 1, group))).contains("400"));
        NewCallSignResponse driver = post(new RegistrationCompleteRequest(app, uuid, companyId, rate, group));
        // The new call sign and password returned must match the driver that Drivers.find finds on
        // the server side.
        assertEquals(String.valueOf(driver.getNewCallSignPassword()),
                Drivers.find(String.valueOf(driver.getNewCallSign())).get("password").getAsString());
        assertEquals("Toyota Camry, black, C789EH", Drivers.find(String.valueOf(driver.getNewCallSign())).get("car").getAsString());
        // Completing a second time with the same uuid is refused with 404, so a uuid completes
        // registration only once.
        assertTrue(refused(() -> post(new RegistrationCompleteRequest(app, uuid, companyId, rate, group))).contains("404"));
    }

    @Test
    public void driverInfoRatingsAndPagedLists() throws Exception {
        DriverInfo info = get(new DriverInfoRequest(app));
        assertEquals("Ivan Petrov", info.name);
        assertEquals(78, info.rating);
        assertEquals(1, info.ratingPosition);
        assertEquals(87, info.stats.last30Days);

        Response<DriverRating> drivers = get(new DriversRatingsRequest(app));
        assertEquals("101", drivers.objects.get(0).callSign);
        assertEquals(55, drivers.objects.get(1).rating);

        Response<Rating> ratings = get(new RatingRequest(app));
        // The second page starts at offset 5. With 7 ratings in total, the first page holds 5 and
        // the second holds 7 - 5 = 2.
        Response<Rating> ratings2 = get(new RatingRequest(app, 5));
        assertEquals(Arrays.asList(5, 2, 7), Arrays.asList(ratings.objects.size(), ratings2.objects.size(), ratings2.meta.totalCount));
        // Pages come newest first: the last item on page one is dated after the first item on page
        // two.
        assertTrue(ratings.objects.get(4).chargeDate.after(ratings2.objects.get(0).chargeDate));

        Response<FinOperation> operations = get(new FinOperationsRequest(app));
        Response<FinOperation> operations2 = get(new FinOperationsRequest(app, 5));
        assertEquals(operations.meta.totalCount - 5, operations2.objects.size());
        assertTrue(operations.objects.get(4).operationDate.after(operations2.objects.get(0).operationDate));

        Response<ArchiveOrder> archive = get(new ArchiveRequest(app));
        assertEquals(6, archive.meta.totalCount);
        assertEquals("Tverskaya St, 7", archive.objects.get(0).address);
        // With 6 archived orders in total, the page at offset 5 holds 1.
        assertEquals(1, get(new ArchiveRequest(app, 5)).objects.size());
    }

    @Test
    public void buyingTakesThePriceAndAddsToTheStoreArchiveAndResultsAreCached() throws Exception {
        Response<StoreItem> items = get(new StoreItemsRequest(app));
        StoreItem cheap = items.objects.get(1);
        StoreItem dear = items.objects.get(3);
        float balance = get(new DriverInfoRequest(app)).balance;
        Response<StoreItem> archive = get(new StoreArchiveRequest(app));

        // The dear item costs more than the balance, so the reply is a message rather than an
        // error.
        assertTrue(get(new StoreItemBuyRequest(app, dear.itemId)).objects.get(0).message.startsWith("Not enough money"));
        assertTrue(get(new StoreItemBuyRequest(app, cheap.itemId)).objects.get(0).message.contains("bought"));
        assertTrue(refused(() -> get(new StoreItemBuyRequest(app, 99))).contains("404"));

        // The test expects assertSame to hold: within the cache time StoreArchiveRequest returns
        // the very same object, so the purchase is not visible yet.
        assertSame(archive, get(new StoreArchiveRequest(app)));
        // The test advances the clock by DriverInfoRequest's cache time and expects the calls
        // after it, including the store archive, to return fresh data.
        ShadowSystemClock.advanceBy(Duration.ofMillis(new DriverInfoRequest(app).getCacheTime()));
        // The balance must drop by the price of the cheap item, within a float tolerance of 0.01.
        assertEquals(balance - cheap.price, get(new DriverInfoRequest(app)).balance, 0.01);
        Response<StoreItem> page1 = get(new StoreArchiveRequest(app));
        assertEquals(archive.meta.totalCount + 1, page1.meta.totalCount);
        assertEquals(cheap.name, page1.objects.get(0).name);
        assertNotNull(page1.objects.get(0).operationDatetime);
        Response<StoreItem> page2 = get(new StoreArchiveRequest(app, 5));
        assertEquals(page1.meta.totalCount - 5, page2.objects.size());
        assertTrue(page1.objects.get(4).operationDatetime.after(page2.objects.get(0).operationDatetime));
        // The purchase also appears as the newest financial operation, commented "Store: "
        // followed by the item name.
        assertEquals("Store: " + cheap.name, get(new FinOperationsRequest(app)).objects.get(0).comment);
    }

    @Test
    public void newslettersReadAndPhotoControlUpload() throws Exception {
        // With true, only unread newsletters come back: ids 2 and 3 out of 3 in total.
        Response<Newsletter> unread = run(new NewslettersRequest(app, true));
        assertEquals(Arrays.asList(2, 3), Arrays.asList(unread.objects.get(0).id, unread.objects.get(1).id));
        assertEquals(3, run(new NewslettersRequest(app)).meta.totalCount);
        // After newsletter 2 is marked read, only 3 is still unread.
        run(new NewsletterReadRequest(app, 2));
        unread = run(new NewslettersRequest(app, true));
        assertEquals(1, unread.objects.size());
        assertEquals(3, unread.objects.get(0).id);
        assertTrue(refused(() -> run(new NewsletterReadRequest(app, 42))).contains("404"));

        List<PhotoControlTask> tasks = get(new PhotoControlTasksListRequest(app, UUID_101));
        PhotoControlImage image = tasks.get(0).photoControlImages[1];
        assertNull(image.sentByDriverImageUrl);
        // The photo is sent as Base64; the returned URL must serve the original bytes again.
        String photo = android.util.Base64.encodeToString("a photo".getBytes(), android.util.Base64.DEFAULT);
        String url = post(new PhotoControlSendImageRequest(app, image.imageId, UUID_101, photo)).imageUrl;
        assertEquals("a photo", new HttpClient().get(url));
        // Once the photo is sent, the task list shows the same URL for that image.
        assertEquals(url, run(new PhotoControlTasksListRequest(app, UUID_101)).get(0).photoControlImages[1].sentByDriverImageUrl);
        assertTrue(refused(() -> post(new PhotoControlSendImageRequest(app, 99, UUID_101, photo))).contains("404"));
        assertTrue(refused(() -> run(new PhotoControlTasksListRequest(app, "nobody"))).contains("403"));
    }

    @Test
    public void driversOnTheMapAndTheirStates() throws Exception {
        List<DriverLocation> drivers = run(new DriversLocationsRequest(app));
        assertEquals("101", drivers.get(0).callSign);
        assertTrue(drivers.get(0).free);
        assertEquals(55.7558, drivers.get(0).location.getLatitude(), 1e-5);
        assertEquals("102", drivers.get(1).callSign);
        assertFalse(drivers.get(1).free);
        assertEquals(37.6312, drivers.get(1).location.getLongitude(), 1e-5);

        // request() runs on the test thread and returns the states directly, with no listener.
        List<DriverState> states = new DriversStatesRequest(app).request();
        assertEquals(Arrays.asList(101, 1, 102, 2), Arrays.asList(states.get(0).callSign, states.get(0).state,
                states.get(1).callSign, states.get(1).state));

        LatLng location = get(new DriverLocationRequest(app, "102"));
        assertEquals(55.7601, location.lat, 1e-9);
        // An unknown call sign is refused with a message containing "HTTP 404".
        assertTrue(refused(() -> get(new DriverLocationRequest(app, "999"))).contains("HTTP 404"));
    }

    @Test
    public void routesToTheClientAndTheOrderPath() throws Exception {
        Order order = new Order();
        order.orderId = 1003;
        order.status = Order.Status.PERFORMING;
        order.lat = 55.74;
        order.lng = 37.63;
        order.save();
        Location here = location(55.7558, 37.6176);

        // The request manager's request returns the road directly instead of through a listener.
        Road road = app.getRequestManager().request(new RoadToClientRequest(app, here, order));
        // The length in km is the straight-line distance in metres divided by 1000.
        assertEquals(new GeoPoint(here).distanceToAsDouble(new GeoPoint(order.lat, order.lng)) / 1000, road.mLength, 0.01);
        // The duration is the length at 40 km/h in seconds: 2 km gives 2 / 40 * 3600 = 180 s.
        assertEquals(road.mLength / 40 * 3600, road.mDuration, 1);
        assertEquals(new GeoPoint(order.lat, order.lng), road.mRouteHigh.get(1));
        assertEquals(2, get(new RoadRequest(app, here, location(order.lat, order.lng))).mRouteHigh.size());

        // OrderPathRequest gets the current position from the location manager, so the test grants
        // fine location, enables GPS and sets here as the last GPS fix; the path then starts at
        // that point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        List<GeoPoint> path = get(new OrderPathRequest(app, order));
        // The expected path is the current position, the order's point twice, then one further
        // point.
        assertEquals(Arrays.asList(new GeoPoint(55.7558, 37.6176), new GeoPoint(55.74, 37.63),
                new GeoPoint(55.74, 37.63), new GeoPoint(55.776, 37.655)), path);
    }

    @Test
    public void appConfigAndCompaniesByLocationAndCity() throws Exception {
        Company company = new Company();
        company.id = 1;
        app.getPreferences().setCompany(company);
        // The web server is cleared first, so the assertions below show that AppConfigRequest
        // stores it again from the config.
        app.getPreferences().setWebServer(null);
        AppConfig config = run(new AppConfigRequest(app));
        assertEquals(StandIns.DISPATCH_PORT, config.port);
        assertEquals(StandIns.HOST, app.getPreferences().getServerAddress());
        assertEquals(StandIns.HOST + ":" + StandIns.WEB_PORT, app.getPreferences().getWebServer());
        assertEquals(StandIns.HOST + ":" + StandIns.WEB_PORT, parcelled(config, AppConfig.CREATOR).webServer);
        // The test expects the sticky PendingResponseEvent to end as not pending once the config
        // request completes.
        assertFalse(app.getEventBus().getStickyEvent(SocketEvents.PendingResponseEvent.class).pending);

        CompaniesBatch near = run(new CompaniesRequest(app, location(55.75, 37.62)));
        assertEquals(1, near.companies.size());
        assertEquals("Cynorio Taxi", near.companies.get(0).name);
        // The overload with an int returns a batch whose first company has id 2.
        assertEquals(2, run(new CompaniesRequest(app, 2)).companies.get(0).id);
        // Company id 42 is unknown, so its config request is refused with 404.
        company.id = 42;
        app.getPreferences().setCompany(company);
        assertTrue(refused(() -> run(new AppConfigRequest(app))).contains("404"));
    }
}
