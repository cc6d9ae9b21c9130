/*
 * Relays billing requests from callers to a lazily created InAppBillingPlugin and relays results
 * back to a registered PurchaseListener, posting each request and callback onto a Handler. Request
 * methods such as product loads, purchase, consume and queryAndDelivery run on the handler's
 * thread, and only if the plugin exists at that moment. The callJavascript methods run the
 * matching listener callback only if a listener is set when the posted task runs. Requests reach
 * the plugin only after initialize, and results reach a listener only after setPurchaseListener. A
 * shared instance is reached through getInstance.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import android.content.Context;
import android.os.Handler;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

public class InAppBillingBridge
{
	/**
	 * Shared static value returned by getBilingResponseCode; this class only gives it its initial
	 * value.
	 */
	public static String BILING_RESPONSE_CODE = "";
	private static InAppBillingBridge instance;

	// ========================================================================
	// 인스턴스
	// ========================================================================
	private PurchaseListener purchaseListener = null;
	private InAppBillingPlugin plugin;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so it belongs to
	 * whichever thread first creates the bridge, usually through getInstance.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Creates the bridge on the first call; every later call returns that same object.
	 */
	public static InAppBillingBridge getInstance ()
	{
		if( instance == null )
		{
			instance = new InAppBillingBridge();
		}
		
		return instance;
	}
	
	public InAppBillingBridge()
	{
		plugin = null; 
	}

	/**
	 * Only the first call creates and initialises the plugin; later calls, even with another
	 * context, are ignored.
	 */
	public void initialize(Context context)
	{
		if( null == plugin )
		{
			plugin = new InAppBillingPlugin();
			plugin.initialize(context); 
		}
	}

	/**
	 * The plugin reference is kept, so a later initialize call will not create a new plugin.
	 */
	public void onDestroy ()
	{
		if( null != plugin )
		{
			plugin.onDestroy();
		}
	}

	public void setPurchaseListener (PurchaseListener purchaseListener)
	{
		this.purchaseListener = purchaseListener;
	}
	
	public boolean isSetPurchasListener ()
	{
		return null != purchaseListener;
	}

	
	/**
	 * Behaves the same as loadInappProduct: "a,b," splits to ["a","b"], because String.split drops
	 * trailing empty strings, while spaces are kept, so "a, b" gives "a" and " b". A null skus
	 * throws before anything is posted.
	 */
	public void loadProductList (final String skus)
	{
		Debug.Warning("loadProductList " + skus);
		final String[] m_skus = skus.split(",");

		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
	             @Override
	             public void run()
	             {
					// The plugin is checked when the task runs, not when it is posted.
					if(null != plugin)
					{
						plugin.loadInappProduct(m_skus);
					}
	             }
	        });
		}
	}
	
	public void loadInappProduct (final String skus)
	{
		Debug.Warning("loadInappProduct " + skus);
		final String[] m_skus = skus.split(",");

		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if(null != plugin)
					{
						plugin.loadInappProduct(m_skus);
					}
				}
			});
		}
	}
	
	public void loadSubsProduct (final String skus)
	{
		Debug.Warning("loadSubsProduct " + skus);
		final String[] m_skus = skus.split(",");

		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if(null != plugin)
					{
						plugin.loadSubsProduct(m_skus);
					}
				}
			});
		}
	}
	
	/**
	 * An empty or null sku returns before any work is posted; otherwise the plugin call runs about
	 * 50 ms later on the handler's thread, and orderId is passed through unchanged, even if null.
	 */
	public void makePurchase (final String sku, final String orderId)
	{
		Debug.Warning("makePurchase sku = " + sku + ", orderId = " + orderId);
		if( sku == null || sku.isEmpty() == true )
		{
			Debug.Warning("makePurchase sku = null");
			return;
		}

		if( mHandler != null )
		{
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if(null != plugin)
					{
						plugin.makePurchase(sku, orderId);
					}
				}
			}, 50);
		}
	}
	
	public void consume (final String purchaseData)
	{
		Debug.Warning("consume " + purchaseData);
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if(null != plugin)
					{
						plugin.consume(purchaseData);
					}
				}
			});
		}
	}
	
	public void queryAndDelivery ()
	{
		Debug.Warning("queryAndDelivery ");
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if(null != plugin)
					{
						plugin.queryAndDelivery();
					}
				}
			});
		}
	}
	
	/**
	 * Each callJavascript method posts its callback so the listener runs on the handler's thread;
	 * a listener set after posting but before the task runs still receives it.
	 */
	public void callJavascriptPatchDelivery(final String jsonString)
	{
		Debug.Warning("callJavascriptPatchDelivery " + jsonString);
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					Debug.Warning("patchDelivery: " + jsonString);

					if (null != purchaseListener)
					{
						purchaseListener.patchDeliveryCallback(jsonString);
					}
				}
			});
		}
	}
	
	public void callJavascriptSteupComplete()
	{
		Debug.Warning("callJavascriptSteupComplete");
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					Debug.Warning("setupCompleteCallback");

					if (null != purchaseListener)
					{
						purchaseListener.setupCompleteCallback();
					}
				}
			});
		}
	}
	
	public void callJavascriptLoadProductsComplete (final String products)
	{
		Debug.Warning("callJavascriptLoadProductsComplete " + products);
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					Debug.Warning("loadProductCompleteCallback: " + products);
	
					if (null != purchaseListener)
					{
						purchaseListener.loadProductCompleteCallback(products);
					}
				}
			});
		}
	}
	
	public void callJavascriptPurchaseStart ()
	{
		Debug.Warning("callJavascriptPurchaseStart");
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					Debug.Warning("purchaseStartCallback");
	
					if (null != purchaseListener)
					{
						purchaseListener.purchaseStartCallback();
					}
				}
			});
		}
	}
	
	public void callJavascriptPurchaseComplete (final String result)
	{
		Debug.Warning("callJavascriptPurchaseComplete " + result);
		if( mHandler != null )
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					Debug.Warning("purchaseCompleteCallback: " + result);
	
					if (null != purchaseListener)
					{
						purchaseListener.purchaseCompleteCallback(result);
					}
				}
			});
		}
	}

	public void callJavascriptConsumeComplete (final String result)
	{
		Debug.Warning("callJavascriptConsumeCompleteCallbackMethod " + result);
		if( mHandler != null )
		{
			mHandler.post(() ->
			{
				Debug.Warning("consumeCompleteCallback: " + result);
				if (null != purchaseListener)
				{
					purchaseListener.consumeCompleteCallback(result);
				}
			});
		}
	}
	
	/**
	 * Returns the shared static value, not per-instance state.
	 */
	public String getBilingResponseCode ()
	{
		return BILING_RESPONSE_CODE;
	}
}
