/*
 * Tests of the nearby features: the nearby hospital and pharmacy lists on the main screen, their
 * markers on the multi-place map, and the single-place map reached from a pharmacy row, a hospital
 * row or a hospital's detail. They also cover bus and driving routes from the device's fix, and
 * the location client filling KSLocalMemory with the location, city and province. Screens start
 * through mainOn and are followed with next. Map positions are compared as GeoPoint strings, and
 * every expected coordinate goes through point, the same microdegree truncation.
 */
package jalsavel.medical.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSApplication;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalListActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.KSNearPharmacyListView;
import jalsavel.medical.local.KSLocalMemory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandinSettings;

/**
 * The nearby jobs: the nearby hospitals and pharmacies of the main screen, either list on the map,
 * one place on the map, the route to it, and the location and city they rest on. The device's fix is the
 * location stand-in's (stubs/standin.properties); places and distances come from the stand-in server.
 */
public class NearbyJobsTest extends AppTestBase {

	/** The stand-in's fix as the app turns it into a map point. */
	private static final GeoPoint FIX = point(Double.parseDouble(StandinSettings.get("location.lat")),
			Double.parseDouble(StandinSettings.get("location.lng")));

	@Test
	public void nearbyHospitalsShowDistanceAndLoadTheNextPage() {
		// Hospitals are the list's groups, one group per hospital.
		KSMainActivity main = mainOn(R.id.nearhospital);
		ExpandableListView lv = list(main);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		waitUntil("the nearby hospitals", () -> adapter.getGroupCount() > 0);
		assertEquals("附近医院", text(main, R.id.actionbar_center));
		assertEquals(10, adapter.getGroupCount());
		// With a null convert view the adapter inflates a fresh row, so its texts can be read
		// whatever is laid out on screen.
		List<String> first = texts(adapter.getGroupView(0, false, null, lv));
		assertEquals("厦门东渡中医院", first.get(0));
		// Distances below a kilometre are shown in metres, 745 here; larger ones in kilometres
		// with two decimals, as 1.32 in the next row.
		assertTrue(first.toString(), first.contains("距离:745米") && first.contains("厦门市湖里区东渡路120号"));
		assertTrue(texts(adapter.getGroupView(1, false, null, lv)).contains("距离:1.32公里"));

		lv.findViewById(R.id.xlistview_footer_content).performClick();// the user reaches the end of the list
		// The second page adds five hospitals, fewer than a full page of ten, and the footer is
		// then hidden.
		waitUntil("the second page", () -> adapter.getGroupCount() == 15);
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void nearbyPharmaciesNearestFirstWithTheirDistance() throws Exception {
		KSMainActivity main = mainOn(R.id.nearpharmacy);
		ExpandableListView lv = list(main);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// Unlike hospitals, pharmacies are all children of group 0.
		waitUntil("the nearby pharmacies", () -> adapter.getChildrenCount(0) > 0);
		assertEquals("附近药店", text(main, R.id.actionbar_center));
		assertEquals(20, adapter.getChildrenCount(0));
		assertEquals("[鹭康大药房(莲前店), 距离:192米, 思明区莲前西路210号]", texts(adapter.getChildView(0, 0, false, null, lv)).toString());
		assertEquals("距离:1.17公里", texts(adapter.getChildView(0, 7, false, null, lv)).get(1));
		// Starting at 0 means row 0 only needs a non-negative distance; every later row must be at
		// least as far as the row above it.
		double last = 0;
		for (int i = 0; i < 20; i++) {
			double d = metres(texts(adapter.getChildView(0, i, false, null, lv)).get(1));
			assertTrue("row " + i + " is nearer than the one above it", d >= last);
			last = d;
		}

		// The next request to the place-search path fails, so the first footer tap shows the
		// failure toast and hides the footer's progress bar.
		serverFailsNext("/place/v2/search");
		lv.findViewById(R.id.xlistview_footer_content).performClick();// the user reaches the end of the list
		waitUntil("the failure shown", () -> "请求失败".equals(toast()));
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		lv.findViewById(R.id.xlistview_footer_content).performClick();// and tries again
		// The retry brings two more pharmacies, 22 in all, and the footer is hidden after this
		// short page.
		waitUntil("the second page", () -> adapter.getChildrenCount(0) == 22);
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void eitherListOnTheMapHasAMarkerPerPlaceThatShowsItsName() {
		// The same checks run for both lists, each on a freshly started main screen.
		for (int menuRow : new int[] { R.id.nearhospital, R.id.nearpharmacy }) {
			KSMainActivity main = mainOn(menuRow);
			ExpandableListAdapter adapter = list(main).getExpandableListAdapter();
			// One marker per place: 10 hospital groups or 20 pharmacy children.
			int places = menuRow == R.id.nearhospital ? 10 : 20;
			// Waits on both counts so a hospital list, which has many groups, and a pharmacy list,
			// which has children under group 0, are both ready before the map opens.
			waitUntil("the list", () -> adapter.getGroupCount() > 0 && adapter.getChildrenCount(0) > 0);
			click(main, R.id.actionbar_right);
			KSMultiPoiActivity map = next(main, KSMultiPoiActivity.class);

			assertEquals(text(main, R.id.actionbar_center), text(map, R.id.navigationbar_title));
			assertEquals(places, markers(map).size());
			// The map opens centred on the device's fix at zoom level 15.
			assertEquals(FIX.toString(), map.mMapView.getMapCenter().toString());
			assertEquals(15, map.mMapView.getZoomLevel());
			GeoPoint nearest = menuRow == R.id.nearhospital ? point(24.4819, 118.0825) : point(24.480947, 118.088215);
			// Tapping the nearest place's marker shows its name in the popup, placed at that
			// point; tapping the fix shows the own-location label.
			assertTrue(map.mMapView.tap(nearest));
			assertEquals(menuRow == R.id.nearhospital ? "厦门东渡中医院" : "鹭康大药房(莲前店)", map.popupText.getText().toString());
			assertNotNull(map.pop.getBitmap());
			assertEquals(nearest.toString(), map.pop.getPoint().toString());
			assertTrue(map.mMapView.tap(FIX));
			assertEquals("我的位置", map.popupText.getText().toString());
		}
	}

	@Test
	public void onePlaceOnTheMapFromAPharmacyRowAHospitalRowAndHospitalDetail() {
		KSSinglePoiActivity poi = pharmacyOnTheMap();
		assertEquals("鹭康大药房(莲前店)", text(poi, R.id.navigationbar_title));
		assertEquals("思明区莲前西路210号", text(poi, R.id.address));
		GeoPoint place = point(24.480947, 118.088215);
		assertEquals(place.toString(), poi.mMapView.getMapCenter().toString());
		assertTrue(poi.mMapView.tap(place));
		assertEquals("鹭康大药房(莲前店)", poi.popupText.getText().toString());

		KSMainActivity main = mainOn(R.id.nearhospital);
		ExpandableListView lv = list(main);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		waitUntil("the nearby hospitals", () -> adapter.getGroupCount() > 0);
		// Builds the action row under the nearest hospital outside the list; its icon handlers
		// still start screens from main, where next finds them: icon2 opens the map and icon1
		// opens the detail.
		View actions = adapter.getChildView(0, 0, true, null, lv);// the row the user opens under the nearest hospital
		actions.findViewById(R.id.icon2).performClick();
		poi = next(main, KSSinglePoiActivity.class);
		assertEquals("厦门东渡中医院", text(poi, R.id.name));
		assertEquals(point(24.4819, 118.0825).toString(), poi.mMapView.getMapCenter().toString());

		actions.findViewById(R.id.icon1).performClick();
		KSHospitalDetailActivity detail = next(main, KSHospitalDetailActivity.class);
		// The detail's icon2 opens the same single-place map, titled with the hospital and showing
		// its address.
		click(detail, R.id.icon2);
		poi = next(detail, KSSinglePoiActivity.class);
		assertEquals("厦门东渡中医院", text(poi, R.id.navigationbar_title));
		assertEquals("厦门市湖里区东渡路120号", text(poi, R.id.address));
		assertTrue(poi.mMapView.tap(point(24.4819, 118.0825)));
	}

	@Test
	public void routeByBusAndByCarFromTheCurrentLocation() {
		KSSinglePoiActivity poi = pharmacyOnTheMap();
		GeoPoint place = point(24.480947, 118.088215);
		// Each route overlay must span exactly from the fix to the place: the absolute differences
		// in microdegrees, e.g. a place latitude of 24480947 against the fix's latitude.
		int latSpan = Math.abs(place.getLatitudeE6() - FIX.getLatitudeE6());
		int lonSpan = Math.abs(place.getLongitudeE6() - FIX.getLongitudeE6());

		click(poi, R.id.route_bus);
		KSRoutePlanActivity bus = next(poi, KSRoutePlanActivity.class);
		assertEquals("公交路线", text(bus, R.id.navigationbar_title));
		// Waits until the route reply has left exactly one overlay of the route's type; the map
		// then stays centred on the fix, where the route starts.
		waitUntil("the bus route", () -> bus.mMapView.getOverlays().size() == 1 && bus.mMapView.getOverlays().get(0) instanceof TransitOverlay);
		TransitOverlay transit = (TransitOverlay) bus.mMapView.getOverlays().get(0);
		assertEquals(latSpan, transit.getLatSpanE6());
		assertEquals(lonSpan, transit.getLonSpanE6());
		assertEquals(FIX.toString(), bus.mMapView.getMapCenter().toString());

		click(poi, R.id.route_drive);
		KSRoutePlanActivity car = next(poi, KSRoutePlanActivity.class);
		assertEquals("驾车路线", text(car, R.id.navigationbar_title));
		waitUntil("the driving route", () -> car.mMapView.getOverlays().size() == 1 && car.mMapView.getOverlays().get(0) instanceof RouteOverlay);
		RouteOverlay route = (RouteOverlay) car.mMapView.getOverlays().get(0);
		assertEquals(latSpan, route.getLatSpanE6());
		assertEquals(lonSpan, route.getLonSpanE6());
		assertEquals(FIX.toString(), car.mMapView.getMapCenter().toString());
	}

	@Test
	public void theFixAndItsCityAreWhatTheHospitalSearchUses() {
		// Clearing all three values means that whatever is read below can only come from the
		// location client's report.
		KSLocalMemory memory = KSLocalMemory.getInstance();
		memory.setLocation(null);
		memory.setCity(null);
		memory.setProvince(null);
		((KSApplication) RuntimeEnvironment.getApplication()).mLocationClient.start();// the device reports its fix
		// City and province are filled after the fix arrives, so the test waits for the city. The
		// stored location then passes through point so that it compares with FIX to the
		// microdegree.
		waitUntil("the city of the fix", () -> "厦门".equals(memory.getCity()));
		assertEquals("福建省", memory.getProvince());
		assertEquals(FIX.toString(), point(memory.getLocation().getLatitude(), memory.getLocation().getLongitude()).toString());

		KSMainActivity main = start(KSMainActivity.class, null);
		// The section's views are in place only after this turn of the loop.
		idle();
		View section = main.findViewById(R.id.content_frame);
		((android.widget.EditText) section.findViewById(R.id.searchText)).setText("医院");
		section.findViewById(R.id.searchButton).performClick();
		KSHospitalListActivity search = next(main, KSHospitalListActivity.class);
		// The hospital search screen shows the current city on its right button. The loop below
		// checks that every result's last text, its address, starts with that city.
		assertEquals("厦门", text(search, R.id.navigationbar_right_button));
		ExpandableListView lv = (ExpandableListView) search.findViewById(R.id.listView);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		waitUntil("the hospitals found", () -> adapter.getGroupCount() > 0);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			List<String> row = texts(adapter.getGroupView(i, false, null, lv));
			assertTrue(row.toString(), row.get(row.size() - 1).startsWith("厦门市"));
		}
	}

	/** The main screen with the given row of the left menu chosen, as the user picks it. */
	private static KSMainActivity mainOn(int menuRow) {
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();// the menu and the first section arrive on the next turn of the loop
		click(main, menuRow);
		idle();
		return main;
	}

	private static ExpandableListView list(KSMainActivity main) {
		// The lookup is limited to the content frame, so only the current section's list is
		// returned.
		return (ExpandableListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
	}

	/** The nearest pharmacy's row, tapped in the nearby pharmacies list. */
	private static KSSinglePoiActivity pharmacyOnTheMap() {
		KSMainActivity main = mainOn(R.id.nearpharmacy);
		KSNearPharmacyListView lv = (KSNearPharmacyListView) list(main);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		waitUntil("the nearby pharmacies", () -> adapter.getChildrenCount(0) > 0);
		// performItemClick takes a flat position, so the packed position of group 0, child 0 is
		// converted to reach the first pharmacy through the list's child-click handling.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		lv.performItemClick(adapter.getChildView(0, 0, false, null, lv), flat, adapter.getChildId(0, 0));
		return next(main, KSSinglePoiActivity.class);
	}

	private static ItemizedOverlay<?> markers(KSBaseMapActivity map) {
		// Returns the first itemized overlay on the map and fails the test when there is none.
		for (Overlay o : map.mMapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) o;
			}
		}
		throw new AssertionError("no markers on the map");
	}

	/** Degrees to a map point, as the app converts them. */
	private static GeoPoint point(double lat, double lng) {
		// The cast truncates toward zero instead of rounding, so a product falling just below a
		// whole number loses one microdegree.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/** "距离:1.17公里" or "距离:192米" in metres. */
	private static double metres(String distance) {
		// "距离:1.17公里" becomes "1.17公里" and then 1.17 × 1000 = 1170 metres, while "距离:192米" becomes
		// 192. A text without ':' is used whole, because indexOf gives -1 and the substring starts
		// at 0.
		String v = distance.substring(distance.indexOf(':') + 1);
		return v.endsWith("公里") ? KSStringUtil.getDouble(v.replace("公里", "")) * 1000 : KSStringUtil.getDouble(v.replace("米", ""));
	}
}
