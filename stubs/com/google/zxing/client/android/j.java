// Stand-in for the bundled scanner module's decoder choice (written obfuscated as com.google.zxing.client.android.j;
// not in zxing core): the decoders the scanner screen can use. The app stores the name of one in the default
// preferences under "preferences_decoder".
package com.google.zxing.client.android;

public enum j {
    Zxing, Zbar
}
