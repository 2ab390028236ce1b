package jp.co.fenrovex.ic.camcomapp.cw.service;

import static jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil.*;

import android.text.TextUtils;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService.*;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

class ImageLinkUtil$5 implements RequestListener {

	private static final String TAG = "ImageLinkUtil";

	@Override
	public Object getObjectReceiveCapability() {
		long bufferSize = Long.MAX_VALUE;
		long maxSize = 2147483647;
		long maxPartialSize = 0;
		ReceiveCapability outdata = new ReceiveCapability(bufferSize, maxSize, maxPartialSize);
		return outdata;
	}
	
	@Override
	public Object setUsecaseStatus(UsecaseInformation indata) {
		if (DEBUG) {
			Log.v(TAG, "setUsecaseStatus(Name:" + indata.getName()
					+ ", Major:" + indata.getVersion().getMajorVersion()
					+ ", Minor:" + indata.getVersion().getMinorVersion()
					+ ", Status:" + indata.getStatus() + ")");
		}
		String outName = indata.getName();
		int outMajor = 0;
		int outMinor = 1;
		int outStatus = indata.getStatus();
		
		// status 1: start request, 2: end (start is answered with 2 while the camera is blocked)
		if (outName.equals("ObjectPush") && (indata.getStatus() == 1)) {
			if (CmnUtil.getBlockCameraStatus()) {
				outStatus = 2;
			} else {
				noSave = false;
				noStorage = false;
				pushSend = false;
				
				CmnUtil.setNoSave(noSave);
				CmnUtil.setNoStorage(noStorage);
				
				pushEvent.pushStart();
			}
		}
		
		if (outName.equals("ObjectPush") && (indata.getStatus() == 2)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			CmnUtil.setNoSave(noSave);
			CmnUtil.setNoStorage(noStorage);
			
			boolean endFlag = false;
			if (mPushTotal == mPushIndex && mRecvTotalSize == mRecvSize && mRecvSize != 0) {
				endFlag = true;
			}

			if (!endFlag) {
				setSettlementObjectData();
			}
			pushEvent.pushEnd(mPushTotal, mPushIndex, endFlag);
		}

		if (outName.equals("CapabilityPush") && (indata.getStatus() == 2)) {
			if (DEBUG) Log.e(TAG, "setUsecaseStatus capabilityPushEnd()");
			BlockCameraTask task = new BlockCameraTask(
					new BlockCameraTaskListener() {
				@Override
				protected Object doInBackground(Object... arg) {
					return null;
				}
			});
			task.execute();
			
			MyManualResetEventWithName.getInstance().waitOne("WaitForConnectSurfaceAlive", 10 * 1000);
		}
		UsecaseInformation outdata = new UsecaseInformation(outName, outMajor, outMinor, outStatus);
		return outdata;
	}
	
	@Override
	public Object setSendObjectInformation(SendObjectInformation indata) {
		if (DEBUG) {
			Log.v(TAG, "setSendObjectInformation(ID:" + indata.getObjectIDType().getObjectID()
					+ ", Type:" + indata.getObjectIDType().getObjectType()
					+ ", Width:" + indata.getResolution().getWidth()
					+ ", Height:" + indata.getResolution().getHeight()
					+ ", Number:" + indata.getSendObjectNumber()
					+ ", Index:" + indata.getSendObjectIndex() + ")");
		}
		ActionFailReason outdata = null;
		
		mRecvSize = 0;
		mRecvTotalSize = 0;
		mProgress = 0;
		mTranscodeProgress = 0;
		
		mRecvData = null;
		mFile = null;
		mOutputStream = null;
		mThumFile = null;
		mOutputStreamThum = null;
		mFileNm = "";
		mPreNm = "";
		mPushMovieTime = 0;
		
		final int totalCnt = indata.getSendObjectNumber();
		final int objIndex = indata.getSendObjectIndex();
		int setTotal = (totalCnt * 100);
		int setProg = (objIndex * 100);
		
		mPushTotal = totalCnt;
		mPushIndex = objIndex;
		
		if (objIndex == 1) {
			mShowWait.post(new Runnable() {
				public void run() {
					pushEvent.receptionTotalCount(totalCnt, objIndex);
				}
			});
		}
		
		int datatype = indata.getObjectIDType().getObjectType();
		
		ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype,
				indata.getResolution().getWidth(), indata.getResolution().getHeight(), false, 0);
		
		// data type 2: MOV, 128: MP4
		boolean isAvailableMOV = (datatype == 2 && CmnUtil.isMOVAvailable(mContext));
		boolean isAvailableMP4 = (datatype == 128 && CmnUtil.isMP4Available(cameraInfo));

		if (((datatype == 1) || isAvailableMOV || isAvailableMP4) && !noSave && !noStorage) {

			if (!CmnUtil.existsDirectory(DataDefine.getPathThumbnail())) {
				noSave = true;
				notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
				outdata = new ActionFailReason(807, "Unsupported File type");
				return outdata;
			}

			long calcDataSize = 0;
			if (CmnUtil.isMovie(datatype, ImageLinkUtil.mContext, cameraInfo)) {
				if (indata.getApproxDataSize() > 0) {
					calcDataSize = indata.getApproxDataSize();
				} else {
					calcDataSize = indata.getObjectSize();
				}
			} else {
				calcDataSize = indata.getObjectSize();
			}
			
			if (DEBUG) Log.v(TAG, "setSendObjectInformation calcDataSize = " + calcDataSize);
			
			if (calcDataSize > 0) {
				long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
				if (DEBUG) Log.v(TAG, "setSendObjectInformation memorySpace = " + memorySpace);
				
				if (memorySpace < calcDataSize) {
					if (DEBUG) Log.e(TAG, "setSendObjectInformation calcDataSize No Storage");
					CmnUtil.setNoStorage(true);
					ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					return null;
				}
			}
			
		} else {
			
			notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
			
			outdata = new ActionFailReason(
					807, "Unsupported File type");
		}
		
		return outdata;
	}
	
	@Override
	public Object setObjectData(SendObjectData indata) {
		if (DEBUG) {
			Log.v(TAG, "setObjectData(TotalSize:" + indata.getTotalSize()
					+ ", RecvSize:" + indata.getObjectData().length
					+ ", Offset:" + indata.getOffset()
					+ ", ObjStatus:" + indata.getObjStatus() + ")");
		}
		int totalCnt = indata.getSendObjectNumber();
		int objIndex = indata.getSendObjectIndex();
		int errCnt = (totalCnt * 100);
		int errIdx = (objIndex * 100);
		
		if(!pushSend) {
			pushEvent.receptionTotalCount(totalCnt, objIndex);
			pushSend = true;
		}
		
		int objStatus = indata.getObjStatus();
		long totalSize = indata.getTotalSize();
		
		mRecvSize += indata.getObjectData().length;
		mRecvTotalSize = totalSize;

		mPushTotal = totalCnt;
		mPushIndex = objIndex;
		
		int setTotal = (totalCnt * 100);
		int setProg;
		
		int datatype = indata.getObjectIDType().getObjectType();
		ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype, 0, 0, false, 0);
		
		// object status 0: data transfer, 1: preparing (transcoding on the camera)
		if ((totalSize != mRecvSize) && (objStatus == 0)) {
			double progress = ((double)indata.getObjectData().length / (double)indata.getTotalSize()) * 100.0;
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (mProgress:" + mProgress + ", progress:" + progress +")");
			mProgress += progress;
			
			if ( mTranscodeProgress > 0 ){
				setProg = (int)mProgress / 2 + 50 + objIndex * 100 - 100;
			} else {
				setProg = (int)mProgress + objIndex*100 - 100;
			}
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (setProg:" + setProg + ", mTranscodeProgress:" + mTranscodeProgress +", progress:" + progress+")");
			
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (totalCnt:" + totalCnt + ", objIndex:" + objIndex + ", setTotal:" + setTotal + ", setProg:" + setProg+")");
			
			pushEvent.receptionOriginal(totalCnt, objIndex, setTotal , setProg , false, "");
		} else if (objStatus == 1) {
			int progress = indata.getProgress();
			mTranscodeProgress = progress;
			setProg = (objIndex * 100 + progress / 2 -100);
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData(PREPARING) (setProg" +setProg +",transProgress:"+progress+")");

			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (totalCnt:" + totalCnt + ", objIndex:" + objIndex + ", setTotal:" + setTotal + ", setProg:" + setProg+")");
			pushEvent.receptionOriginal(totalCnt, objIndex, setTotal , setProg , true, "");
		}
		
		boolean isAvailableMOV = (datatype == 2 && CmnUtil.isMOVAvailable(mContext));
		boolean isAvailableMP4 = (datatype == 128 && CmnUtil.isMP4Available(cameraInfo));
		
		if ((datatype == 1) || isAvailableMOV || isAvailableMP4) {
			
			long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
			if (((indata.getOffset() == 0) && (memorySpace < indata.getTotalSize())) ||
					(memorySpace < indata.getObjectData().length)) {
				setSettlementObjectData();
				CmnUtil.setNoStorage(true);
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			} else {
				
			try {
				if (mFile == null && objStatus == 0) {
					IALIPLParser[] parser = new IALIPLParser[1];
					IALIPLExifData[] exifData = new IALIPLExifData[1];
			
					ALIPLError res = null;
					ALIPL.Initialize();
					res = ALIPL.GetIParse(parser);
					if (res.IsError()) {
					}
					
					byte[] liplSetData = new byte[indata.getObjectData().length];
					if (DEBUG) Log.i(TAG, "setObjectData liplSetData = " + liplSetData.length);
					if (DEBUG) Log.i(TAG, "setObjectData indata.getObjectData = " + indata.getObjectData().length);
					System.arraycopy(indata.getObjectData(), 0, liplSetData, indata.getOffset(), indata.getObjectData().length);

					res = parser[0].ParseByALCIOS(liplSetData, exifData, indata.getObjectData().length);
					if (res.IsError()) {
						if (DEBUG) Log.e(TAG, "setObjectData liplSetData res.IsError!!");
						mExifData = null;
						mCaptureDate = new java.util.Date();
						mThumOffset = 0;
						mThumSize = 0;
						mObjGeo = false;
						mRecvData = null;
					} else {
						mExifData = exifData;
						if (mExifData[0].CaptureDate() == null) {
							mCaptureDate = new java.util.Date();
						} else {
							mCaptureDate = mExifData[0].CaptureDate();
						}
						mThumOffset = mExifData[0].ThmOffset();
						mThumSize = mExifData[0].ThmSize();
						mObjGeo = mExifData[0].IsGeoTag();
						
						if (DEBUG) Log.i(TAG, "setObjectData mThumOffset = " + mThumOffset);
						if (DEBUG) Log.i(TAG, "setObjectData mThumSize = " + mThumSize);
						if (DEBUG) Log.i(TAG, "setObjectData mObjGeo = " + mObjGeo);
						
						long thumDataSize = (long) mThumOffset + (long) mThumSize;
						if (mThumOffset < 0 || mThumSize < 0 || thumDataSize > indata.getTotalSize()) {
							if (DEBUG) Log.e(TAG, "setObjectData thumbnail area out of range");
							mThumOffset = 0;
							mThumSize = 0;
							mRecvData = null;
						} else {
							mRecvData = new byte[(int) thumDataSize];
						}
					}
					
					String extension = CmnUtil.getFileExtensionFromDataType(indata.getObjectIDType()
							.getObjectType());
					String caputureDate = SDF.format(mCaptureDate);
					
					mFileNm = DataDefine.getPathOriginal() + caputureDate + extension;
					String thumNm = DataDefine.getPathThumbnail() + caputureDate + ".jpg";
					
					try {
						
						mFile = CmnUtil.incrementFilePath(mFileNm);
						mOutputStream = new FileOutputStream(mFile);
						mThumFile = CmnUtil.incrementFilePath(thumNm);
						mOutputStreamThum = new FileOutputStream(mThumFile);
						
						mFileNm = mFile.getPath();
						mPushThumNm = mThumFile.getPath();
						mThumNm = mThumFile.getName();
						mPreNm = mThumFile.getName();
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						setSettlementObjectData();
                        
                        noStorage = true;

						notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);

						ALIPL.Uninitialize();
						return null;
					}
					ALIPL.Uninitialize();
				}
				
				if (objStatus == 0) {
					mOutputStream.write(indata.getObjectData(), 0, indata.getObjectData().length);
					
					// keep the head of the file up to the end of the embedded thumbnail
					if (mRecvData != null) {
						if (indata.getOffset()+indata.getObjectData().length < mRecvData.length) {
							System.arraycopy(indata.getObjectData(), 0, mRecvData, indata.getOffset(), indata.getObjectData().length);
						} else if (indata.getOffset() < mRecvData.length) {
							System.arraycopy(indata.getObjectData(), 0, mRecvData, indata.getOffset(), mRecvData.length - indata.getOffset());
							mOutputStreamThum.write(mRecvData, mThumOffset, mThumSize);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getMessage());
				setSettlementObjectData();
				CmnUtil.setNoStorage(true);
				setDeviceDisappeared(cameraInfo.getName());
				setSettlementObjectData();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getMessage());
				
				setDeviceDisappeared(cameraInfo.getName());
				setSettlementObjectData();
				return null;
			}
			
			if (((indata.getOffset() + indata.getObjectData().length) == indata.getTotalSize()) && (objStatus == 0)) {
				
				if (CmnUtil.existsDirectory(DataDefine.getPathOriginal()) && CmnUtil.existsDirectory(DataDefine.getPathPreview())) {
					
					if (mOutputStream != null) {
						try {
							if (mFile != null) {
								long lastMod = mCaptureDate.getTime();
								mFile.setLastModified(lastMod);
							}
							
							if (mContext != null) {
								String tempPushLargePath = null;
								String tempPushThumPath = null;
								String tempPushObjPath = null;
								
								PushImageObject tempPushObj = new PushImageObject();
								if (mExifData != null) {
									String temp = "";
									if (indata.getObjectIDType().getObjectType() == 1 || indata.getObjectIDType().getObjectType() == 5) {
										temp = mFileNm;
									} else {
										temp = mPushThumNm;
									}
									
									String largeFile;
									if (indata.getObjectIDType().getObjectType() == 1 || indata.getObjectIDType().getObjectType() == 5 ||
											(mExifData[0].ThmViewArea() == null || mExifData[0].ThmViewArea().isEmpty())) {
										largeFile = temp;
									} else {
										largeFile = ImageLinkUtil.getThumOriginalData(temp, mThumNm, mExifData);
									}
									
									largeFile = ImageLinkUtil.getSingleData(largeFile, mPreNm, indata.getTotalSize());
									
									tempPushLargePath = ImageLinkUtil.getRotationAngle(largeFile, DataDefine.getPathPreview(), mPreNm, mExifData);
									
									mPushThumNm = ImageLinkUtil.trimThumbnailRect(mPushThumNm, mThumNm, mExifData);
									mPushThumNm = ImageLinkUtil.getRotationAngle(mPushThumNm, DataDefine.getPathThumbnail(), mThumNm, mExifData);
									tempPushThumPath = mPushThumNm;
									
									tempPushObj.setGeotag(mObjGeo);
									tempPushObj.setDataType(indata.getObjectIDType().getObjectType());
									tempPushObj.setOriginalWidth(mExifData[0].ImgWidth());
									tempPushObj.setOriginalHeight(mExifData[0].ImgHeight());
									tempPushObj.setCaptureTime(mPushMovieTime);
									mPushMovieTime = 0;
								}
								
								String savedPath = CmnUtil.saveFile(mFileNm, mContext);
								if (!TextUtils.isEmpty(savedPath)) {
									GalleyRegistResult savedFile = dataMag.addGalleyForSubThread(mContext, savedPath);
									tempPushObj.setRegisteredUri(savedFile.getUri());
									tempPushObjPath = savedFile.getPath();
								} else {
                                    if (CmnUtil.getNoStorage()) {
                                        setDeviceDisappeared(cameraInfo.getName());
                                        setSettlementObjectData();
                                        return null;
                                    }
								}
								
								if (!TextUtils.isEmpty(tempPushThumPath) && !TextUtils.isEmpty(tempPushLargePath) && !TextUtils.isEmpty(tempPushObjPath)) {
									dataMag.pushThumpathList.add(tempPushThumPath);
									dataMag.pushLargepathList.add(tempPushLargePath);
									dataMag.pushObjpathList.add(tempPushObjPath);
									tempPushObj.setId(dataMag.pushImageList.size());
									dataMag.pushImageList.add(tempPushObj);
								} else {
									dataMag.pushThumpathList.add("Push Image Broken");
									dataMag.pushLargepathList.add("Push Image Broken");
									dataMag.pushObjpathList.add(tempPushObjPath);
									tempPushObj.setId(dataMag.pushImageList.size());
									dataMag.pushImageList.add(tempPushObj);
									
									notifyToImageRecption(totalCnt, objIndex, "Push Image Broken", totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
									return null;
								}
								
								thumbnailData.setType(datatype);
								thumbnailData.setGeotag(mObjGeo);
								thumbnailData.setOriginalWidth(tempPushObj.getOriginalWidth());
								thumbnailData.setOriginalHeight(tempPushObj.getOriginalHeight());
								thumbnailData.setCaptureTime(tempPushObj.getCaptureTime());
								
								notifyToImageRecption(totalCnt, objIndex, tempPushLargePath, totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
								
							}
	
						} catch (Exception e) {
							e.printStackTrace();
							if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getLocalizedMessage());
							
		 	  	 			setSettlementObjectData();
							
							notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
							
		 	  	 			return null;
						}
						
						try {
							mOutputStream.close();
							mOutputStream = null;
							mOutputStreamThum.close();
							mOutputStreamThum = null;
							mFile = null;
							mThumFile = null;
							mRecvData = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					setSettlementObjectData();
	
					noSave = true;
	
					notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
					
				}
				
			} else if (indata.getOffset() + indata.getObjectData().length > indata.getTotalSize() && objStatus == 0) {
				if (DEBUG) Log.e(TAG, "setObjectData indata size over error!!!");
		 		 		
		 		setSettlementObjectData();
				
				notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
			}
			}
		}
		
		return null;
	}

	private void notifyToImageRecption(final int totalCnt, final int objIndex, final String largeFile, final int setTotal, final int setProg, final String objPath, final ReceptionThumbnailData thumbnailData) {
	mShowWait.post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(objPath)) {
					pushEvent.receptionOriginal(totalCnt, objIndex, setTotal, setProg, false, largeFile, thumbnailData);
				} else {
					pushEvent.receptionOriginal(totalCnt, objIndex, setTotal, setProg, false, objPath, thumbnailData);
				}
				
				if (DEBUG) Log.e(TAG, "ImageLinkUtil:notifyToImageRecption over");
			}
		});
	}
	
	@Override
	public Object setMovieExtProperty(RequestMovieExtProperty indata) {
		if (DEBUG) {
			Log.v(TAG, "setMovieExtProperty(ID:" + indata.getObjectIDType().getObjectID()
					+ ", Type:" + indata.getObjectIDType().getObjectType() + ", File Version:" + indata.getFileVersion() + ", Play Time:" + indata.getPlayTime() + ")");
		}
		mPushMovieTime = indata.getPlayTime();
		return null;
	}
	
	@Override
	public void notifyDeviceAppeared(PeerDeviceInformation indata) {
		if (DEBUG) Log.v(TAG, "notifyDeviceAppeared(indata:" + indata + ")");
		if ((indata != null) && (mContext != null)) {
			synchronized (mRequestList) {
				addRequestInfo(indata);
			}
			
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared IPAdress" + indata.getIPAdress());
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared HostName" + indata.getHostName());
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared TargetID" + indata.getTargetID());
			BlockCameraTask task = new BlockCameraTask(
					new BlockCameraTaskListener() {
				@Override
				protected Object doInBackground(Object... arg) {
	                if (!isCanon) {
	                    if (DEBUG) Log.v(TAG, " android start");
	                    CmnUtil.setGpsOperatingStatus(false);
	                    ImageLinkConnectionNotifier.getInstance().getVersionStatus();
	                } else if (DEBUG) Log.v(TAG, " isCanon true");
	                
					return null;
				}
			});
			task.execute();
			
		}

	}

	@Override
	public void notifyRecvConnectRequest(String indata) {
		if (DEBUG) Log.v(TAG, "notifyRecvConnectRequest(indata:" + indata + ")");
		// camera status 1: accessing
		if ((indata != null) && (mContext != null)
				&& (cameraInfo.getStatus() != 1)
				&& !CmnUtil.getBlockCameraStatus()) {
			synchronized (mDeviceList) {
				LinkedList<PeerDeviceInformation> deviceList = getDeviceInfo();
				for(int i = 0; i < deviceList.size(); i++) {
					PeerDeviceInformation deviceInfo = deviceList.get(i);
					if (indata.equals(deviceInfo.getTargetID())) {
	                    dataMag.pushImageList.clear();
						dataMag.pushThumpathList.clear();
						dataMag.pushLargepathList.clear();
						dataMag.pushObjpathList.clear();
						
						CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);
						CmnUtil.setGpsOperatingStatus(false);
						cameraInfo.setStatus(1);
						setPeerDeviceInfo(deviceInfo);
						setConnectReqUUID(indata);
						cameraInfo.setName(indata);
										
						cameraInfo.setVenderExtentionVersion(getPeerDeviceInfo().getVenderExtentionVersion());
						
						mDeviceStatus = 1;
						
						cameraInfo.setIPAddr(deviceInfo.getIPAdress());
						ImageLinkConnectionNotifier.getInstance().getVersionStatus();
						break;
					}
				}
			}
		}
	}

	@Override
	public void notifyDeviceDisappeared(String indata) {
		if (DEBUG) Log.v(TAG, "notifyDeviceDisappeared(indata:" + indata + ")");
		if ((indata != null) && (mContext != null)) {
			synchronized (mRequestList) {
				removeRequestInfo(indata);
			}

			removeDeviceInfo(indata);			
			
			if ((cameraInfo.getStatus() != 0)
					&& (cameraInfo.getStatus() != -1)
					&& (cameraInfo.getName().equals(indata)
							|| getPeerDeviceInfo().getIPAdress().equals(indata))) {
				setDeviceDisappeared(indata);
			}
		}
	}

	@Override
	public void notifyRespResPacketStart() {
		if (DEBUG) Log.v(TAG, "notifyRespResPacketStart");
		BlockCameraTask task = new BlockCameraTask(
				null);
		task.execute();
	}

	@Override
	public void notifyRespResPacketEnd() {
		if (DEBUG) Log.v(TAG, "notifyRespResPacketEnd");
	}

	@Override
	public Object notifyRecvExtActReq(ExtensionalActionIn indata) {
		ExtensionalActionArgument outdata = null;
		if (DEBUG) Log.v(TAG, "notifyRecvExtActReq(ResourceName:" + indata.getResourceName()
				+ ", RequestKind:" + indata.getRequestKind() + ")");
		if (indata.getResourceName().equals("CapabilityInfo")) {
			
			ExtensionalActionArgument capabilityInfo = indata.getExtensionalActionArgument();
			ExtensionalActionNameValue[] actionNameValue = capabilityInfo.getExtensionalActionNameValueList();
			if (DEBUG) Log.v(TAG, "CapabilityInfo - ArgumentTotal = " + capabilityInfo.getArgumentTotal());
			for (int i = 0; i < capabilityInfo.getArgumentTotal(); i++) {
				if (DEBUG) Log.v(TAG, "CapabilityInfo - カメラ内情報の取得（" + i + "）");
				
				cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String)actionNameValue[i].getValue());
				
				if (!DestinationFlag.isForChina(CmnUtil.getContext())) {
			   		if ("GPS_Operating".equals(actionNameValue[i].getKeyName())) {
			   			CmnUtil.setGpsOperatingStatus(true);
			   		}
				}

		   		if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
		   		if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
		   		if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
		   		if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
			}
			
			if (DEBUG) Log.v(TAG, "CapabilityInfo - cameraInfo.size = " + cameraInfo.getInfoStatusSize());
			if (cameraInfo.getInfoStatusSize() > 0) {
				
				if (DEBUG) Log.v(TAG, "CapabilityInfo - カメラ内情報の通知");
			   	if (DEBUG) Log.v(TAG, "GpsOperatingStatus: " + CmnUtil.getGpsOperatingStatus());
				ImageLinkConnectionNotifier.getInstance().getCapabilityInfo();
			}
			
			if (cameraInfo.hasModeA()) {
				cameraInfo.setInfoStatus("Pull_Operating", "TRUE");
			}
		} else if (indata.getResourceName().equals("CameraInfo")) {
			ExtensionalActionArgument capabilityCameraInfo = indata.getExtensionalActionArgument();
			ExtensionalActionNameValue[] actionNameValue = capabilityCameraInfo.getExtensionalActionNameValueList();
			if (DEBUG) Log.v(TAG, "CameraInfo - ArgumentTotal = " + capabilityCameraInfo.getArgumentTotal());
			for (int i = 0; i < capabilityCameraInfo.getArgumentTotal(); i++) {
				if (DEBUG) Log.v(TAG, "CameraInfo - カメラ内情報の取得（" + i + "）");
				
				cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String)actionNameValue[i].getValue());

		   		if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
		   		if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
		   		if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
		   		if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
			}
			
            CameraInfo.setLastStatus(cameraInfo.getCameraStatus());
		}  else if (indata.getResourceName().equals("TestExtAction")) {
			if (DEBUG) Log.v(TAG, "notifyRecvExtActReq - TestExtAction");
			ExtensionalActionNameValue[] actionNameValue = new ExtensionalActionNameValue[1];
			actionNameValue[0] = new ExtensionalActionNameValue("A", "CcMExample", 5L, 0);
			outdata = new ExtensionalActionArgument(1, actionNameValue);
		}
		return outdata;
	}
}
