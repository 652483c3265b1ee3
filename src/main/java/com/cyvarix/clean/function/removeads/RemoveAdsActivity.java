/*
 * Offers three subscription SKUs and hands purchases to BillingManager. Each button sends its SKU
 * through purchase. BillingManager reports owned purchases to the listener built in initBilling,
 * which records the SKU, stores the pro flag and tells AdManager. onResume asks for owned
 * purchases again whenever the manager's state is 0, so the same listener sees both existing
 * subscriptions and fresh buys.
 */
package com.cyvarix.clean.function.removeads;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.removeads.billing.BillingManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdManager;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {
	private BillingManager billingManager;
	private ArrayList<String> purchasedSkus;
	private boolean purchaseStarted;
	private String lastSku;

	/**
	 * When a different SKU is already held, the held list is passed along with the new SKU. Buying
	 * the held SKU again, or holding none, uses the two-argument call.
	 */
	private void purchase(String sku) {
		if (purchasedSkus.size() > 0) {
			if (purchasedSkus.get(0).equals(sku)) {
				billingManager.launchPurchase(sku, "subs");
			} else {
				billingManager.launchPurchase(sku, purchasedSkus, "subs");
			}
		} else {
			billingManager.launchPurchase(sku, "subs");
		}
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setupActionBar();

		TextView textView = findViewById(2131231773);
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		findViewById(2131231493).setOnClickListener(this);
		findViewById(2131231484).setOnClickListener(this);
		findViewById(2131231455).setOnClickListener(this);
	}

	private void initBilling() {
		billingManager = new BillingManager(this, new BillingManager.BillingListener() {
			@Override
			public void onBillingClientSetupFinished() {
			}

			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {
				for (Purchase p : purchases) {
					switch (p.getSku()) {
						case "pro_one_month":
						case "pro_three_month":
						case "pro_one_year":
							String sku = p.getSku();
							purchasedSkus.clear();
							purchasedSkus.add(sku);
							// Start SubSuccessActivity
							if (purchaseStarted && !TextUtils.equals(sku, lastSku)) {
								startActivity(new Intent(RemoveAdsActivity.this, SubSuccessActivity.class));
								finish();
							}
							lastSku = sku;

							SettingsPrefs prefs = SettingsPrefs.getInstance();
							prefs.putBoolean("is_pro", true);
							AdManager.getInstance().setPro(true);
							break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// A state of -1 or below blocks purchases, and purchaseStarted is then left unchanged.
		if (billingManager == null || billingManager.getState() <= -1) {
			return;
		}
		switch (view.getId()) {
			case 2131231455:
				purchase("pro_one_month");
				break;
			case 2131231484:
				purchase("pro_three_month");
				break;
			case 2131231493:
				purchase("pro_one_year");
				break;
		}
		purchaseStarted = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361846);
		initViews();

		// This list is created before initBilling because both the listener and purchase use it.
		purchasedSkus = new ArrayList<>();
		purchaseStarted = false;
		lastSku = null;
		initBilling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingManager != null) {
			billingManager.release();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (billingManager != null && billingManager.getState() == 0) {
			billingManager.queryPurchases();
		}
	}
}
