package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogManager;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener {
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private Context mContext;
    private ResizeDialogManager mSetResizeDlg = null;
    private boolean mClickedFlg = false;

    /**
     * Shows the resize choice dialog for pulling several images; OK moves on to the memory space
     * message.
     */
    private void showResizeDialog() {
        try {
            if (DEBUG) {
                Log.v("PullMultiImageActivity", "showResizeDialog()");
            }
            // ダイアログを表示
            if (mSetResizeDlg == null || !mSetResizeDlg.isShowing()) {
                // Built only when no dialog exists or the last one is no longer showing, so
                // repeated calls never stack a second dialog.
                View inputView = LayoutInflater.from(mContext).inflate(R.layout.resize_dialog, null);
                final RadioGroup resizeGp = inputView.findViewById(R.id.resize);
                final RadioButton setResize = inputView.findViewById(R.id.resize_setresize);
                // Takes the set-resize option out of the group, so this screen offers only the
                // other choices from the layout.
                resizeGp.removeView(setResize);
                mSetResizeDlg = new ResizeDialogManager(new ResizeDialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "DialogManager.onOpenDialog");
                        }
                    }

                    @Override
                    public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "ResizeDialogManager.onCloseDialog(result:" + result + ")");
                        }
                        if (result == ResizeDialogManager.DialogResult.OK) {
                            messageForMemorySpace();
                        } else {
                            // Any result other than OK clears the click flag, so the action can be
                            // started again.
                            mClickedFlg = false;
                        }
                        return true;
                    }
                });
                mSetResizeDlg.create(mContext, inputView, null, null, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true, true);
            }
        } catch (Exception e) {
            // A failure here is only printed, leaving the click flag unchanged.
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showResizeDialog exception message=" + e.getLocalizedMessage());
            }
        }
    }
}
