// Stand-in for ID TECH's StructConfigParameters (ID TECH UniMag Android SDK), written for this
// project.
package IDTech.MSR.XMLManager;

/**
 * A reader audio profile, as found by auto-configuration. The stand-in never auto-configures, so
 * it carries nothing.
 */
public class StructConfigParameters {
}
