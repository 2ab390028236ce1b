package jp.co.fenrovex.android.nfc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Stand-in for the NFC record libraries treve and trevejni (stubs/native/trevejni.c forwards
 * NfcService's native methods here). It has its own payload format, written and read with
 * DataOutputStream/DataInputStream:
 * type 0x030001 (link service info, ImageLinkService.DevSrvInfo): int port, long service type,
 * long service version, long extension major, long extension minor, UTF vendor extension version;
 * type 0x030002 (network info, NfcService.NfcNiInfo): UTF IP address, UTF UUID, UTF instance name.
 * parse answers null for an unknown type or a payload it cannot read; generate answers null for
 * an unknown type or an object of another class.
 */
final class TreveStandIn {
    private static final long SVCTYPE_IML = 0x030001L;
    private static final long SVCTYPE_ICP_NI = 0x030002L;

    private TreveStandIn() {
    }

    static Object parse(long type, byte[] payload) {
        if (payload == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            if (type == SVCTYPE_IML) {
                return new ImageLinkService.DevSrvInfo(in.readInt(), in.readLong(), in.readLong(),
                        in.readLong(), in.readLong(), in.readUTF());
            } else if (type == SVCTYPE_ICP_NI) {
                return new NfcService.NfcNiInfo(in.readUTF(), in.readUTF(), in.readUTF());
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    static byte[] generate(long type, Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            if (type == SVCTYPE_IML && obj instanceof ImageLinkService.DevSrvInfo) {
                ImageLinkService.DevSrvInfo info = (ImageLinkService.DevSrvInfo) obj;
                out.writeInt(info.getSrvInfo().getPortNum());
                out.writeLong(info.getSrvInfo().getServiceType());
                out.writeLong(info.getSrvInfo().getServiceVer());
                out.writeLong(info.getExtActVer().getMajorVersion());
                out.writeLong(info.getExtActVer().getMinorVersion());
                out.writeUTF(info.getVendExtVer());
            } else if (type == SVCTYPE_ICP_NI && obj instanceof NfcService.NfcNiInfo) {
                NfcService.NfcNiInfo info = (NfcService.NfcNiInfo) obj;
                out.writeUTF(info.getIPAddr());
                out.writeUTF(info.getUUID());
                out.writeUTF(info.getInstanceName());
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
