/*
 * Holds a code with a display value. ScanFormView shows the value in its text field and, when
 * entity mode is on, returns the code from getText.
 */
package com.mivonia.view.scanform;

public class ScanFormItemEntity {

    public ScanFormItemEntity(){}

    public ScanFormItemEntity(String code, String value) {
        this.code = code;
        this.value = value;
    }

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ScanFormItemEntity{" +
                "code='" + code + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
