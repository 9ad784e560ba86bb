package hr.zalritro.arthur.common.inapp;

import hr.zalritro.arthur.common.App;
import hr.zalritro.arthur.common.Natives;

/**
 * The billing object the engine gets while the render view is up; purchase results come back
 * through PurchaseResultHandler.
 */
public final class BillingManager {
	public BillingManager(App app) {
		Natives.initBilling(this);
	}

	/**
	 * Withdraws this object from the engine.
	 */
	public void destroy() {
		Natives.initBilling(null);
	}
}
