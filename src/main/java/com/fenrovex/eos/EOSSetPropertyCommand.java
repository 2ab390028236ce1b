/*
 * Writes one property value to the camera. The data type is mapped to an SDK type code;
 * custom-function data is unwrapped to its value list, and its id becomes the parameter. Errors
 * end up in mError.
 */
package com.fenrovex.eos;

import java.util.List;

/**
 • リモートコントロールの EdsSetPropertyData を伝達
 */
class EOSSetPropertyCommand extends EOSCameraCommand
{
	protected int mPropertyID;
	protected EOSProperty.EOSDataType mDataType;
	protected Object mData;
	protected int mParam;
	
	public EOSSetPropertyCommand( EOSCamera camera, int propertyID, EOSProperty.EOSDataType dataType, Object data )
	{
		super( camera );
		mPropertyID = propertyID;
		mDataType = dataType;
		mData = data;
		// Replaced only in the custom-function case.
		mParam = 0;
	}
	
	public int getPropertyID()
	{
		return mPropertyID;
	}

	@Override
	public void executeCommand()
	{
		try{
			Object data = mData;

			/*--- プロパティを設定 ---*/
			int dataType = 0;
			switch( mDataType ) {
			case EOS_DATA_TYPE_UINT32:
				/*--- データ型を SDK で定義した型に置き換え ---*/
				dataType = 9;	//EDS_DATATYPE_UInt32
				break;
			case EOS_DATA_TYPE_DATE:
				dataType = 23;	//EDS_DATATYPE_Time
				break;
			case EOS_DATA_TYPE_POINT:
				dataType = 21;	//EDS_DATATYPE_Point
				break;
			case EOS_DATA_TYPE_CUSTOM_FUNCTION:
				
				dataType = 36;	//0x24
				// A null value or an empty list throws EOSException with an SDK error, which the
				// catch stores in mError, so nothing is written.
				data = ((EOSData.EOSCustomFunction)mData).getValue();
				EOSException.throwIfNull_(data, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));

				//空のデータは設定しない
				EOSException.throwIf_( ((List<?>)data).size( ) == 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971) );
				mParam = ((EOSData.EOSCustomFunction)mData).getId();
				break;
			default:
				dataType = 0;
				break;
			}
			// Types not listed in the switch map to 0 and are skipped without a write and without
			// an error.
			if( dataType != 0 ) {
				int err = SDK.EdsSetPropertyData( mCamera.getCameraRef( ), mPropertyID, mParam, dataType, data );
				EOSException.throwIfSDKError_( err );
			}
		}
		catch(EOSException e){
			mError = e.getError( );
        }
		catch( Exception ex ) {
	        mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog( "★ 例外を UNKNOWNERROR に変換 ★", ex );
        }
	}

}
