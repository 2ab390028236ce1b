package com.fenrovex.ALIPL;

import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.Date;

/**
* @class ALIPLExifData
*
 * Android library for image processing
 *
 * ALIPLExifData class that stores the Exif information. 
 *
 * 
*/
class ALIPLExifData implements IALIPLExifData {
//- Constructor methods ----------------------------------------------
    /**
     * Constructor. 
    */
    public ALIPLExifData() {
    }

//- Public methods ---------------------------------------------------
    /**
     * This method returns the thumbnail offset
     * 
     * @return Thumbnail offset 
     */
    public int ThmOffset() {
        return m_thmOffset;
    }
    public void ThmOffset(int val) {
        m_thmOffset = val;
    }

    /**
     * This method returns the thumbnail file size.
     * 
     * @return Thumbnail size[byte] 
     */
    public int ThmSize() {
        return m_thmSize;
    }
    public void ThmSize(int val) {
        m_thmSize = val;
    }

    /**
     * This method returns the thumbnail height.
     * 
     * @return Thumbnail height[pixel] 
     */
    public short ThmHeight() {
        return m_thmHeight;
    }
    /**
     * Stored as short, so only values up to 32767 fit; a caller casting 40000 to short passes
     * -25536.
     */
    public void ThmHeight(short val) {
        m_thmHeight = val;
    }

    /**
     * This method returns the thumbnail width.
     * 
     * @return Thumbnail width[pixel] 
     */
    public short ThmWidth() {
        return m_thmWidth;
    }
    public void ThmWidth(short val) {
        m_thmWidth = val;
    }

    /**
     * This method returns whether there is Rotation information or not.
     * 
     * @return Is there Rotation information? 
     */
    public boolean IsRotationInfo() {
        return m_bRotationInfo;
    }
    public void IsRotationInfo(boolean val) {
        m_bRotationInfo = val;
    }

    /**
     * This method returns the rotation angle.
     * @return Rotation angle 
     */
    public int RotationAngle() {
        return m_rotationAngle;
    }
    public void RotationAngle(int val) {
        m_rotationAngle = val;
    }

    /**
     * This method returns whether capture date is obtained or not.
     * 
     * @return Is Capture date obtained? 
     */
    public boolean IsCaptureDate() {
        return m_bCaptureDate;
    }
    public void IsCaptureDate(boolean val) {
        m_bCaptureDate = val;
    }

    /**
     * This method returns the capture date.
     * 
     * @return Capture date 
     */
    public Date CaptureDate() {
        // Null until a setter runs; the IsCaptureDate flag is kept separately and is not derived
        // from this.
        return m_Capture;
    }
    public void CaptureData(Date val) {
        // This is the setter paired with CaptureDate(). It keeps the caller's Date reference, so
        // later changes to that Date show through the getter.
        m_Capture = val;
    }
    public void CaptureDate(long val) {
         // The long is milliseconds since the Unix epoch, as java.util.Date takes it. This
         // overload is not declared in IALIPLExifData, and like CaptureData it leaves
         // IsCaptureDate() unchanged.
         m_Capture = new Date(val);
    }

    /**
     * This method returns whether data is valid or not.
     * 
     * @return Is Valid Data? 
     */
    public boolean IsValidData() {
        // False until set, so a freshly built object reports invalid data.
        return m_bValidData;
    }
    public void IsValidData(boolean val) {
        m_bValidData = val;
    }

    /**
     * This method returns whether the thumbnail is wide and high.
     *
     * @return Is the thumbnail wide and ? 
     */
    public boolean IsThmWide() {
        return m_bThmWide;
    }
    public void IsThmWide(boolean val) {
        m_bThmWide = val;
    }

    /**
     * This method returns the displayed area of the thumbnail.
     *
     *@return An Rect object consisting of the upper left aligned coordinates (x,y) and the lower right aligned coordinates (x,y) that show the coordinates of the displayed area.
     */
    public Rect ThmViewArea() {
        // Returns the stored Rect itself, so a caller changing it changes this object; null until
        // set.
        return m_ThumbViewArea;
    }
    public void ThmViewArea(Rect val) {
        m_ThumbViewArea = val;
    }
    public void ThmViewArea(int left, int top, int right, int bottom) {
        // Argument order is left, top, right, bottom, as android.graphics.Rect takes them; no
        // ordering between them is checked.
        m_ThumbViewArea = new Rect(left, top, right, bottom);
    }

    /**
     * This method returns the movie playback time.
     *
     * @return Movie playback time(second) 
     */
    public double MovieTime() {
        return m_movieTime;
    }
    public void MovieTime(double val) {
        // Round the value up to second digit
        BigDecimal bdMovieTime = new BigDecimal(String.valueOf(val));
        // String.valueOf keeps the decimal text, so 1.005 rounds half-up to 1.01, where new
        // BigDecimal(1.005) would hold 1.00499... and give 1.00. Half-up rounds away from zero:
        // -1.005 becomes -1.01. NaN or an infinity yields text BigDecimal cannot parse, so the
        // constructor above throws NumberFormatException.
        bdMovieTime = bdMovieTime.setScale(2, BigDecimal.ROUND_HALF_UP);
        m_movieTime =  bdMovieTime.doubleValue();
    }

    /**
     * This method returns image height(raw file).
     *
     * @return image height[pixel] 
     */
    public short ImgHeight() {
        return m_imgHeight;
    }
    /**
     * Same short limit as the thumbnail size: values above 32767 wrap when cast by the caller.
     */
    public void ImgHeight(short val) {
        m_imgHeight = val;
    }

    /**
     * This method returns image width(raw file).
     *
     * @return image width[pixel] 
     */
    public short ImgWidth() {
        return m_imgWidth;
    }
    public void ImgWidth(short val) {
        m_imgWidth = val;
    }

    /**
     * This method returns whether GeoTag information exists or not.
     *
     * @return Does GeoTag information exist?
     */
    public boolean IsGeoTag() {
        return m_bGeoTag;
    }
    public void IsGeoTag(boolean val) {
        m_bGeoTag = val;
    }

    /**
     * This method returns a return value that indicates whether an EOS Movie file is an EOS Movie file or not.
     *
     * @return Is an EOS Movie file?
     */
    public boolean IsMovieDigest() {
        return m_bMovieDigest;
    }
    public void IsMovieDigest(boolean val) {
        m_bMovieDigest = val;
    }

//- Member variables -------------------------------------------------
    //! Thumbnail offset
    private int m_thmOffset = 0;

    //! Thumbnail file size
    private int m_thmSize = 0;

    //! Thumbnail height
    private short m_thmHeight = 0;

    //! Thumbnail width
    private short m_thmWidth = 0;

    //! Whether there is Rotation information or not
    private boolean m_bRotationInfo = false;

    //! Rotation angle
    private int m_rotationAngle = 0;

    //! Whether capture date is obtained or not
    private boolean m_bCaptureDate = false;

    //! Capture date
    private Date m_Capture = null;

    //! Whether data is valid or not 
    private boolean m_bValidData = false;

    //! Whether the thumbnail is wide and high
    private boolean m_bThmWide = false;

    //! Displayed area of the thumbnail
    private Rect m_ThumbViewArea = null;

    //! Movie playback time
    private double m_movieTime = 0;

    //! Image height (for raw files)
    private short m_imgHeight = 0;

    //! Image width (for raw files)   
    private short m_imgWidth = 0;

    //! Whether Geo-Tag information exists or not 
    private boolean m_bGeoTag = false;

    //! If EOS Movie file is specified, return value indicates whether the file is digest reproduction
    private boolean m_bMovieDigest = false;        

}
