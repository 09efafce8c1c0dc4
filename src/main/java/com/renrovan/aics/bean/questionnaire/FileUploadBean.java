/*
 * Models a file upload question. parseJSON reads the count and size limits (1 file and 100 MB when
 * absent) and the allowed types, trimming and lower-casing each extension, and it creates
 * selectedFileList and allowedFileTypeMap empty, which the other methods dereference without null
 * checks. otherLimit vets one picked file against the limits and the current selection,
 * isCanSubmit requires at least one file when the question is required, and buildJSONByBean writes
 * the limits and types back.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A file upload question. currentValue is the comma-joined local paths of the chosen files, and
 * after the upload their URLs. maxFileSize is in MB; allowedFileTypeMap maps a kind ("image",
 * "video", ...) to its file extensions.
 */
public class FileUploadBean extends QuestionnaireCommonBean {
    public int maxFileCount;
    public int maxFileSize;
    /**
     * Files already accepted; otherLimit adds the pending pick count to this list's size.
     */
    public ArrayList<FileInfo> selectedFileList;
    public Map<String, List<String>> allowedFileTypeMap;

    /** Checks one picked file against the count, size and type limits; a refusal is toasted. */
    public boolean otherLimit(Context context, int pickedCount, FileInfo fileInfo) {
        // For example, with maxFileCount 3, two files selected and pickedCount 2, the total is 4,
        // which exceeds 3, so the pick is refused.
        if (selectedFileList.size() + pickedCount > maxFileCount) {
            Utils.showToast(context, String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_max_count"), maxFileCount));
            return false;
        }
        // Converts MB to bytes in long arithmetic so large limits do not overflow int; with
        // maxFileSize 100 the bound is 104857600 bytes, and a file of exactly that size passes.
        if (fileInfo.fileSize > maxFileSize * 1024L * 1024L) {
            Utils.showToast(context, String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_max_size"), maxFileSize));
            return false;
        }
        // An empty map means no type limit was sent, so a file of any extension passes.
        if (allowedFileTypeMap.isEmpty()) {
            return true;
        }
        // A file passes if its path matches the extension list of any one kind.
        for (List<String> extensions : allowedFileTypeMap.values()) {
            if (Utils.isSpecifiedType(fileInfo.filePath, extensions)) {
                return true;
            }
        }
        Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_type_tips"));
        return false;
    }

    @Override
    public boolean isCanSubmit(Context context) {
        canSubmit = true;
        cannotSubmitReason = "";
        // Only emptiness is checked here; count, size and type are checked per file in otherLimit.
        if (isRequired && selectedFileList.isEmpty()) {
            canSubmit = false;
            cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
        }
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        FileUploadBean bean = (FileUploadBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            jsonObject.put("maxFileCount", bean.maxFileCount);
            jsonObject.put("maxFileSize", bean.maxFileSize);
            JSONObject types = new JSONObject();
            for (Map.Entry<String, List<String>> entry : bean.allowedFileTypeMap.entrySet()) {
                // Extension lists are written as stored, that is trimmed and lower-cased.
                types.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            jsonObject.put("allowedFileTypes", types);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static FileUploadBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            FileUploadBean bean = new FileUploadBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            bean.maxFileCount = resp.optInt("maxFileCount", 1);
            bean.maxFileSize = resp.optInt("maxFileSize", 100);
            bean.selectedFileList = new ArrayList<>();
            bean.allowedFileTypeMap = new HashMap<>();
            JSONObject types = resp.optJSONObject("allowedFileTypes");
            if (types != null) {
                Iterator<String> keys = types.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    List<String> extensions = new ArrayList<>();
                    JSONArray array = types.optJSONArray(key);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Trimming and lower-casing keep every stored extension list in one
                            // form, whatever casing the server used.
                            extensions.add(array.optString(i).trim().toLowerCase());
                        }
                    }
                    bean.allowedFileTypeMap.put(key, extensions);
                }
            }
            String value = resp.optString("defaultValue");
            // An absent defaultValue gives an empty string rather than null.
            bean.currentValue = TextUtils.isEmpty(value) ? "" : value;
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    public static class FileInfo {
        public String filePath;
        public String fileName;
        /**
         * Size in bytes, compared in otherLimit against maxFileSize converted from MB.
         */
        public long fileSize;
    }
}
