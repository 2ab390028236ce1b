package com.fenrovex.ALIPL;

import android.graphics.Rect;

import java.util.Date;

/**
 * @interface 
*
 * Android library for image processing
 *
*/
public interface IALIPLExifData {
//- Public methods ---------------------------------------------------
    /**
     * This method returns the thumbnail offset 
     * 
     * @return Thumbnail offset 
     */
    public int ThmOffset();
    /**
     * Setters belong to the public interface, so any holder of a parsed result can overwrite its
     * values.
     */
    public void ThmOffset(int val);

    /**
     * This method returns the thumbnail file size
     * 
     * @return Thumbnail size[byte] 
     */
    public int ThmSize();
    public void ThmSize(int val);

    /**
     * This method returns the thumbnail height
     * 
     * @return Thumbnail height[pixel] 
     */
    public short ThmHeight();
    /**
     * Heights and widths are short, so only values up to 32767 fit.
     */
    public void ThmHeight(short val);

    /**
     * This method returns the thumbnail width
     * 
     * @return Thumbnail width[pixel] 
     */
    public short ThmWidth();
    public void ThmWidth(short val);

    /**
     * This method returns whether there is Rotation information or not
     * 
     * @return Is there Rotation information? 
     */
    public boolean IsRotationInfo();
    public void IsRotationInfo(boolean val);

    /**
     * This method returns the rotation angle
     *
     * @return Rotation angle 
     */
    public int RotationAngle();
    public void RotationAngle(int val);

    /**
     * This method returns whether capture date is obtained or not
     * 
     * @return Is Capture date obtained? 
     */
    public boolean IsCaptureDate();
    public void IsCaptureDate(boolean val);

    /**
     * This method returns the capture date
     * 
     * @return Capture date 
     */
    public Date CaptureDate();
    /**
     * This is the setter paired with CaptureDate(). The class's CaptureDate(long) overload is not
     * part of this interface.
     */
    public void CaptureData(Date val);

    /**
     * This method returns whether data is valid or not
     * 
     * @return Is Valid Data? 
     */
    public boolean IsValidData();
    public void IsValidData(boolean val);

    /**
     * This method returns whether the thumbnail is wide and high
     * 
     * @return Is the thumbnail wide and ? 
     */
    public boolean IsThmWide();
    public void IsThmWide(boolean val);

    /**
     * This method returns the displayed area of the thumbnail
     * 
     * @return An Rect object consisting of the upper left aligned coordinates (x,y) and the lower right aligned coordinates (x,y) that show the coordinates of the displayed area.
     */
    public Rect ThmViewArea();
    /**
     * The implementation keeps this reference as given, so later changes to the Rect show through
     * ThmViewArea().
     */
    public void ThmViewArea(Rect val);

    /**
     * This method returns the movie playback time
     * 
     * @return Movie playback time(second) 
     */
    public double MovieTime();
    /**
     * The implementation rounds half-up to two decimal places, e.g. 12.345 is stored as 12.35.
     */
    public void MovieTime(double val);

    /**
     * This method returns image height(raw file).
     * @return image height[pixel] 
     */
    public short ImgHeight();
    public void ImgHeight(short val);

    /**
     * This method returns image width(raw file).
     * 
     * @return image width[pixel] 
     */
    public short ImgWidth();
    public void ImgWidth(short val);

    /**
     * This method returns whether GeoTag information exists or not.
     *
     * @return Does GeoTag information exist?
     */
    public boolean IsGeoTag();
    public void IsGeoTag(boolean val);

    /**
     * This method returns a return value that indicates whether an EOS Movie file is an EOS Movie file or not.
     *
     * @return Is an EOS Movie file?
     */
    public boolean IsMovieDigest();
    public void IsMovieDigest(boolean val);
}
