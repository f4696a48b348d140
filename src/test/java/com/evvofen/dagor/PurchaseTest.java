package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Purchases and the game server's market info, asked for through JNIProxy on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Builds the JSON purchase data that the overridden billing answers carry, with only the
	 * product id and purchase state.
	 */
	private static String purchase(String item, int state) {
		return "{\"productId\":\"" + item + "\",\"purchaseState\":" + state + "}";
	}

	/**
	 * Filters the engine log down to the purchase answers: OnPurchaseResponse and BuyItem calls
	 * only, so other engine calls made at start do not count.
	 */
	private static List<String> answers() {
		List<String> answers = new ArrayList<String>();
		for (String call : Host.engine())
			if (call.startsWith("OnPurchaseResponse") || call.startsWith("BuyItem"))
				answers.add(call);
		return answers;
	}

	@Test
	public void aPurchaseThatThePlayerCancelsShowsItsMessageAndTellsTheEngine() throws Exception {
		Host host = Games.started();

		assertEquals(1, (int) host.onGLThread(() -> JNIProxy.PurchaseContent("mc_gold_pack_20k", "player-1")));

		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("OnPurchaseResponse 1"), answers());
	}

	@Test
	public void aReportedPurchaseGivesNoItemWhenItsSignatureDoesNotVerify() throws Exception {
		Host host = Games.started();
		((MainApp) host.app).m_billing = new InAppBillingService() {
			@Override
			public Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle paid = new Bundle();
				paid.putString(INAPP_PURCHASE_DATA, purchase(sku, 0));
				paid.putString(INAPP_DATA_SIGNATURE, "c2lnbmVkIGJ5IG5vYm9keQ==");
				return paid;
			}
		};

		assertEquals(0, (int) host.onGLThread(() -> JNIProxy.PurchaseContent("mc_gold_pack_20k", "player-1")));

		// Two toasts are shown in all; only the latest is checked.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Purchase complete. Thank you!", ShadowToast.getTextOfLatestToast());
		// The engine hears success but no BuyItem, so no item is given.
		assertEquals(Arrays.asList("OnPurchaseResponse 0"), answers());
	}

	@Test
	public void restoreAnswersForEachOwnedItemThatIsNotContinuous() throws Exception {
		Host host = Games.started();
		host.onGLThread(() -> JNIProxy.RestorePurchases());
		assertEquals(Arrays.asList(), answers());

		((MainApp) host.app).m_billing = new InAppBillingService() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = new Bundle();
				owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(Arrays.asList(
						purchase("mc_gold_pack_20k", 0), purchase("mc_dont_show_ads", 2))));
				owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>(Arrays.asList("", "")));
				return owned;
			}
		};
		host.onGLThread(() -> JNIProxy.RestorePurchases());
		// Exactly one answer, success, reaches the engine.
		assertEquals(Arrays.asList("OnPurchaseResponse 0"), answers());
		assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFortumoPaymentThatThePlayerCancelsIsAnsweredTheSameWay() throws Exception {
		Host host = Games.started();

		host.onGLThread(() -> JNIProxy.PurchaseContentFortumo("1.99", "EUR", "svc-1", "mc_gold_pack_20k", false));

		assertEquals("pay 1.99 EUR to service svc-1 for mc_gold_pack_20k: canceled by the player",
				ShadowLog.getLogsForTag("Fortumo").get(0).msg);
		assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
		// The engine gets code 1, the same as a Play purchase canceled by the player.
		assertEquals(Arrays.asList("OnPurchaseResponse 1"), answers());
	}

	/**
	 * The server answer arrives from another thread, so the engine log is polled every 10 ms, up
	 * to 500 times or about 5 seconds, before asserting.
	 */
	private static void updateMarketInfo(Host host, String answer) throws InterruptedException {
		host.onGLThread(() -> JNIProxy.UpdateMarketInfo());
		for (int i = 0; i < 500 && !Host.engine().contains(answer); i++)
			Thread.sleep(10);
		assertTrue(Host.engine().contains(answer));
	}

	@Test
	public void marketInfoArrivesFromTheServerAndStaysWhenTheServerIsDown() throws Exception {
		Host host = Games.started();
		MarketServer server = MarketServer.start(RuntimeEnvironment.getApplication());
		try {
			updateMarketInfo(host, "OnServerResponse 0 1");
		} finally {
			server.stop();
		}
		// Clears the log so the second request must produce a fresh answer, and so the check at
		// the end proves the success answer is gone.
		ShadowLog.clear();
		// With the server stopped the answer is 0 0, a failure.
		updateMarketInfo(host, "OnServerResponse 0 0");

		// The market values checked here are still those from the first, successful answer.
		assertEquals(20000, JNIProxy.GetMarketItemAmount("mc_gold_pack_20k"));
		assertEquals(3.99f, JNIProxy.GetMarketItemPrice("mc_gold_pack_100k"), 0f);
		assertEquals(0, JNIProxy.GetMarketItemAmount("mc_dont_show_ads"));
		assertEquals("Gold packs are 20% off this week!", JNIProxy.GetMarketMessage());
		assertEquals(1765900800, JNIProxy.GetMsgTime());
		assertEquals(86400, JNIProxy.GetMsgTimeout());
		// One second before GetMsgTime the MOTD is given; at GetMsgTime itself it is empty.
		assertEquals("New levels are coming soon.", JNIProxy.GetMOTD(1765900799));
		assertEquals("", JNIProxy.GetMOTD(1765900800));
		assertFalse(Host.engine().contains("OnServerResponse 0 1"));
	}
}
