/*
 * Turns NFC NDEF records into objects and back through two native methods. parseRecord hands a
 * record's payload and a caller-given type code to nativeParse. createRecord maps one of two known
 * type codes to its external type name, has nativeGenerate build the payload, and wraps both in an
 * external-type record. The type codes and names are instance fields set in the constructor, which
 * also loads the native libraries, so an instance must be built before any parse or create call.
 */
package jp.co.fenrovex.android.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;

public class NfcService
{
    private static final String TAG = "NfcService";
    private final String NCH_SVCTYPE_ICP_NI_STRING;
    public final long NCH_SVCTYPE_ICP_NI;
    private final String NCH_SVCTYPE_IML_STRING;
    public final long NCH_SVCTYPE_IML;

    public static class NfcNiInfo
    {
        private String mIPAddr;
        private String mUUID;
        private String mInstanceName;

        /**
         * Leaves all three fields null; the other constructors fill any field they are not given
         * with an empty string, and a null argument to them throws NullPointerException from the
         * String copy constructor.
         */
        public NfcNiInfo()
        {
        }

        public NfcNiInfo(String uuid)
        {
            mIPAddr = new String("");
            mUUID = new String(uuid);
            mInstanceName = new String("");
        }

        public NfcNiInfo(String uuid, String instanceName)
        {
            mIPAddr = new String("");
            mUUID = new String(uuid);
            mInstanceName = new String(instanceName);
        }

        public NfcNiInfo(String ipAddr, String uuid, String instanceName)
        {
            mIPAddr = new String(ipAddr);
            mUUID = new String(uuid);
            mInstanceName = new String(instanceName);
        }

        public String getIPAddr()
        {
            return mIPAddr;
        }

        public String getUUID()
        {
            return mUUID;
        }

        public String getInstanceName()
        {
            return mInstanceName;
        }
    }

    /*
     * 自クラスバージョン情報
     */
    private static final String VER = "1.5.0.2";

    /*
     * 自クラスバージョン情報取得
     */
    public static String getThisClassVersion()
    {
        return VER;
    }

    public NfcService()
    {
        NCH_SVCTYPE_ICP_NI = 0x030002L;
        NCH_SVCTYPE_IML    = 0x030001L;
        NCH_SVCTYPE_ICP_NI_STRING = new String("fenrovex.com:Ni");
        NCH_SVCTYPE_IML_STRING    = new String("fenrovex.com:imink");
        // Both libraries must load here, before nativeParse or nativeGenerate is first called; a
        // library that cannot be loaded makes this constructor throw UnsatisfiedLinkError.
        System.loadLibrary("treve");
        System.loadLibrary("trevejni");
    }
    
    /**
     * The type code is passed on unchecked, and a null record throws NullPointerException before
     * native code runs.
     */
    public Object parseRecord(long data_type, NdefRecord record)
    {
        return nativeParse(data_type, record.getPayload());
    }

    /**
     * Only the two codes set in the constructor give a record, e.g. NCH_SVCTYPE_IML pairs with
     * NCH_SVCTYPE_IML_STRING; any other code returns null without calling native code.
     */
    public NdefRecord createRecord(long data_type, Object obj)
    {
        if (data_type == NCH_SVCTYPE_ICP_NI) {
            return createExternalRecord(NCH_SVCTYPE_ICP_NI_STRING, nativeGenerate(NCH_SVCTYPE_ICP_NI, obj));
        } else if (data_type == NCH_SVCTYPE_IML) {
            return createExternalRecord(NCH_SVCTYPE_IML_STRING, nativeGenerate(NCH_SVCTYPE_IML, obj));
        } else {
            // error
            return null;
        }
    }

    private NdefRecord createExternalRecord(String extType, byte[] payload)
    {
        byte[] extBytes = extType.getBytes(Charset.forName("US-ASCII"));
        // The ID is empty. The type is the ASCII bytes of the name, so "fenrovex.com:Ni" gives a
        // 12-byte type.
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, extBytes, new byte[0], payload);
    }

	/**
     * native method
     */
    private native Object nativeParse(long data_type, byte[] payload);
    private native byte[] nativeGenerate(long data_type, Object obj);
}
