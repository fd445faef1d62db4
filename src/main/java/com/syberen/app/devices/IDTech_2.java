/*
 * Drives an audio-jack magnetic card reader through the uniMag library and reports to the app with
 * Handler messages. start() replaces the shared reader, copies the bundled XML configuration to
 * private storage, loads it, and then sends DEVICE_COMPLETE or DEVICE_FAIL depending on whether a
 * wired headset is plugged in. The reader's callbacks arm a swipe on connect and send SWIPE_READY.
 * When card data arrives, they parse the tracks, serial number and KSN into fields and then send
 * SWIPE_COMPLETE; failures send SWIPE_ERROR. The getters read the fields left by the last parse.
 */
package com.syberen.app.devices;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.media.AudioManager;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;
import com.syberen.app.Item;
import com.syberen.app.Logger;
import com.syberen.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class IDTech_2 extends Swipe implements uniMagReaderMsg, uniMagReaderToolsMsg {

    public static final int INIT_COMPLETE = 1;
    /**
     * Byte counts of the serial number and KSN blocks that follow the encrypted tracks; each byte
     * becomes two hex characters.
     */
    public static final int KSN_LEN = 10;
    public static final int SN_LEN = 10;

    /**
     * Static, so all instances share one reader. Each start() releases it and creates it anew with
     * that instance as listener and context.
     */
    private static uniMagReader uniMag = null;
    /**
     * status() returns this field, which hides the inherited one; no code in this class sets it
     * after its initial 0.
     */
    private int status = 0;
    private String track1 = null;
    private String track2 = null;
    private String encTrack1 = null;
    private String encTrack2 = null;
    private String sn = null;
    private String ksn = null;
    
    private boolean profileReady = false;
    private boolean swipeReady = false;
    /**
     * Hides the inherited dispatch, so setDispatch does not change the object used here as the
     * reader's context and for file access.
     */
    private Dispatch dispatch = null;

    public IDTech_2(Dispatch dispatch) {
    	this.dispatch = dispatch;
    }

    public IDTech_2() {
    	// Falls back to the static Dispatch.dispatch, which must already be set when this
    	// constructor runs.
    	this(Dispatch.dispatch);
    }

    public void start() {
    	
    	// Cleared so that SWIPE_READY waits for this start() to load the profile again.
    	profileReady = false;
    	swipeReady = false;

    	// Unregisters, stops and releases any reader left by an earlier start() before replacing
    	// it.
    	if (uniMag != null) {
    		uniMag.unregisterListen();
        	uniMag.stopSwipeCard();
    		uniMag.release();
    	}
    	uniMag = new uniMagReader(this, dispatch, true);
    	
		Logger.d("IDTech!!!");
    	Logger.d("getInfoManufacture: " + uniMag.getInfoManufacture());
    	Logger.d("getInfoModel:       " + uniMag.getInfoModel());
    	Logger.d("getSDKVersionInfo:  " + uniMag.getSDKVersionInfo());
		
		uniMag.setVerboseLoggingEnable(true);

    	uniMag.registerListen();

		// Returns the absolute path of the freshly written copy, or null when copying failed.
		String fileNameWithPath = getXMLFileFromRaw() ;
		Logger.d("Load config... " + fileNameWithPath);
		uniMag.setXMLFileNameWithPath(fileNameWithPath);
		
		uniMag.loadingConfigurationXMLFile(false);
		
		profileReady = true;
		// Stores this instance in the static Dispatch.swipe before the headset check, so it is set
		// even when DEVICE_FAIL follows.
		Dispatch.swipe = this;
		AudioManager audioManager = (AudioManager) dispatch.getSystemService(Context.AUDIO_SERVICE);
		// Only the headset plug state is tested; on failure the reader stays registered and
		// listening.
		if (!audioManager.isWiredHeadsetOn()) {
			sendMessage(Dispatch.DEVICE_FAIL, "IDTech not connected");
			return;
		}
		sendMessage(Dispatch.DEVICE_COMPLETE, "Complete");
    }
    
    public void setConfiguration(Entity params) {
    	
    	
    }
    
    /**
     * Arms the reader for one swipe, as onReceiveMsgConnected does; the card arrives as
     * SWIPE_COMPLETE.
     */
    public Entity authorize(ArrayList<Item> items) {
    	uniMag.setTimeoutOfSwipeCard(100);
    	uniMag.startSwipeCard();
    	return null;
    }

    /**
     * Clears the static reader so a later start() has nothing to release; calling authorize()
     * after this would dereference null.
     */
    public void disconnect() {
      if (uniMag != null) {
          uniMag.stopSwipeCard();
          uniMag.unregisterListen();
          uniMag.release();
          uniMag = null;
      }
    }
    
    public void dataAvailable(String data) {
    	
    }
    
    private String getXMLFileFromRaw() {
        String filePath = "idt_unimagcfg_default.xml";

        try {
            InputStream is = dispatch.context.getResources().openRawResource(R.raw.idt_unimagcfg_default);
            // The resource size is taken from available(), and a single read() fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Removes any earlier copy before the new one is written with MODE_PRIVATE.
            dispatch.context.deleteFile(filePath);

            FileOutputStream fout = dispatch.context.openFileOutput(filePath, Context.MODE_PRIVATE);
            fout.write(buffer); fout.close();

            File fileDir = dispatch.context.getFilesDir();
            // Rebuilds the files directory path from its parent and name, then appends the same
            // file name that was given to openFileOutput.
            filePath = fileDir.getParent() + File.separator + fileDir.getName();
            filePath = filePath + File.separator + "idt_unimagcfg_default.xml";
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or writing yields null.
            filePath = null;
        }
        return filePath;
    }
    

    private boolean isFileExist(String fileNameWithPath){
    	boolean exists = false;
    	// A null path counts as not existing.
    	if (fileNameWithPath != null) {
    		File item = new File(fileNameWithPath);
    		exists = item.exists();
    	}
    	return exists;
    }

	@Override
	public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
	   Logger.d("onReceiveMsgCardData");

       /*
        * card data header: bytes 1-2 length, 3 encode type, 4 status,
        * 5 track1 length, 6 track2 length; track data starts at offset 10,
        * followed by encrypted tracks, serial number and KSN
        */
       
       if (cardData == null || cardData.length < 10 || cardData[5] < 0 || cardData[6] < 0) {
    	   sendMessage(Dispatch.SWIPE_ERROR);
    	   return;
       }
       
       // Bytes 5 and 6 are signed, so a track length above 127 reads as negative and is rejected
       // by the check above; pos then walks through the fields in order.
       int pos = 0;
       // Little-endian length from bytes 1 and 2: 0x34, 0x01 gives 0x134, which is 308; the value
       // is only logged.
       int len = (cardData[1] & 0xFF) + ((cardData[2] & 0xFF) << 8);
       
       Logger.d( "total len: " + cardData.length );
       Logger.d( "len: " + len );
       
       Logger.d( "encode type: " + cardData[3] );
       Logger.d( "status: " + cardData[4] );
       Logger.d( "track1 len: " + cardData[5] );
       Logger.d( "track2 len: " + cardData[6] );
       
       pos = 10;
       
       StringBuffer field = new StringBuffer();
       // Each byte becomes one char as-is. Running past the end sends SWIPE_ERROR and stops.
       for (int x = 0; x < cardData[5]; x++) {
    	 if (pos + x < cardData.length)
    	   field.append((char)cardData[pos + x]);
    	 else {
    		 sendMessage(Dispatch.SWIPE_ERROR);
    		 return;
    	 }
       }
       track1 = field.toString();
       
       // Advances past track 1: with a length of 37, pos goes from 10 to 47.
       pos += cardData[5];

       field.setLength(0);
       for (int x = 0; x < cardData[6]; x++) {
    	 if (pos + x < cardData.length)
    	   field.append((char)cardData[pos + x]);
    	 else {
    		 sendMessage(Dispatch.SWIPE_ERROR);
    		 return;
    	 }
       }
       track2 = field.toString();
	   
	   pos += cardData[6];
	   
       // Rounds up to a multiple of 8: 37 gives 40, 16 stays 16 and 0 stays 0.
       len = (cardData[5] + 7) / 8 * 8;
       Logger.d("e track1 len: " + len );
       field.setLength(0);
       // Each byte becomes two uppercase hex characters, so 40 encrypted bytes give an
       // 80-character string.
       for (int x = 0; x < len; x++) {
    	 if (pos + x < cardData.length)
       		field.append( byteToHex(cardData[pos + x]) );
    	 else {
    		 sendMessage(Dispatch.SWIPE_ERROR);
    		 return;
    	 }
       }
       encTrack1 = field.toString();
	   
	   pos += len;

       len = (cardData[6] + 7) / 8 * 8;
       Logger.d("e track2 len: " + len );
       field.setLength(0);
       for (int x = 0; x < len; x++) {
    	 if (pos + x < cardData.length)
       		field.append( byteToHex(cardData[pos + x]) );
    	 else {
    		 sendMessage(Dispatch.SWIPE_ERROR);
    		 return;
    	 }
       }
       encTrack2 = field.toString();
       
       pos += len;

       field.setLength(0);
       // The ten serial bytes become 20 hex characters, which the next loop turns back into one
       // character per byte.
       for (int x = 0; x < SN_LEN; x++) {
      	 if (pos + x < cardData.length)
           		field.append( byteToHex(cardData[pos + x]) );
        	 else {
        		 sendMessage(Dispatch.SWIPE_ERROR);
        		 return;
        	 }
      }
	   sn = field.toString();
	   
	   // incomming values are hex, convert to ascii
	   field.setLength(0);
	   // Each hex pair is parsed in base 16 and cast to a char, so "4131" becomes "A1".
	   for (int x = 0; x < sn.length(); x += 2)
		   field.append((char)Integer.parseInt(sn.substring(x, x + 2), 16));
	   sn = field.toString();
       
       pos += SN_LEN;

       field.setLength(0);
       // The KSN is kept as 20 hex characters and is not converted back.
       for (int x = 0; x < KSN_LEN; x++) {
      	 if (pos + x < cardData.length)
           		field.append( byteToHex(cardData[pos + x]) );
        	 else {
        		 sendMessage(Dispatch.SWIPE_ERROR);
        		 return;
        	 }
      }
	   ksn = field.toString();
       
       // Bytes after the KSN are not read.
       pos += KSN_LEN;
	   
       Logger.d("e track1: " + encTrack1);
       Logger.d("e track2: " + encTrack2);
       Logger.d("sn:       " + sn);
	   
		// Sent only after every field is set, so a handler reading track1() through ksn() on it
		// sees this swipe.
		sendMessage(Dispatch.SWIPE_COMPLETE);
	}
	
	/**
	 * Arms the reader for a swipe each time it reports a connection, using the same timeout as
	 * authorize().
	 */
	@Override
	public void onReceiveMsgConnected() {
    	Logger.d("onReceiveMsgConnected");
   	    uniMag.setTimeoutOfSwipeCard(100);
    	uniMag.startSwipeCard();
	}

	@Override
	public void onReceiveMsgDisconnected() {
    	Logger.d("onReceiveMsgDisconnected");
    }

	@Override
	public void onReceiveMsgTimeout(String strTimeoutMsg) {
    	Logger.d("onReceiveMsgTimeout");
    }

	@Override
	public void onReceiveMsgToConnect() {
    	Logger.d("onReceiveMsgToConnect");
    }


	@Override
	public void onReceiveMsgToSwipeCard() {
    	Logger.d("onReceiveMsgToSwipeCard");
    	// SWIPE_READY needs both flags. If this arrives before start() sets profileReady, none
    	// follows later.
    	swipeReady = true;
    	if (profileReady)
    		sendMessage(Dispatch.SWIPE_READY);
	}


	@Override
	public void onReceiveMsgSDCardDFailed(String strSDCardFailed) {
		Logger.d("onReceiveMsgSDCardDFailed");
	}


	@Override
	public void onReceiveMsgFailureInfo(int bytesReadCount, String strMessage) {
		Logger.d("onReceiveMsgFailureInfo");
		Logger.d("Index: " + bytesReadCount);
		Logger.d(strMessage);
		// Reported with SWIPE_ERROR, the same message as malformed card data.
		sendMessage(Dispatch.SWIPE_ERROR);
	}


	@Override
	public void onReceiveMsgCommandResult(int cmdID, byte[] cmdReturn) {
		Logger.d("onReceiveMsgCommandResult");
	}


	@Override
	public void onReceiveMsgChallengeResult(int returnCode, byte[] ValueRtnData) {
    	Logger.d("onReceiveMsgChallengeResult");
	}


	@Override
	public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {
		Logger.d("onReceiveMsgUpdateFirmwareProgress");
	}


	@Override
	public void onReceiveMsgUpdateFirmwareResult(int result) {
		Logger.d("onReceiveMsgUpdateFirmwareResult");
	}


	@Override
	public void onReceiveMsgAutoConfigProgress(int progressValue) {
		Logger.d("onReceiveMsgAutoConfigProgress");
	}


	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
		Logger.d("onReceiveMsgAutoConfigCompleted");
    }


	@Override
	public void onReceiveMsgAutoConfigProgress(int currentTimes, double totalTimes, String atrInfo) {
		Logger.d("onReceiveMsgAutoConfigProgress");
		
	}


	@Override
	public void onReceiveMsgProcessingCardData() {
		Logger.d("onReceiveMsgProcessingCardData");
	}


	/**
	 * Answers true to every grant request the reader makes.
	 */
	@Override
	public boolean getUserGrant(int slotType, String message) {
		return true;
	}
    
	@Override
	public int status() { return status; }


	/**
	 * Each field keeps the value from the last parse that reached it. A parse that stops partway
	 * with SWIPE_ERROR leaves the earlier fields from that swipe and the later fields from the
	 * previous swipe.
	 */
	@Override
	public String track1() { return track1; }


	@Override
	public String track2() { return track2; }


	@Override
	public String encTrack1() { return encTrack1; }


	@Override
	public String encTrack2() { return encTrack2; }


	/**
	 * Adds the fixed prefix to the converted serial; before any swipe, the result is the prefix
	 * followed by "null".
	 */
	@Override
	public String sn() { return "K3IDT" + sn; }


	@Override
	public String ksn() { return ksn; }
	
	private String byteToHex(byte b) {
		// Masking to 0..255 keeps negative bytes at two digits: (byte)-1 gives FF, and 10 gives 0A
		// after padding.
		String hex = Integer.toHexString(((int)b) & 0x000000FF);
		if (hex.length() == 1) hex = "0" + hex;
		return hex.toUpperCase();
	}
		
	@Override
	public void enable() {
	}

	@Override
	public void disable() {
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
