/*
 * Maps one row of the TAB_Language table through the @Table and @Column annotations and also
 * serves as a Gson target: strid plus ten language columns, lan0 to lan9, each accepting either
 * lowercase or uppercase JSON keys.
 */
package com.mivonia.base.bean;

import com.google.gson.annotations.SerializedName;
import com.mivonia.base.orm.Column;
import com.mivonia.base.orm.Table;

@Table(tableName = "TAB_Language")
public class MyLanguage {
  @Column(primaryKey = true)
  private int _id;
  /**
   * Gson writes the lowercase value name and, when parsing, also accepts the alternate, so a JSON
   * key STRID or strid both fill this field.
   */
  @SerializedName(alternate = "STRID", value = "strid")
  private String strid;
  /**
   * The same pairing is repeated for every language column, for example LAN0 or lan0 both fill
   * lan0.
   */
  @SerializedName(alternate = "LAN0", value = "lan0")
  private String lan0;
  @SerializedName(alternate = "LAN1", value = "lan1")
  private String lan1;
  @SerializedName(alternate = "LAN2", value = "lan2")
  private String lan2;
  @SerializedName(alternate = "LAN3", value = "lan3")
  private String lan3;
  @SerializedName(alternate = "LAN4", value = "lan4")
  private String lan4;
  @SerializedName(alternate = "LAN5", value = "lan5")
  private String lan5;
  @SerializedName(alternate = "LAN6", value = "lan6")
  private String lan6;
  @SerializedName(alternate = "LAN7", value = "lan7")
  private String lan7;
  @SerializedName(alternate = "LAN8", value = "lan8")
  private String lan8;
  @SerializedName(alternate = "LAN9", value = "lan9")
  private String lan9;

  public int get_id() {
    return _id;
  }

  public void set_id(int _id) {
    this._id = _id;
  }

  public String getStrid() {
    return strid;
  }

  public void setStrid(String strid) {
    this.strid = strid;
  }

  public String getLan0() {
    return lan0;
  }

  public void setLan0(String lan0) {
    this.lan0 = lan0;
  }

  public String getLan1() {
    return lan1;
  }

  public void setLan1(String lan1) {
    this.lan1 = lan1;
  }

  public String getLan2() {
    return lan2;
  }

  public void setLan2(String lan2) {
    this.lan2 = lan2;
  }

  public String getLan3() {
    return lan3;
  }

  public void setLan3(String lan3) {
    this.lan3 = lan3;
  }

  public String getLan4() {
    return lan4;
  }

  public void setLan4(String lan4) {
    this.lan4 = lan4;
  }

  public String getLan5() {
    return lan5;
  }

  public void setLan5(String lan5) {
    this.lan5 = lan5;
  }

  public String getLan6() {
    return lan6;
  }

  public void setLan6(String lan6) {
    this.lan6 = lan6;
  }

  public String getLan7() {
    return lan7;
  }

  public void setLan7(String lan7) {
    this.lan7 = lan7;
  }

  public String getLan8() {
    return lan8;
  }

  public void setLan8(String lan8) {
    this.lan8 = lan8;
  }

  public String getLan9() {
    return lan9;
  }

  public void setLan9(String lan9) {
    this.lan9 = lan9;
  }

  /**
   * strid is left out of this output; only _id and lan0 to lan9 appear.
   */
  @Override
  public String toString() {
    return "MyLanguage{" +
        "_id=" + _id +
        ", lan0='" + lan0 + '\'' +
        ", lan1='" + lan1 + '\'' +
        ", lan2='" + lan2 + '\'' +
        ", lan3='" + lan3 + '\'' +
        ", lan4='" + lan4 + '\'' +
        ", lan5='" + lan5 + '\'' +
        ", lan6='" + lan6 + '\'' +
        ", lan7='" + lan7 + '\'' +
        ", lan8='" + lan8 + '\'' +
        ", lan9='" + lan9 + '\'' +
        '}';
  }
}
