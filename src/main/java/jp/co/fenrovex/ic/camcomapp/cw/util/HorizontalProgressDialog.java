package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;

/**
 *  Horizontal progress dialog
 */
public class HorizontalProgressDialog extends AlertDialog {
    /** Horizontal Progress bar */
    private ProgressBar mProgressBar = null;
    /** Percent Display */
    private TextView mProgressPercent = null;
    /** Current page/total number of pages display */
    private TextView mProgressNumber = null;
    /** Format string */
    private String mProgressNumberFormat;
    /** Number format */
    private NumberFormat mProgressPercentFormat;
    /** View Update handler */
    private Handler mViewUpdateHandler = null;

    /** Whether the dialog has been started */
    private boolean mHasStarted = false;
    /** Total value */
    private int mTextMax = 0;
    /** Current value */
    private int mTextProgress = -1;
    /** Max value */
    private int mMax = 0;
    /** Progress */
    private int mProgress = 0;
    /** The message string to display */
    private CharSequence mMessage = null;
    /** Number of the display state */
    private int mTextVisibility = 0;

    /**
     * Constructor
     *
     * @param context the context object
     */
    public HorizontalProgressDialog(Context context) {
        super(context);
        // The formats are ready before onCreate because the update handler reads them.
        initFormats();
    }


    /**
     * Override Dialog#onCreate
     *
     * @param savedInstanceState the bundle of saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View generation of the progress
        Context context = getContext();
        // The views exist only from here on. Setters called earlier keep their values in fields,
        // and these are replayed below.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.horizontal_progress_dialog, null);

        mProgressBar = (ProgressBar)view.findViewById(R.id.horizontal_progress);
        mProgressPercent = (TextView)view.findViewById(
                R.id.horizontal_progress_percent);
        mProgressNumber = (TextView)view.findViewById(R.id.horizontal_progress_number);

        setView(view);

        // Create a handler for the update
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progVal;
                int progMax;

                // Display percent
                progVal = mProgressBar.getProgress();
                progMax = mProgressBar.getMax();
                // Example: 30 of 120 gives 0.25, shown as "25%". When max is 0 the division gives
                // NaN or Infinity, not an exception.
                double percent = (double)progVal / (double)progMax;
                SpannableString tmp = new SpannableString(
                        mProgressPercentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mProgressPercent.setText(tmp);

                // Display x/y
                if (mTextMax > 0 && mTextProgress >= 0)
                {
                    progVal = mTextProgress;
                    progMax = mTextMax;
                }
                // In "%1d/%2d" the digits are field widths, not argument positions. 3 and 5 print
                // as "3/ 5", and 3 and 12 as "3/12".
                mProgressNumber.setText(String.format(mProgressNumberFormat,
                        progVal, progMax));
            }
        };

        // Reflect the preferences of the dialog
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgress > 0) {
            mProgressBar.setProgress(mProgress);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        // 0 is View.VISIBLE, the view's default, so only GONE or INVISIBLE needs replaying.
        if (mTextVisibility != 0) {
            setTextVisibility(mTextVisibility);
        }
        // Update display
        onProgressChanged();

        // setView must come before super.onCreate, which builds the dialog layout from it.
        super.onCreate(savedInstanceState);
    }


    /**
     * Override Dialog#onStart
     *
     * The call when start the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }


    /**
     * Override Dialog#onStop
     *
     * The call when stop the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }


    /**
     * Override Dialog#dispatchKeyEvent
     *
     * @return Whether key events are handled
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Long pressing of the menu button and the search button are not processed
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
                            (event.getFlags() & KeyEvent.FLAG_LONG_PRESS)
                            == KeyEvent.FLAG_LONG_PRESS)
                || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Override Dialog#setMessage
     *
     * Sets the message to be displayed in the progress dialog
     *
     * @param message the message to display
     */
    @Override
    public void setMessage(CharSequence message) {
        // A non-null mProgressBar marks that onCreate has run.
        if (mProgressBar != null) {
            // Setting of message
            super.setMessage(message);
        } else {
            // Hold when before creating
            mMessage = message;
        }
    }


    /**
     * Set value text display state
     *
     * @param visibility the visibility parameter
     */
    public void setTextVisibility(int visibility) {
        mTextVisibility = visibility;
        if (mProgressNumber != null) {
            mProgressNumber.setVisibility(visibility);
        }
    }


    /**
     * Gets value text display state
     *
     * @return the visibility for text
     */
    public int getTextVisibility() {
        return mTextVisibility;
    }


    /**
     * Set Max value for text display
     *
     * @param max Text display on Max value
     */
    public void setTextMax(int max) {
        mTextMax = max;
        if (mProgressBar != null) {
            // View update
            onProgressChanged();
        }
    }


    /**
     * the Max value for text display
     *
     * @return Max value of text display
     */
    public int getTextMax() {
        return mTextMax;
    }


    /**
     * Set to the value of text display
     *
     * @param value to the value of text display
     */
    public void setTextProgress(int value) {
        mTextProgress = value;
        // Before onStart the value is only held. It is drawn on the next refresh.
        if (mHasStarted) {
            // View update
            onProgressChanged();
        }
    }


    /**
     * Progress of the text value
     *
     * @return Progress of the text value
     */
    public int getTextProgress() {
        return mTextProgress;
    }


    /**
     * Maximum value to set the Progress dialog.
     *
     * @param max Maximum value
     */
    public void setMax(int max) {
        if (mProgressBar != null) {
            // Set the maximum value in the ProgressBar view
            mProgressBar.setMax(max);
            // View update
            onProgressChanged();
        } else {
            // Hold when before creating
            mMax = max;
        }
    }


    /**
     * Maximum value to set in the progress dialog.
     *
     * @return Maximum value
     */
    public int getMax() {
        if (mProgressBar != null) {
            return mProgressBar.getMax();
        }
        return mMax;
    }


    /**
     * Set how much the progress.
     *
     * @param value Progress value
     */
    public void setProgress(int value) {
        // Only a started dialog touches the bar. Before that the value is kept in mProgress.
        if (mHasStarted) {
            // Set the progress on the ProgressBar view
            mProgressBar.setProgress(value);
            // View update
            onProgressChanged();
        } else {
            // Hold when before starting
            mProgress = value;
        }
    }


    /**
     * Returns How much the current progress.
     *
     * @return Current progress value
     */
    public int getProgress() {
        if (mProgressBar != null) {
            return mProgressBar.getProgress();
        }
        return mProgress;
    }


    /**
     * Sets the style for this progress dialog
     * The style is fixed, so the argument is ignored
     *
     * @param style the style of the progress dialog
     */
    public void setProgressStyle(int style) {
    }


    /**
     * Initialize the format string
     */
    private void initFormats() {
        // Meter format
        mProgressNumberFormat = "%1d/%2d";
        // Percent Format
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // Rounds to a whole percent, so 0.256 shows as "26%".
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }


    /**
     * View Update
     *
     * Request a view update on a message queue
     */
    private void onProgressChanged() {
        // Only when no update is already queued
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            // Message 0 coalesces updates. Many changes while one message is queued give a single
            // redraw, which reads the bar values when it runs.
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }
}
