// Stand-in for ID TECH's uniMagReaderMsg (ID TECH UniMag Android SDK), written for this project.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Listener of a uniMagReader. The stand-in reader calls onReceiveMsgConnected,
 * onReceiveMsgToSwipeCard, onReceiveMsgCardData and onReceiveMsgTimeout; the others belong to
 * functions it does not have.
 */
public interface uniMagReaderMsg {

	/**
	 * A swiped card. flagOfCardData is 0; cardData is the reader's frame as it arrived.
	 */
	void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

	void onReceiveMsgConnected();

	void onReceiveMsgDisconnected();

	void onReceiveMsgTimeout(String strTimeoutMsg);

	void onReceiveMsgToConnect();

	void onReceiveMsgToSwipeCard();

	void onReceiveMsgSDCardDFailed(String strSDCardFailed);

	void onReceiveMsgFailureInfo(int index, String strMessage);

	void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);

	void onReceiveMsgAutoConfigProgress(int progressValue);

	void onReceiveMsgAutoConfigProgress(int currentTimes, double totalTimes, String message);

	void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

	void onReceiveMsgProcessingCardData();

	boolean getUserGrant(int type, String message);
}
