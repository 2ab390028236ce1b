/*
 * Runs as the Android Application: it starts the camera SDK wrapper when the process is created
 * and stops it on termination. InitEDSDK and ExitEDSDK reference-count the SDK users in
 * nSdkConnectCounter, and the SDK core is terminated when the count returns to zero. The app
 * receives core and camera events, and a camera-connected event wipes the per-item parameters.
 * Those parameters live in a SparseArray keyed by an ID stored in each EOSItem's tag. Helpers
 * decode and rotate thumbnails, classify SDK error IDs, and check quality settings.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.widget.Toast;

import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;

import java.util.List;

public class TheApp extends Application implements EOSEventListener
{
	protected int nSdkConnectCounter = 0;

	/**
	 * Shows a toast only in debug mode and skips any message containing "0x80".
	 */
	static public void myToastDebugMessage( Context in_ctx, String in_strMessage ){
	    if( RC4CW.isDEBUG() && in_strMessage.indexOf("0x80")==-1 ){
	        Toast.makeText(in_ctx, in_strMessage, Toast.LENGTH_SHORT).show();
	    }
	}

	@Override
	public void handleEvent(EOSEvent.EventType eventType, Object object, EOSEvent event) {
		if( RC4CW.isDEBUG() )
		{
			RC4CW.putLogCat4EOSEvent(event, "TheApp#handleEvent()");
		}

		EOSEvent iEvent = event;
		// Clearing on connect means items tagged during an earlier connection find no entry, so
		// getItemParam returns null for them.
		if (iEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_CONNECTED) {
			mAdditionalItemParameter.clear();
		}
	}


	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
			MyUtilLib.init(this);
			mnCameraItemParamId = 1;
			mAdditionalItemParameter = new SparseArray<AdditionalItemParameter>();
			// Must run after the map is created, because constructing the wrapper calls InitEDSDK,
			// which registers this app for SDK events.
			RC4CW.initialize((ForDC_TheApp)this);
		}
		catch(Exception ex)
		{
			RC4CW.putExceptionLogAndAssert(ex);
		}
	}


	@Override
	public void onTerminate()
	{
		// Stops the wrapper, and with it the SDK, before the parameter map is dropped.
		RC4CW.terminate();
        if( mAdditionalItemParameter!=null )
        {
	        mAdditionalItemParameter.clear();
	        mAdditionalItemParameter = null;
        }

		super.onTerminate();
	}


	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * When the caller is this application, an already running SDK core is terminated first, so the
	 * application always starts it from a fresh state. Each non-null call registers the listener
	 * for both event types and adds one to the counter, and this happens even when the core was
	 * already initialized.
	 */
	public synchronized void InitEDSDK(Context in_eosEventListener)
	{
		// the application itself starts the SDK from a fresh state
		if( in_eosEventListener==this ){
            EOSCore core = EOSCore.getInstance();
			if( core.isInitialized() ) core.terminate();
		}

		if( in_eosEventListener!=null ){
			EOSCore core = EOSCore.getInstance();
	        if( core.isInitialized()==false){
		        core.initialize( in_eosEventListener  );
		        EOSCore.setOption(268435456, 0);
		        EOSCore.setOption(268470569, null);
		        EOSCore.setOption(268435459, 0);
	        }
	        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, (EOSEventListener)in_eosEventListener);
	        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, (EOSEventListener)in_eosEventListener);
	        nSdkConnectCounter++;
		}
	}

	/**
	 * The counter is decremented only for a non-null listener. Each call must pair with an earlier
	 * InitEDSDK, or the count reaches zero early and terminates the SDK for the remaining users.
	 */
	public synchronized void ExitEDSDK(Context in_eosEventListener)
	{
		if( in_eosEventListener!=null ){
	        EOSEventBroadcaster.getInstance().removeEventListener((EOSEventListener)in_eosEventListener);
	        // the SDK is terminated when its last user leaves
	        if( --nSdkConnectCounter==0 ){
	        	EOSCore.getInstance().terminate();
	        }
		}
	}

	/**
	 * A tag of 0 marks an item with no entry. A new parameter object is stored under the next ID,
	 * and that ID is written into the tag. For example, the first such item gets ID 1 and the
	 * counter becomes 2. Both the lookup and the ID assignment happen inside one lock on the map.
	 */
	public AdditionalItemParameter getItemParam(EOSItem iItem)
	{
		final int nItemTag = iItem.getTag();
		AdditionalItemParameter itemParam = null;
		synchronized(mAdditionalItemParameter)
		{
			if (0 == nItemTag)
	        {
				itemParam = new AdditionalItemParameter();
				mAdditionalItemParameter.put(mnCameraItemParamId, itemParam);
				
				iItem.setTag(mnCameraItemParamId++);
			}
	        else
	        {
	        	itemParam = mAdditionalItemParameter.get(nItemTag);
	        }
		}
		
		return itemParam;
	}
	
	/**
	 * Returns null when the file cannot be decoded or decoding runs out of memory, and that null
	 * is still stored on the item's parameters. For orientations 3, 6 and 8, a rotated copy
	 * replaces the decoded bitmap, and the decoded bitmap is then recycled.
	 */
	Bitmap getItemThumbnail(EOSItem iItem)
	{
		Bitmap bmpReturn = null, bmpThumb = null;
		Matrix matMatrix;

		try
		{
			bmpThumb = BitmapFactory.decodeFile(iItem.getThumbnailPath());
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		
		if(bmpThumb != null)
		{
			matMatrix = new Matrix();
			// EXIF orientation codes
			switch(iItem.getOrientation())
			{
			case 3:
				matMatrix.postRotate(180);
				break;

			case 6:
				matMatrix.postRotate(90);
				break;

			case 8:
				matMatrix.postRotate(270);
				break;

			default:
				matMatrix.postRotate(0);
				break;
			}

			if((iItem.getOrientation() == 3) ||
					(iItem.getOrientation() == 6) ||
					(iItem.getOrientation() == 8))
			{
				bmpReturn = Bitmap.createBitmap(bmpThumb, 0, 0, bmpThumb.getWidth(), bmpThumb.getHeight(), matMatrix, true) ;
				bmpThumb.recycle();
			}
			else
			{
				bmpReturn = bmpThumb;
			}
		}
		
		AdditionalItemParameter itemParam = getItemParam(iItem);
		if (itemParam != null)
		{
			itemParam.setThumb(bmpReturn);
		}

		return bmpReturn;
	}
	

	public Boolean isCameraConnected()
	{
        Boolean fReturn = false;
        EOSCore core = EOSCore.getInstance();
        if(core.isInitialized() && core.getConnectedCamera() != null && core.getConnectedCamera().isConnected())
        {
            fReturn = true;
        }
		
		return fReturn;
	}
	
    /**
     * Checks the ID against a fixed set of SDK error IDs. 41222 and 268435983 are also in
     * needRetryDownloadError's set, so both methods can return true for the same error.
     */
    boolean isEOSErrorCancelError(int iErrorID)
    {
    	boolean isCancelError = false;
    	
    	switch (iErrorID)
    	{
    	case 5:
    	case 268435974:
    	case 268435975:
    	case 36097:
    	case 36098:
    	case 41222:
    	case 268435977:
    	case 268435983:

    		isCancelError = true;
    		break;
    		
    	default:

    		isCancelError = false;
    		break;
    	}
    	
    	return isCancelError;
    }
	boolean needRetryDownloadError(int iErrorID)
    {
    	boolean isRetryDownloadError = false;
    	
    	switch (iErrorID)
    	{
    	case 129:
    	case 41222:
    	case 268435983:

    		isRetryDownloadError = true;
    		break;
    		
    	default:

    		isRetryDownloadError = false;
    		break;
    	}
    	
    	return isRetryDownloadError;
    }
    
	/**
	 * Requests a thumbnail only when the item has no thumbnail path, its support value is not 2,
	 * and a camera is connected. The support value is read after the request is made.
	 */
	int getEosItemSupportStatus(EOSItem iEosItem)
	{
        // request the thumbnail when it has not been downloaded yet
        if(iEosItem.getThumbnailPath() == null && iEosItem.getItemSupport() != 2)
        {
    	    if(isCameraConnected())
    	    {
    	    	EOSCore.getInstance().getConnectedCamera().downloadThumbnail(iEosItem, true, null);
    	    }
        }
        return iEosItem.getItemSupport();
	}
	

	/**
	 * Expects a connected camera, because it reads the display state straight from
	 * getConnectedCamera.
	 */
	boolean isCameraInManualCleaning()
	{
		return (EOSCore.getInstance().getConnectedCamera().getDispInfoState() == 24);
	}
	
	/**
	 * Returns true for any value not in this list, including unknown codes.
	 */
	boolean checkCameraSettingContainRawQuality(int iQuality)
	{
		boolean fContain = true;
		// quality settings without RAW
		if((iQuality == 1113871) ||
				(iQuality == 84999951) ||
				(iQuality == 101777167) ||
				(iQuality == 34668303) ||
				(iQuality == 1310479) ||
				(iQuality == 1244943) ||
				(iQuality == 18087695) ||
				(iQuality == 18022159) ||
				(iQuality == 34864911) ||
				(iQuality == 34799375) ||
				(iQuality == 236191503) ||
				(iQuality == 236125967) ||
				(iQuality == 252968719) ||
				(iQuality == 269745935) ||
				(iQuality == 6618895) ||
				(iQuality == 23396111) ||
				(iQuality == 40173327))
		{
			fContain = false;
		}
		
		return fContain;
	}
		
	/**
	 * Returns the position of the first element that is equal under equals(). It returns -1 when
	 * there is no match or the list is empty.
	 */
	int indexOfEOSItem(
			List<EOSItem> iEosItemList, EOSItem iEosItem)
	{
		int index = 0;
		int nLoop = -1;
		for(EOSItem entryItem : iEosItemList)
		{
			if (entryItem.equals(iEosItem))
			{
	           nLoop = index;
	           break;
			}
			index++;
		}

		return nLoop;
	}

	protected static boolean is__DEBUG_ENABLED()
	{
		return RC4CW.isDEBUG();
	}

	protected int get__nSdkConnectCounter()
	{
		return nSdkConnectCounter;
	}

	/**
	 * These accessors change the counter without registering or terminating anything, so using
	 * them moves the point at which ExitEDSDK terminates the SDK.
	 */
	protected void set__nSdkConnectCounter(int nSdkConnectCounter)
	{
		this.nSdkConnectCounter = nSdkConnectCounter;
	}

	protected int inc__nSdkConnectCounter()
	{
		nSdkConnectCounter++;
		return nSdkConnectCounter;
	}

	protected int dec__nSdkConnectCounter()
	{
		nSdkConnectCounter--;
		return nSdkConnectCounter;
	}


	/**
	 * Starts at 1 in onCreate, so 0 stays free to mean an item with no parameters.
	 */
	private Integer mnCameraItemParamId;
	private SparseArray<AdditionalItemParameter> mAdditionalItemParameter;

}
