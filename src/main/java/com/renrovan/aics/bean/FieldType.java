package com.renrovan.aics.bean;

/** The kinds of field a form item can be. */
public enum FieldType {
    /**
     * The server's names are mapped in FormListBean, so renaming a constant does not change
     * parsing.
     */
    FieldTypeText,
    FieldTypeTextarea,
    FieldTypeInput,
    FieldTypeNumberInput,
    FieldTypeSelect,
    FieldTypeMultipleSelect,
    FieldTypeDate,
    FieldTypeDateRange,
    FieldTypePicture,
    FieldTypeVideo,
    FieldTypeUpload
}
