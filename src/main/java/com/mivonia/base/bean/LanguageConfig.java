/*
 * Holds settings for loading a multi-language table: an enable flag, the table name, the default
 * and upload field names, the query used to read rows, and a list of language entries. Everything
 * except the language list has a default value, and each setter replaces its field without checks.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;

public class LanguageConfig {
  private boolean enable;//是否启用
  private String tabName="my2_lanres";//多语言表名
  private String defField="lan0";//默认语言字段名称
  private String defUploadField="strid";//上传多语言项目编码的字段名称
  /**
   * Stays null until addLanguage or setLanguageLists is called, so getLanguageLists can return
   * null.
   */
  private List<LanguageList> languageLists;
  /**
   * The default query returns strid under the alias lan0, which matches the default defField, plus
   * lan1 to lan3, all aliases quoted to keep their lowercase form.
   */
  private String selectSql="select t.strid as \"lan0\", t.lan1 as \"lan1\", t.lan2 as \"lan2\", t.lan3 as \"lan3\" from my2_lanres t";

  public String getDefField() {
    return defField;
  }

  public void setDefField(String defField) {
    this.defField = defField;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public String getTabName() {
    return tabName;
  }

  public void setTabName(String tabName) {
    this.tabName = tabName;
  }

  /**
   * Creates the list lazily on the first add; entries keep call order and duplicates are allowed.
   */
  public void addLanguage(LanguageList languageList) {
    if (languageLists == null) {
      languageLists = new ArrayList<>();
    }
    languageLists.add(languageList);
  }

  public List<LanguageList> getLanguageLists() {
    return languageLists;
  }

  public void setLanguageLists(List<LanguageList> languageLists) {
    this.languageLists = languageLists;
  }

  public String getSelectSql() {
    return selectSql;
  }

  public void setSelectSql(String selectSql) {
    this.selectSql = selectSql;
  }

  public String getDefUploadField() {
    return defUploadField;
  }

  public void setDefUploadField(String defUploadField) {
    this.defUploadField = defUploadField;
  }

  /**
   * languageLists prints through LanguageList.toString, or as null when no language was added.
   */
  @Override
  public String toString() {
    return "LanguageConfig{" +
        "enable=" + enable +
        ", tabName='" + tabName + '\'' +
        ", defField='" + defField + '\'' +
        ", defUploadField='" + defUploadField + '\'' +
        ", languageLists=" + languageLists +
        ", selectSql='" + selectSql + '\'' +
        '}';
  }

  /**
   * Plain data entry pairing a language with a tabField and a remark, with no checks on any value.
   */
  public static class LanguageList {
    private String language;
    private String tabField;
    private String remark;

    public String getLanguage() {
      return language;
    }

    public void setLanguage(String language) {
      this.language = language;
    }

    public String getTabField() {
      return tabField;
    }

    public void setTabField(String tabField) {
      this.tabField = tabField;
    }

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }

    @Override
    public String toString() {
      return "LanguageList{" +
          "language='" + language + '\'' +
          ", tabField='" + tabField + '\'' +
          ", remark='" + remark + '\'' +
          '}';
    }
  }
}
