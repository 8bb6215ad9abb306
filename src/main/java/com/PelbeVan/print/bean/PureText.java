/*
 * Holds one block of plain text with four style flags and an alignment value, and turns it into an
 * ESC print command. toPrintCommand maps the alignment through getJustification, sets the print
 * modes from the flags, and appends the text followed by blank lines. equals and hashCode compare
 * all six fields.
 */
package com.PelbeVan.print.bean;

import android.view.Gravity;

import com.gprinter.command.EscCommand;

/**
 * 应用纯打印的类
 */
public class PureText {
    private String content;
    /**
     * The flags go to addSelectPrintModes after font A in the order jc, bg, bk, xhx, each as
     * ENABLE.ON when true and ENABLE.OFF when false.
     */
    private boolean bk;
    private boolean bg;
    private boolean jc;
    private boolean xhx;
    /**
     * Expected to hold an android.view.Gravity value; anything other than exactly LEFT, RIGHT or
     * CENTER prints left-aligned.
     */
    private int textAlignment;

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isBk() {
        return bk;
    }

    public void setBk(boolean bk) {
        this.bk = bk;
    }

    public boolean isBg() {
        return bg;
    }

    public void setBg(boolean bg) {
        this.bg = bg;
    }

    public boolean isJc() {
        return jc;
    }

    public void setJc(boolean jc) {
        this.jc = jc;
    }

    public boolean isXhx() {
        return xhx;
    }

    public void setXhx(boolean xhx) {
        this.xhx = xhx;
    }

    @Override
    public String toString() {
        return "PureText{" +
                "content='" + content + '\'' +
                ", bk=" + bk +
                ", bg=" + bg +
                ", jc=" + jc +
                ", xhx=" + xhx +
                ", textAlignment=" + textAlignment +
                '}';
    }

    /**
     * 组装打印指令
     * @return 如果content没有值，那么不满足打印条件，返回null
     */
    public EscCommand toPrintCommand() {
        EscCommand esc;
        // Null and empty content are treated alike, so callers must handle the null result before
        // sending anything.
        if (content == null || content.length()==0){
            esc=null;
        }else {
            esc = new EscCommand();
            // Initialising first resets modes left on the printer by earlier jobs, so only the
            // justification and print modes set below apply to this block.
            esc.addInitializePrinter();
            esc.addSelectJustification(getJustification(textAlignment));// 设置对齐方式
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, jc ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF, bg ? EscCommand.ENABLE.ON
                    : EscCommand.ENABLE.OFF, bk ? EscCommand.ENABLE.ON
                    : EscCommand.ENABLE.OFF, xhx ? EscCommand.ENABLE.ON
                    : EscCommand.ENABLE.OFF);
            esc.addText(content);
            //底部换行4次
            esc.addText("\n\n\n\n");
        }

        return esc;
    }

    /**
     * Matches exact Gravity values only: Gravity.CENTER maps to CENTER, but CENTER_HORIZONTAL or a
     * combined value such as LEFT|TOP equals no case and falls to LEFT.
     */
    private EscCommand.JUSTIFICATION getJustification(int textAlignment) {
        EscCommand.JUSTIFICATION jus;
        switch (textAlignment) {
            case Gravity.LEFT:
                jus = EscCommand.JUSTIFICATION.LEFT;
                break;
            case Gravity.RIGHT:
                jus = EscCommand.JUSTIFICATION.RIGHT;
                break;
            case Gravity.CENTER:
                jus = EscCommand.JUSTIFICATION.CENTER;
                break;
            default:
                jus = EscCommand.JUSTIFICATION.LEFT;
                break;
        }
        return jus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PureText pureText = (PureText) o;

        if (bk != pureText.bk) return false;
        if (bg != pureText.bg) return false;
        if (jc != pureText.jc) return false;
        if (xhx != pureText.xhx) return false;
        if (textAlignment != pureText.textAlignment) return false;
        return content.equals(pureText.content);

    }

    /**
     * Uses the usual multiply-by-31 scheme over the same fields equals checks, with null content
     * hashing as 0 and each flag as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (bk ? 1 : 0);
        result = 31 * result + (bg ? 1 : 0);
        result = 31 * result + (jc ? 1 : 0);
        result = 31 * result + (xhx ? 1 : 0);
        result = 31 * result + textAlignment;
        return result;
    }
}
