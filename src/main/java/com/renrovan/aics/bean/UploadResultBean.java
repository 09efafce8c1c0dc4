package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/** The answer of the upload endpoint: where the stored file (and its thumbnail) can be fetched. */
public class UploadResultBean extends BaseBean {
    private String fileUrl;
    private String fileThumbnailUrl;
    private String fileUrlCn;
    private String fileThumbnailUrlCn;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileThumbnailUrl() {
        return fileThumbnailUrl;
    }

    public String getFileUrlCn() {
        return fileUrlCn;
    }

    public String getFileThumbnailUrlCn() {
        return fileThumbnailUrlCn;
    }

    /** Succeeds only when the answer names a file URL starting with "http" and no error_msg. */
    public static UploadResultBean parseJSON(String jsonString) {
        UploadResultBean bean = new UploadResultBean();
        try {
            // Text that is not a JSON object throws here and lands in the catch.
            JSONObject object = new JSONObject(jsonString);
            bean.fileUrl = object.optString("file_url");
            bean.fileThumbnailUrl = object.optString("file_thumbnail_url");
            bean.fileUrlCn = object.optString("file_url_cn");
            bean.fileThumbnailUrlCn = object.optString("file_thumbnail_url_cn");
            String errorMsg = object.optString("error_msg");
            // Both checks must hold: an empty error_msg with a file_url not starting with "http"
            // still fails.
            bean.setSuccess(errorMsg.isEmpty() && bean.fileUrl.startsWith("http"));
            // On success msg carries the file URL; on failure it carries the server's error, or
            // "no file url" when the server sent none.
            bean.setMsg(bean.isSuccess() ? bean.fileUrl : (errorMsg.isEmpty() ? "no file url" : errorMsg));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            bean.setSuccess(false);
            // String.valueOf turns a missing exception message into "null" rather than a null msg.
            bean.setMsg(String.valueOf(e.getMessage()));
        }
        return bean;
    }
}
