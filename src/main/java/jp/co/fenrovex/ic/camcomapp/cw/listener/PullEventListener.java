/*
 * Callback contract for pulling images from a camera: start, end and refusal of pull mode, image
 * counts and ID lists, thumbnails, large thumbnails, full-size files, progress, disconnect replies
 * and readiness. Most callbacks carry the RequestCommand the event answers, which lets an
 * implementor tell which request a result belongs to.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

/**
 * PULL型リスナ登録用インターフェース
 *
 */
public interface PullEventListener {
    public void pullStartNotify(RequestCommand requestCommand);
    public void pullEndNotify(RequestCommand requestCommand);
    public void pullModeNGNotify(RequestCommand requestCommand);
    public void imageCountNotify(RequestCommand requestCommand, int count);
    /**
     * The count arrives as a separate argument from the list, so an implementor gets it as sent
     * rather than derived from the list's size.
     */
    public void idtypeListNotify(RequestCommand requestCommand, List<ImageLinkService.ObjectIDType> idTypeList, int count);
    public void idtypeListEndNotify(RequestCommand requestCommand);
    public void groupedImageCountNotify(RequestCommand requestCommand, int count);
    public void groupedIdtypeListNotify(RequestCommand requestCommand, List<ImageLinkService.GroupObjectIDType> idTypeList, int count);

    public void originalImageNotify(RequestCommand requestCommand, String filePath);
    public void largeThumbnailNotify(RequestCommand requestCommand, String filePath, int size, long objHandle);
    /**
     * Thumbnail file paths come together with an int id and four further lists holding handles,
     * angles, edit flags and protect flags.
     */
    public void thumbnailListNotify(RequestCommand requestCommand,
            ArrayList<String> thumbFilePathList, int id,
            ArrayList<Integer> objHandleList,
            ArrayList<Integer> angleList,
            ArrayList<Boolean> editStatusList,
            ArrayList<Boolean> protectStatusList);
    public void thumbnailDataNotify(RequestCommand requestCommand,
            ArrayList<String> listFilePathList, int id,
            ArrayList<Integer> objHandleList,
            ArrayList<Integer> angleList,
            ArrayList<Boolean> editStatusList,
            ArrayList<Boolean> protectStatusList);

    /**
     * Unlike most callbacks this one carries no RequestCommand, only a phase, a progressing flag
     * and a completion value.
     */
    public void progressStatusNotify(int phase, boolean progressing, int completion_per_thousand);

    public void disconnectRspNotify(RequestCommand requestCommand, int iErrorId);

    /**
     * Takes no arguments, so readiness is reported without tying it to any request.
     */
    public void cameraReadyNotify();
}
