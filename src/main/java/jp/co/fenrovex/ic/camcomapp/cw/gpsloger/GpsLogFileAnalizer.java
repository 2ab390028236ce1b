/*
 * Attaches GPS fixes to photos by timestamp. saveCameraDiffTime records how far the camera clock
 * is from the phone clock. setLogFile reads an NMEA log into two parallel lists, one holding
 * sentence pairs and one holding their times shifted onto the camera clock, and analizeExecute
 * walks the capture times in the GpsInfomationData given through setGpsInfoDataList, appending one
 * matched pair or an empty string per photo. The calls must come in that order, because the offset
 * is added when the log is read and analizeExecute reads both the parsed log and the data object;
 * getLogFilePathList separately lists candidate log files in descending numeric order of their
 * names.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * GPS情報解析クラス.
 *
 */
public class GpsLogFileAnalizer {
    // TAG（クラス名）
    private static final String TAG = "GpsLogFileAnalizer";
    // デバッグフラグ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    // GPS情報取得用定数
    // century unit
    private static final String CENTURY_UNIT = "20";

    /**
     * Holds the file whose contents are currently parsed; setLogFile compares against it to skip
     * reading the same file again.
     */
    private File mGpsLogFile;

    /** GPS情報格納リスト(NMEA文字列) */
    private ArrayList<String> mNnmeaList;
    /** GPS情報格納リスト(時刻) */
    private ArrayList<Long> mNmeaTimeList;
    /** 差分時刻 */
    private long mCameraDiffTime;
    /** GPS対象件数 */
    private int mGpsTargetCount;

    /** GPS情報データクラス */
    private GpsInfomationData mGpsInfoDataList;
    /**
     * カメラ時刻の取得と差分時刻の保存
     * @param date カメラ時刻
     * @return false:失敗(カメラ時刻に異常あり) true:成功
     */
    public boolean saveCameraDiffTime(String date) {
        if (DEBUG) {
            Log.v(TAG, "saveCameraDiffTime");
        }
        boolean isSuccess = false;
        // Cleared first so that a warning from an earlier call does not linger; it also stays
        // cleared if the date cannot be parsed.
        CmnUtil.setDiffTimeStatus(false);
        try {
            // 撮影した時間を計算用に切り分ける
            String cameraYearStr = date.substring(0, 4);
            // The date must have the year at characters 0-3 and the two-digit month, day, hour,
            // minute and second at 5, 8, 11, 14 and 17. The separator characters are not checked,
            // and a shorter string throws so that the method returns false.
            String cameraMonthStr = date.substring(5, 7);
            String cameraDateStr = date.substring(8, 10);
            String cameraHourStr = date.substring(11, 13);
            String cameraMinuteStr = date.substring(14, 16);
            String cameraSecondStr = date.substring(17, 19);

            // カメラ時間を算出する
            Time myCameraTime = makeUtcTime(Integer.parseInt(cameraYearStr),
                    Integer.parseInt(cameraMonthStr), Integer.parseInt(cameraDateStr),
                    Integer.parseInt(cameraHourStr), Integer.parseInt(cameraMinuteStr),
                    Integer.parseInt(cameraSecondStr));
            // The camera fields were read as UTC while the phone value is epoch time, so a camera
            // set to local time at UTC+9 gives a difference of about +32,400,000 ms. Capture times
            // in analizeExecute are read the same way, so both they and the shifted log times sit
            // on the camera's own clock.
            long myPhoneTime = System.currentTimeMillis();

            long myCameraMillis = myCameraTime.toMillis(false);
            mCameraDiffTime = myCameraMillis - myPhoneTime;
            
            if (DEBUG) {
                Log.v(TAG, "saveCameraDiffTime myCameraTime = " + myCameraMillis);
            }
            if (DEBUG) {
                Log.v(TAG, "saveCameraDiffTime myPhoneTime = " + myPhoneTime);
            }
            if (DEBUG) {
                Log.v(TAG, "saveCameraDiffTime mCameraDiffTime = " + mCameraDiffTime);
            }

            // 差分時間が取得異常(24時間以上)の時処理する
            long wkTime = mCameraDiffTime;
            // Takes the magnitude so that a camera running behind is judged the same way as one
            // running ahead.
            if (wkTime < 0) {
                wkTime = wkTime * -1;
            }
            // 86,400,000 ms is 24 hours. A gap this large only raises the warning status; the
            // offset is still kept and the method still returns true.
            if (wkTime >= 86400000) {
                CmnUtil.setDiffTimeStatus(true);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "saveCameraDiffTime " + e.getMessage());
            }
        }
        return isSuccess;
    }

    /**
     * 比較データの作成
     * @param logFile ログファイル
     * @return false:作成失敗  true:作成成功
     */
    public boolean setLogFile(File logFile) {
        if (DEBUG) {
            Log.v(TAG, "setLogFile");
        }
        boolean isSuccess = false;
        if (mGpsLogFile != null) {
            // For the same file the lists already parsed are reused as they are, so an offset
            // saved since then is not applied to them.
            if(mGpsLogFile.equals(logFile)) {
                isSuccess = true;
                return isSuccess;
            }
        }
        mGpsLogFile = logFile;
        isSuccess = false;
        // Fresh lists replace the old ones. Entries are only ever added to this list and to
        // mNmeaTimeList together, so index k in both refers to the same GGA and RMC pair.
        mNnmeaList = new ArrayList<String>();
        mNmeaTimeList = new ArrayList<Long>();
        try {
            // データ準備
            FileReader fr = new FileReader(logFile);
            BufferedReader br = new BufferedReader(fr);
            String lineStr1 = null;
            String lineStr2 = null;
            // データ分だけループする
            while((lineStr1 = br.readLine()) != null) {
                // データの先頭がGPGGAだった場合
                if(lineStr1.startsWith("$GPGGA")) {
                    // 次の物を呼び出す
                    if((lineStr2 = br.readLine()) != null) {
                        // Only a GGA line followed directly by an RMC line forms an entry; the
                        // line after a GGA is consumed either way, so any other line in that
                        // position is not examined further.
                        if(lineStr2.startsWith("$GPRMC")) {
                            // NMEAリストの取得.
                            lineStr1 = lineStr1 + "\n" + lineStr2 ;
                            mNnmeaList.add(lineStr1);
                            // NMEAのGPRMCを時刻に変換する
                            String[] splitStr = lineStr2.split(",");
                            // RMC field 9 is ddmmyy, so characters 4-5 give the two-digit year,
                            // prefixed with 20, with the month at 2-3 and the day at 0-1. Field 1
                            // is hhmmss with any fractional part ignored, so 123456.00 gives
                            // 12:34:56, and a short or missing field throws and the call returns
                            // false.
                            String yearStr = CENTURY_UNIT + splitStr[9].substring(4, 6);
                            String monthStr = splitStr[9].substring(2, 4);
                            String dateStr = splitStr[9].substring(0, 2);
                            String hourStr = splitStr[1].substring(0, 2);
                            String minuteStr = splitStr[1].substring(2, 4);
                            String secondStr = splitStr[1].substring(4, 6);

                            if (DEBUG) {
                                Log.v(TAG, "setLogFile yearStr=" + yearStr);
                            }
                            if (DEBUG) {
                                Log.v(TAG, "setLogFile monthStr=" + monthStr);
                            }
                            if (DEBUG) {
                                Log.v(TAG, "setLogFile dateStr=" + dateStr);
                            }
                            if (DEBUG) {
                                Log.v(TAG, "setLogFile hourStr=" + hourStr);
                            }
                            if (DEBUG) {
                                Log.v(TAG, "setLogFile minuteStr=" + minuteStr);
                            }
                            if (DEBUG) {
                                Log.v(TAG, "setLogFile secondStr=" + secondStr);
                            }

                            // Utc時刻を作成する
                            Time logTime = makeUtcTime(Integer.parseInt(yearStr),
                                    Integer.parseInt(monthStr),
                                    Integer.parseInt(dateStr),
                                    Integer.parseInt(hourStr),
                                    Integer.parseInt(minuteStr),
                                    Integer.parseInt(secondStr));

                            // カメラとの差分時刻を加算する
                            mNmeaTimeList.add(logTime.toMillis(false) + mCameraDiffTime);
                        }
                    } else {
                        // A GGA line at the very end of the file has no partner, so the call
                        // returns false while keeping the entries already read.
                        if (DEBUG) {
                            Log.e(TAG, "setLogFile 比較データの作成エラー");
                        }
                        br.close();
                        return isSuccess;
                    }
                }
            }
            // Reaching the end of the file counts as success even when no pair was found, which
            // leaves both lists empty.
            isSuccess = true;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "setLogFile " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "setLogFile Exception　" + e.getMessage());
            }
        }
        return isSuccess;
    }

    /**
     * GPS時間初期値.
     * @return 時間(long)
     */
    public long getStartTime() {
        if (DEBUG) {
            Log.v(TAG, "getStartTime");
        }
        long startTime = 0;
        if (mNmeaTimeList != null) {
            // Needs at least two entries; with none or one, the start time is reported as 0.
            if (mNmeaTimeList.size() > 1) {
                startTime = mNmeaTimeList.get(0);
            }
        }
        return startTime;
    }

    /**
     * GPS時間最終値.
     * @return 時間(long)
     */
    public long getEndTime() {
        if (DEBUG) {
            Log.v(TAG, "getEndTime");
        }
        long endTime = 0;
        if (mNmeaTimeList != null) {
            // Same two-entry minimum as getStartTime; with fewer entries this returns 0.
            if (mNmeaTimeList.size() > 1) {
                // gps_logの最終行を指定する
                endTime = mNmeaTimeList.get(mNmeaTimeList.size() - 1);
            }
        }
        return endTime;
    }

    /**
     * GPS情報データクラス（戻り値）.
     *
     */
    public class GpsInfomationData {
        /** ログファイルパス */
        private String mLogFilePath;/** 履歴合計件数 */
        private int mTotalNumber;/** 次表示可能件数 */
        private int mListCount;/** ObjectID格納リスト */
        private ArrayList<String> mObjectIDList = new ArrayList<String>();/** 日付格納リスト */
        /**
         * Each capture time must use the same layout as the date in saveCameraDiffTime.
         * analizeExecute appends one element to mNmeaList for each entry here, so the two lists
         * stay aligned by index.
         */
        private ArrayList<String> mCaptureTimeList = new ArrayList<String>();
        /** NMEA格納リスト */
        private ArrayList<String> mNmeaList = new ArrayList<String>();

        /**
         * 履歴合計件数を取得する.
         *
         */
        public int getTotalNumber() {
            return mTotalNumber;
        }

        /**
         * 履歴合計件数を設定する.
         *
         */
        public void setTotalNumber(int totalNumber) {
            this.mTotalNumber = totalNumber;
        }

        /**
         * 次表示可能件数を取得する.
         *
         */
        public int getListCount() {
            return mListCount;
        }

        /**
         * 次表示可能件数を設定する.
         *
         */
        public void setListCount(int listNumber) {
            this.mListCount = listNumber;
        }

        /**
         * ログファイルパスを取得する.
         *
         */
        public String getLogFilePath() {
            return mLogFilePath;
        }

        /**
         * ログファイルパスを設定する.
         *
         */
        public void setLogFilePath(String logFilePath) {
            this.mLogFilePath = logFilePath;
        }

        /**
         * ObjectID格納リストを取得する.
         *
         */
        public ArrayList<String> getObjectIDList() {
            return mObjectIDList;
        }

        /**
         * 日付格納リストを取得する.
         *
         */
        public ArrayList<String> getCaptureTimeList() {
            return mCaptureTimeList;
        }

        /**
         * NMEAリストを取得する.
         *
         */
        public ArrayList<String> getNmeaList() {
            return mNmeaList;
        }

    }

    /**
     * GPS情報データクラスの設定.
     * @param gpsInfomationData GPS情報
     */
    public void setGpsInfoDataList(GpsInfomationData gpsInfomationData) {
        if (DEBUG) {
            Log.v(TAG, "setGpsInfoDataList");
        }
        // A null argument gets an empty data object whose enclosing instance is this analyzer, so
        // analizeExecute then has no capture times to process.
        if (gpsInfomationData == null) {
            mGpsInfoDataList = new GpsInfomationData();
        } else {
            mGpsInfoDataList = gpsInfomationData;
        }
    }

    /**
     * GPS情報データクラス(戻り値).
     *
     */
    public GpsInfomationData getGpsInfoDataList() {
        if (DEBUG) {
            Log.v(TAG, "getGpsInfoDataList");
        }
        return mGpsInfoDataList;
    }

    /**
     * GPS対象件数の取得.
     * @return GPS対象件数
     */
    public int getGpsTargetCount() {
        if (DEBUG) {
            Log.v(TAG, "getGpsTargetCount");
        }
        return mGpsTargetCount;
    }

    /**
     * GPS対象件数の設定.
     * @param mGpsTargetCount GPS対象件数
     */
    public void setGpsTargetCount(int mGpsTargetCount) {
        if (DEBUG) {
            Log.v(TAG, "setGpsTargetCount");
        }
        this.mGpsTargetCount = mGpsTargetCount;
    }

    /**
     * GPSログファイルファイルパスリスト作成.
     * @return GPSログファイルパスのリスト
     */
    public static ArrayList<File> getLogFilePathList() {
        if (DEBUG) {
            Log.v(TAG, "getLogFilePathList");
        }

        ArrayList<File> outputList = new ArrayList<File>();
        // Only an existing directory is scanned; otherwise the returned list is empty.
        File folder = new File(DataDefine.PATH_LOG);
        // フォルダとして正常にファイルを取得した場合
        if (folder.exists()) {
            if (folder.isDirectory()) {
                // matches() tests the whole name: nine digits, any one character, then LOG.
                FilenameFilter filter = getLogFileFilter("[0-9]{9}.LOG");
                File[] files = folder.listFiles(filter);
                // GPSデータだけ抜き出しArrayListにいれる
                for (int i = 0; i < files.length; ++i) {
                    outputList.add(files[i]);
                }
                // FileSorter parses the digits before the dot, so 000000012.LOG sorts ahead of
                // 000000003.LOG; nine digits always fit in an int.
                Collections.sort(outputList, new FileSorter());
            }
        }
        return outputList;
    }

    /**
     * GPS Log Fileのフィルター.
     */
    private static FilenameFilter getLogFileFilter(String pattern) {
        if (DEBUG) {
            Log.v(TAG, "getLogFileFilter");
        }
        return new FilenameFilter() {

            public boolean accept(File file, String fileName) {
                // 指定したファイル形式（filter）のみ読み込む
                return fileName.matches(pattern);
            }
        };
    }

    /**
     * GPS Log Fileの降順ソーター.(時刻)
     */
    private static class FileSorter implements Comparator<File> {
        /** 文字列を比較して降順に並び替える */
        @Override
        public int compare(File file1, File file2) {

            String[] str1 = file1.getName().split("\\.");
            String[] str2 = file2.getName().split("\\.");

            // ファイルの時間
            Integer time1 = Integer.parseInt(str1[0]);
            Integer time2 = Integer.parseInt(str2[0]);

            int compareResult = 0;
            // 降順に並び替える
            if (time1 < time2) {
                compareResult = 1;
            } else if (time1 > time2) {
                compareResult = -1;
            }

            return compareResult;
        }

    }

    /**
     * 時刻・GPS情報解析Exec.
     * @return false:解析失敗 true:解析成功
     */
    public boolean analizeExecute() {
        if (DEBUG) {
            Log.v(TAG, "analizeExecute");
        }
        // setLogFile and setGpsInfoDataList must both have run first, because the loop reads
        // mGpsInfoDataList and mNmeaTimeList directly.
        boolean retFlag = false;
        // 取得画像数分ループする
        for (String str : mGpsInfoDataList.getCaptureTimeList()) {
            // 撮影日時をYYYY/MM/DD HH/MM/SSに切り分ける
            String yearStr = str.substring(0, 4);
            String monthStr = str.substring(5, 7);
            String dateStr = str.substring(8, 10);
            String hourStr = str.substring(11, 13);
            String minuteStr = str.substring(14, 16);
            String secondStr = str.substring(17, 19);

            if (DEBUG) {
                Log.v(TAG, "analizeExecute yearStr=" + yearStr);
            }
            if (DEBUG) {
                Log.v(TAG, "analizeExecute monthStr=" + monthStr);
            }
            if (DEBUG) {
                Log.v(TAG, "analizeExecute dateStr=" + dateStr);
            }
            if (DEBUG) {
                Log.v(TAG, "analizeExecute hourStr=" + hourStr);
            }
            if (DEBUG) {
                Log.v(TAG, "analizeExecute minuteStr=" + minuteStr);
            }
            if (DEBUG) {
                Log.v(TAG, "analizeExecute secondStr=" + secondStr);
            }

            // 撮影日時をUTC時刻に変換する
            Time cameraTime = makeUtcTime(Integer.parseInt(yearStr),
                    Integer.parseInt(monthStr),
                    Integer.parseInt(dateStr),
                    Integer.parseInt(hourStr),
                    Integer.parseInt(minuteStr),
                    Integer.parseInt(secondStr));
            // Read as UTC like the camera time in saveCameraDiffTime, which puts it on the same
            // clock as the shifted log times.
            Long cameraMillis = cameraTime.toMillis(false);
            Long capHighTime = (long)0;
            if (DEBUG) {
                Log.v(TAG, "analizeExecute mNmeaTimeList.size()=" + mNmeaTimeList.size());
            }
            // 該当データが見つからない場合は最終データを使用する
            int j = mNmeaTimeList.size() - 1;
            // データ分だけループする
            for (int i = 0; i < mNmeaTimeList.size(); i++) {
                // Finds the first log time at or after the capture and picks the entry before it;
                // with times 100, 200 and 300, a capture at 150 or 200 picks index 0 and one at
                // 300 picks index 1. A match at index 0 does not break, so a capture at 50 goes on
                // to index 1 and also ends on index 0, and a one-entry list ends on that entry
                // through the initial value of j.
                if (cameraMillis <= mNmeaTimeList.get(i)) {
                    // 撮影日時以降のLogデータが見つかった時の処理
                    capHighTime = mNmeaTimeList.get(i);
                    if (i > 0) {
                        // インデックスマイナス1
                        j = i - 1;
                        // ループを抜ける
                        break;
                    }
                }
            }
            // Zero means no log time was at or after the capture, as with a capture at 350 in the
            // example above, or that the log list was empty.
            if (capHighTime > 0) {
                if (DEBUG) {
                    Log.v(TAG, "analizeExecute capHigher = " + capHighTime + ", リスト追加処理");
                }
                // NMEAリストに追加
                mGpsInfoDataList.getNmeaList().add(mNnmeaList.get(j));
                // Set once any capture finds an entry; later misses do not clear it.
                retFlag = true;
            } else {
                // 処理に失敗した場合は空文をNMEAリストにセットする(日付保持用)
                if (DEBUG) {
                    Log.v(TAG, "analizeExecute capHigher = " + capHighTime + ", 例外処理");
                }
                // Every capture appends exactly one element, so positions in NmeaList keep
                // matching CaptureTimeList.
                mGpsInfoDataList.getNmeaList().add("");
            }
        }
        return retFlag;
    }

    /**
     * 時刻設定（UTCタイムゾーンにログデータを設定する）
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 時
     * @param minute 分
     * @param second 秒
     * @return Time Utc時刻
     */
    private Time makeUtcTime(int year, int month, int day, int hour, int minute, int second) {
        if (DEBUG) {
            Log.v(TAG, "makeUtcTime");
        }

        final String UTC = "UTC";
        // Building the Time in the UTC zone makes the field values read as UTC, so no
        // daylight-saving shift applies.
        Time targetTime = new Time(UTC);
        // Time.set takes the second first and a zero-based month, hence month - 1, so month 12
        // becomes 11.
        targetTime.set(second,
                minute,
                hour,
                day,
                month - 1,
                year);
        return targetTime;
    }
}
