// Stand-in for ID TECH's uniMagReaderToolsMsg (ID TECH UniMag Android SDK), written for this
// project.
package IDTech.MSR.uniMag.UniMagTools;

/**
 * Listener of the reader's tool functions: challenge and firmware update. The stand-in reader has
 * neither, so it never calls these.
 */
public interface uniMagReaderToolsMsg {

	void onReceiveMsgChallengeResult(int returnCode, byte[] data);

	void onReceiveMsgUpdateFirmwareProgress(int progressValue);

	void onReceiveMsgUpdateFirmwareResult(int result);
}
