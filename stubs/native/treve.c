/*
 * Stand-in for the NFC record library treve that NfcService loads before trevejni. The work of
 * both is done by trevejni.c and jp.co.fenrovex.android.nfc.TreveStandIn (stubs/java); this one
 * only has to load.
 */
