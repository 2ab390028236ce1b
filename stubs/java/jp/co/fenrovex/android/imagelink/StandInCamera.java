package jp.co.fenrovex.android.imagelink;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.fenrovex.android.imagelink.ImageLinkService.*;

/**
 * Stand-in camera behind the ImageLinkService stand-in: a plain camera at 127.0.0.1 whose card is
 * the folder named by the setting camera.folder (environment CAMERA_FOLDER). Its objects are the
 * folder's JPEG (type 1), MOV (2) and MP4 (128) files in name order, with ids from 1; the files of
 * a subfolder form one group. camera.mode (CAMERA_MODE) "push" makes it send its files after the
 * phone connects; "browse", the default, leaves the pulling to the phone. A folder without owner
 * write permission is a write-protected card. Everything it answers is read from the files, and
 * GPS data sent to it is written into the named JPEG's Exif.
 */
final class StandInCamera {
    static final String IP = "127.0.0.1";
    private static final String VENDOR_EXT_VERSION = "1-1403.0.0.0";
    private static final int BLOCK_SIZE = 64 * 1024;
    private static final int GPS_ENTRIES_PER_SEND = 10;
    private static final String CLOCK_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] GPS_TAGS = {
        ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
    };

    static final int INVALID_OBJECT = 801;
    static final int INVALID_PARAMETER = 802;
    static final int WRITE_PROTECTED = 804;
    static final int NOT_SUPPORTED = 807;

    final File card;
    final boolean push;
    final String uuid;

    /** One file on the card; group is the id of its group's first file (its own id when alone). */
    private static final class Item {
        final int id;
        final int type;
        final int group;
        final File file;
        int groupedNum = 1;

        Item(int id, int type, int group, File file) {
            this.id = id;
            this.type = type;
            this.group = group;
            this.file = file;
        }
    }

    static final class Failure extends Exception {
        final int status;

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private StandInCamera(File card, boolean push) {
        this.card = card;
        this.push = push;
        uuid = UUID.nameUUIDFromBytes(card.getAbsolutePath().getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The camera that the settings describe, or null when no existing folder is set. */
    static StandInCamera fromSettings() {
        String folder = setting("camera.folder", "CAMERA_FOLDER");
        if (folder == null || !new File(folder).isDirectory()) {
            return null;
        }
        return new StandInCamera(new File(folder), "push".equals(setting("camera.mode", "CAMERA_MODE")));
    }

    private static String setting(String property, String env) {
        String value = System.getProperty(property);
        return value != null && !value.isEmpty() ? value : System.getenv(env);
    }

    PeerDeviceInformation peer() {
        return new PeerDeviceInformation(IP, card.getName(), uuid, VENDOR_EXT_VERSION);
    }

    private static int typeOf(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return 1;
        } else if (name.endsWith(".mov")) {
            return 2;
        } else if (name.endsWith(".mp4")) {
            return 128;
        }
        return 0;
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Reads the card as it is now. */
    private List<Item> scan() {
        List<Item> items = new ArrayList<>();
        for (File f : sorted(card)) {
            if (f.isDirectory()) {
                Item first = null;
                for (File member : sorted(f)) {
                    if (member.isFile() && typeOf(member) != 0) {
                        int id = items.size() + 1;
                        Item item = new Item(id, typeOf(member), first == null ? id : first.id, member);
                        if (first == null) {
                            first = item;
                        } else {
                            first.groupedNum++;
                        }
                        items.add(item);
                    }
                }
            } else if (typeOf(f) != 0) {
                items.add(new Item(items.size() + 1, typeOf(f), items.size() + 1, f));
            }
        }
        return items;
    }

    private Item find(int id) throws Failure {
        for (Item item : scan()) {
            if (item.id == id) {
                return item;
            }
        }
        throw new Failure(INVALID_OBJECT, "Invalid Object ID");
    }

    private boolean hasGroups() {
        for (Item item : scan()) {
            if (item.groupedNum > 1) {
                return true;
            }
        }
        return false;
    }

    boolean isWriteProtected() {
        try {
            return !Files.getPosixFilePermissions(card.toPath()).contains(PosixFilePermission.OWNER_WRITE);
        } catch (IOException | UnsupportedOperationException e) {
            return !card.canWrite();
        }
    }

    /** The entries from start (counting from 1), at most max of them; max 0 leaves it to the camera: all. */
    private static <T> List<T> page(List<T> all, int start, int max) {
        int from = Math.min(all.size(), Math.max(0, start - 1));
        int to = max <= 0 ? all.size() : (int) Math.min(all.size(), (long) from + max);
        return new ArrayList<>(all.subList(from, to));
    }

    private static ExtensionalActionArgument argument(List<ExtensionalActionNameValue> values) {
        return new ExtensionalActionArgument(values.size(), values.toArray(new ExtensionalActionNameValue[0]));
    }

    private static ExtensionalActionNameValue text(String key, String value) {
        return new ExtensionalActionNameValue(key, value, 0L, 0);
    }

    ExtensionalActionArgument capabilityInfo() {
        List<ExtensionalActionNameValue> values = new ArrayList<>();
        values.add(text("CustomMode", "Basic"));
        values.add(text("CardProtect", isWriteProtected() ? "TRUE" : "FALSE"));
        values.add(text("GroupType", hasGroups() ? "Basic" : "NONE"));
        values.add(text("ConnectionMode", "1"));
        values.add(text("Pull_Operating", push ? "FALSE" : "TRUE"));
        values.add(text("RemoteCapture_Operating", push ? "FALSE" : "TRUE"));
        values.add(text("GPS_Operating", "TRUE"));
        return argument(values);
    }

    /**
     * CameraStatus of a camera that sends its card (push): "1" when the card holds one object, "2"
     * when it holds more; a camera the phone browses has nothing to send: "0".
     */
    ExtensionalActionArgument cameraInfo() {
        List<ExtensionalActionNameValue> values = new ArrayList<>();
        values.add(text("CameraStatus", !push ? "0" : scan().size() == 1 ? "1" : "2"));
        return argument(values);
    }

    /** The answer to a phone request; runs on the main looper. */
    Object answer(int cmd, Object arg) throws Failure {
        switch (cmd) {
        case 17:
            return new ResizeProperty(0);
        case 19:
            return objectIds((RequestObjectID) arg);
        case 21:
            return new ObjectProperty(find(((RequestObjectProperty) arg).mId.getObjectID()).file.length());
        case 22:
            return block((RequestObjectInformation) arg);
        case 26:
        case 36:
        case 240:
            return null;
        case 30:
            return new SimpleDateFormat(CLOCK_FORMAT, Locale.US).format(new Date());
        case 31:
            return captureTimes((RequestTimeList) arg);
        case 32:
            return String.valueOf(GPS_ENTRIES_PER_SEND);
        case 33:
            return setGps((GPSInformation[]) arg);
        case 34:
            return new RetMovieExtProperty(movieHeader(find(((ObjectIDType) arg).getObjectID()).file)[1]);
        case 35:
            return clearGps((int[]) arg);
        case 37:
            return groupedIds((RequestGroupedObjIDList) arg);
        case 255:
            return extensionalAction((ExtensionalActionIn) arg);
        default:
            throw new Failure(NOT_SUPPORTED, "Not Supported");
        }
    }

    private RetObjectIDList objectIds(RequestObjectID request) {
        List<Item> items = scan();
        List<ObjectIDType> ids = new ArrayList<>();
        for (Item item : page(items, request.mStart, request.mMaxNum)) {
            ids.add(new ObjectIDType(item.id, item.type));
        }
        return new RetObjectIDList(items.size(), ids);
    }

    private RetGroupedObjIDList groupedIds(RequestGroupedObjIDList request) {
        List<GroupObjectIDType> all = new ArrayList<>();
        for (Item item : scan()) {
            if (request.mFilterType == 0 && item.group == item.id) {
                all.add(new GroupObjectIDType(item.id, item.type, item.groupedNum));
            } else if (request.mFilterType != 0 && item.group == request.mGroupId) {
                all.add(new GroupObjectIDType(item.id, item.type, 1));
            }
        }
        return new RetGroupedObjIDList(all.size(), page(all, request.mStart, request.mMaxNum));
    }

    private RetObjectData block(RequestObjectInformation request) throws Failure {
        File file = find(request.mId).file;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long total = in.length();
            if (request.mOffset < 0 || request.mOffset >= total) {
                throw new Failure(INVALID_PARAMETER, "Invalid Parameter");
            }
            byte[] data = new byte[(int) Math.min(BLOCK_SIZE, total - request.mOffset)];
            in.seek(request.mOffset);
            in.readFully(data);
            return new RetObjectData(total, data, (int) ((request.mOffset + (long) data.length) * 100 / total));
        } catch (IOException e) {
            throw new Failure(INVALID_OBJECT, "Invalid Object ID");
        }
    }

    /** The JPEG up to its scan data: Exif with thumbnail, tables, frame and scan headers; empty otherwise. */
    private static byte[] head(Item item) {
        if (item.type != 1) {
            return new byte[0];
        }
        try (RandomAccessFile in = new RandomAccessFile(item.file, "r")) {
            if (in.readUnsignedShort() != 0xFFD8) {
                return new byte[0];
            }
            long end = 2;
            while (end + 4 <= in.length()) {
                in.seek(end);
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00) {
                    break;
                }
                end += 2 + in.readUnsignedShort();
                if (marker == 0xFFDA) {
                    break;
                }
            }
            byte[] data = new byte[(int) Math.min(end, in.length())];
            in.seek(0);
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private ExtensionalActionArgument extensionalAction(ExtensionalActionIn in) throws Failure {
        if ("ConnectionStatus".equals(in.getResourceName())) {
            return null;
        }
        if (!"ObjParsingExifHeaderList".equals(in.getResourceName()) || in.mReference == null) {
            throw new Failure(NOT_SUPPORTED, "Not Supported");
        }
        List<ExtensionalActionNameValue> values = new ArrayList<>();
        int i = 0;
        for (ExtensionalActionNameValue v : in.mReference.getExtensionalActionNameValueList()) {
            if (v == null || !v.getKeyName().startsWith("ObjIDList-")) {
                continue;
            }
            i++;
            byte[] head;
            try {
                head = head(find(Integer.parseInt((String) v.getValue())));
            } catch (Failure | NumberFormatException e) {
                head = new byte[0];
            }
            values.add(text("ObjIDList-" + i, (String) v.getValue()));
            values.add(text("ParsingExifHeaderDataSizeList-" + i, String.valueOf(head.length)));
            values.add(new ExtensionalActionNameValue("ParsingExifHeaderDataList-" + i, head, head.length, 1));
        }
        return argument(values);
    }

    /** The capture time on the camera clock: Exif DateTimeOriginal, else the file's time. */
    private static String captureTime(Item item) {
        SimpleDateFormat clock = new SimpleDateFormat(CLOCK_FORMAT, Locale.US);
        if (item.type == 1) {
            try {
                ExifInterface exif = new ExifInterface(item.file.getPath());
                String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (date == null) {
                    date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                }
                if (date != null) {
                    return clock.format(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date));
                }
            } catch (IOException | ParseException e) {
                // falls back to the file's time
            }
        }
        return clock.format(new Date(item.file.lastModified()));
    }

    /** Times are compared as written, all read as UTC, as the phone does. */
    private static long utc(String time) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(CLOCK_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(time.substring(0, 19)).getTime();
    }

    /** The JPEGs, the objects that can take a geotag, captured within the range. */
    private CaptureTimeList captureTimes(RequestTimeList request) throws Failure {
        if (isWriteProtected()) {
            throw new Failure(WRITE_PROTECTED, "Write Protected");
        }
        List<CaptureTime> all = new ArrayList<>();
        try {
            long start = utc(request.mStart);
            long end = utc(request.mEnd);
            for (Item item : scan()) {
                String time = captureTime(item);
                long t = utc(time);
                if (item.type == 1 && start <= t && t <= end) {
                    all.add(new CaptureTime(item.id, time));
                }
            }
        } catch (ParseException | IndexOutOfBoundsException e) {
            throw new Failure(INVALID_PARAMETER, "Invalid Parameter");
        }
        return new CaptureTimeList(all.size(), page(all, request.mStartIdx, request.mMaxNum));
    }

    /** Latitude and longitude of the $GPGGA sentence in an NMEA text, or null. */
    private static double[] position(String nmea) {
        for (String line : nmea.split("\n")) {
            String[] f = line.trim().split(",");
            if (f[0].equals("$GPGGA") && f.length > 5) {
                try {
                    double lat = degrees(f[2]) * ("S".equals(f[3]) ? -1 : 1);
                    double lon = degrees(f[4]) * ("W".equals(f[5]) ? -1 : 1);
                    return new double[] {lat, lon};
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** NMEA (d)ddmm.mmmm to degrees. */
    private static double degrees(String value) {
        double v = Double.parseDouble(value);
        double deg = Math.floor(v / 100);
        return deg + (v - deg * 100) / 60;
    }

    /** Degrees as the Exif rational triple degrees, minutes, seconds. */
    private static String rational(double degrees) {
        double abs = Math.abs(degrees);
        int d = (int) abs;
        int m = (int) ((abs - d) * 60);
        long s = Math.round(((abs - d) * 60 - m) * 60 * 10000);
        return d + "/1," + m + "/1," + s + "/10000";
    }

    /** Writes a position into the file's Exif, or removes the GPS data when it is null. */
    private static boolean writeGps(File file, double[] position) {
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            if (position != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(position[0]));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, position[0] < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(position[1]));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, position[1] < 0 ? "W" : "E");
            } else {
                for (String tag : GPS_TAGS) {
                    exif.setAttribute(tag, null);
                }
            }
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private Item jpeg(int id) {
        try {
            Item item = find(id);
            return item.type == 1 ? item : null;
        } catch (Failure e) {
            return null;
        }
    }

    /** Answers the number of entries that could not be stored. */
    private String setGps(GPSInformation[] list) throws Failure {
        if (isWriteProtected()) {
            throw new Failure(WRITE_PROTECTED, "Write Protected");
        }
        int failed = 0;
        for (GPSInformation gps : list) {
            Item item = jpeg(gps.mObjectId);
            double[] position = gps.mNmea == null ? null : position(gps.mNmea);
            if (item == null || position == null || !writeGps(item.file, position)) {
                failed++;
            }
        }
        return String.valueOf(failed);
    }

    /** Answers the number of objects whose GPS data could not be removed. */
    private String clearGps(int[] ids) throws Failure {
        if (isWriteProtected()) {
            throw new Failure(WRITE_PROTECTED, "Write Protected");
        }
        int failed = 0;
        for (int id : ids) {
            Item item = jpeg(id);
            if (item == null || !writeGps(item.file, null)) {
                failed++;
            }
        }
        return String.valueOf(failed);
    }

    /** {movie header version, play time in seconds} from a MOV/MP4 file's mvhd box. */
    private static int[] movieHeader(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()},
                        StandardCharsets.US_ASCII);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                } else if (type.equals("mvhd")) {
                    int version = in.read();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return new int[] {version, scale == 0 ? 0 : (int) (duration / scale)};
                } else if (size < header) {
                    break;
                } else {
                    pos += size;
                }
            }
        } catch (IOException e) {
            // no header: zero play time
        }
        return new int[] {0, 0};
    }

    private static Resolution resolution(Item item) {
        if (item.type != 1) {
            return new Resolution(0, 0);
        }
        try {
            ExifInterface exif = new ExifInterface(item.file.getPath());
            return new Resolution(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
                    exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        } catch (IOException e) {
            return new Resolution(0, 0);
        }
    }

    /** Sends every file to the phone; runs on the camera thread. */
    void push(RequestListener l) {
        List<Item> items = scan();
        if (items.isEmpty()) {
            return;
        }
        Object accepted = l.setUsecaseStatus(new UsecaseInformation("ObjectPush", 1, 0, 1));
        if (accepted instanceof UsecaseInformation && ((UsecaseInformation) accepted).getStatus() == 2) {
            return;
        }
        int number = items.size();
        for (int i = 0; i < number; i++) {
            Item item = items.get(i);
            ObjectIDType id = new ObjectIDType(item.id, item.type);
            SendObjectInformation info = new SendObjectInformation(id, resolution(item), number, i + 1,
                    item.file.length());
            if (l.setSendObjectInformation(info) != null) {
                continue;
            }
            if (item.type != 1) {
                int[] movie = movieHeader(item.file);
                l.setMovieExtProperty(new RequestMovieExtProperty(id, movie[0], movie[1]));
            }
            try (RandomAccessFile in = new RandomAccessFile(item.file, "r")) {
                for (long offset = 0; offset < in.length(); offset += BLOCK_SIZE) {
                    byte[] data = new byte[(int) Math.min(BLOCK_SIZE, in.length() - offset)];
                    in.readFully(data);
                    l.setObjectData(new SendObjectData(info, data, (int) offset));
                }
            } catch (IOException e) {
                break;
            }
        }
        l.setUsecaseStatus(new UsecaseInformation("ObjectPush", 1, 0, 2));
    }
}
