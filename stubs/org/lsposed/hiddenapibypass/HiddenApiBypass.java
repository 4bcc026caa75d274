// A stand-in for org.lsposed.hiddenapibypass:hiddenapibypass (served as AAR only); off the device
// there are no hidden-API restrictions to lift.
package org.lsposed.hiddenapibypass;

public final class HiddenApiBypass {
    public static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        return true;
    }
}
