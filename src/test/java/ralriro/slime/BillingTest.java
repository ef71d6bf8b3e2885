/*
 * Drives slime's static billing calls against the in-memory store and checks which native
 * callbacks the game receives, and in what order. ShadowGame replaces slime's native methods with
 * recorders that write into one shared list. Before each test the store is reset to two products,
 * with nothing owned and no payment. assertReceived compares the list and then clears it, so each
 * check sees only the calls made since the previous one.
 */
package ralriro.slime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** In-app billing through slime's static calls, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingTest.ShadowGame.class)
public class BillingTest {
	/** The game's native side: records what slime's native callbacks hand it. */
	@Implements(slime.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * The list is static, so it outlives a test and must be cleared between tests; launch
		 * clears it after the activity is set up.
		 */
		static final List<String> received = new ArrayList<String>();

		@Implementation
		protected static void onSetupFinish(boolean success) {
			received.add("setup " + success);
		}

		@Implementation
		protected static void onPurchaseFinish(boolean success, String productID) {
			received.add("purchase " + success + " " + productID);
		}

		@Implementation
		protected static void onRestoreFinish(boolean success, String productID) {
			received.add("restore " + success + " " + productID);
		}

		@Implementation
		protected static void onProductPricesLoadFinish(boolean success, String[] productPrices) {
			received.add("prices " + success + " " + Arrays.toString(productPrices));
		}

		@Implementation
		protected static void onProcessFinish() {
			received.add("process");
		}
	}

	@Before
	public void launch() {
		// The store maps are static and outlive a test, so they are reset before each one.
		IabHelper.sProducts.clear();
		IabHelper.sOwned.clear();
		IabHelper.sPays = false;
		IabHelper.sProducts.put("gem", new SkuDetails("Gem", "¥100"));
		IabHelper.sProducts.put("coin", new SkuDetails("Coin pack", "¥120"));
		Robolectric.buildActivity(slime.class).setup();
		// Drops whatever the activity start recorded, so tests see only their own calls.
		ShadowGame.received.clear();
	}

	private static void assertReceived(String... expected) {
		assertEquals(Arrays.asList(expected), ShadowGame.received);
		ShadowGame.received.clear();
	}

	@Test
	public void failsAtOnceWithoutSetup() {
		slime.loadProductPrices(new String[] {"gem"}, false);
		slime.startPurchase("gem");
		slime.startRestore();
		// Without setupIab every call answers failure. Prices give null, the purchase echoes the
		// product ID, and restore gives null.
		assertReceived("process", "prices false null", "process", "purchase false gem", "process", "restore false null");
	}

	@Test
	public void setupIab() {
		slime.setupIab("KEY");
		slime.setupIab("KEY");
		// A second setupIab call is answered with success again rather than refused.
		assertReceived("process", "setup true", "process", "setup true");
	}

	@Test
	public void loadProductPrices() {
		slime.setupIab("KEY");
		ShadowGame.received.clear();
		slime.loadProductPrices(new String[] {"coin", "gem"}, false);
		// Prices come back in the order the IDs were asked for, not in the store's order.
		assertReceived("process", "prices true [¥120, ¥100]");
		slime.loadProductPrices(new String[] {"coin", "ruby"}, true);
		// Asking for an ID the store does not sell fails the whole load, with null prices.
		assertReceived("process", "prices false null");

		// A consumable the user still owns is handed with the prices, then consumed.
		IabHelper.sOwned.put("coin", new Purchase("coin"));
		slime.setConsumableProductIDs(new String[] {"coin"});
		slime.loadProductPrices(new String[] {"gem", "coin"}, true);
		assertReceived("prices true [¥100, ¥120]", "process", "purchase true coin");
		assertTrue(IabHelper.sOwned.isEmpty());
	}

	@Test
	public void startPurchase() {
		slime.setupIab("KEY");
		slime.setConsumableProductIDs(new String[] {"coin"});
		ShadowGame.received.clear();
		slime.startPurchase("gem");
		// With sPays false the store refuses, and the failure carries ralriro.error instead of the
		// product ID.
		assertReceived("process", "purchase false ralriro.error");

		IabHelper.sPays = true;
		slime.startPurchase("gem");
		assertReceived("process", "purchase true gem");
		slime.startPurchase("coin");
		assertReceived("process", "purchase true coin");
		// The consumable coin was consumed after purchase, so only gem stays owned.
		assertEquals(Arrays.asList("gem"), new ArrayList<String>(IabHelper.sOwned.keySet()));
	}

	@Test
	public void startRestore() {
		IabHelper.sOwned.put("gem", new Purchase("gem"));
		IabHelper.sOwned.put("coin", new Purchase("coin"));
		slime.setupIab("KEY");
		slime.setConsumableProductIDs(new String[] {"coin"});
		ShadowGame.received.clear();
		// Before any price load no product IDs are known, so nothing is restored.
		slime.startRestore();
		assertReceived("process");
		slime.loadProductPrices(new String[] {"coin", "gem"}, false);
		ShadowGame.received.clear();
		slime.startRestore();
		// Of the two owned products whose IDs the price load made known, only gem is reported;
		// coin, set as consumable, is not.
		assertReceived("process", "restore true gem");
	}
}
