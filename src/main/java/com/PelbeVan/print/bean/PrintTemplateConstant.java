/*
 * Maps integer codes to two enums, Template for ticket template kinds and Pt for platforms, each
 * with a code lookup that falls back to its first constant when no code matches.
 */
package com.PelbeVan.print.bean;

/**
 * 平台模板的常量（接口专用）
 */
public class PrintTemplateConstant {

    public enum Template {

        商家模板(1), 后厨模板(2), 配送模板(3),客户模板(4);

        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        Template(int code) {
            this.code = code;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code equals the
         * argument; an unknown code such as 9 returns 商家模板, never null.
         */
        public static Template parseForCode(int code) {
            Template[] values = values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getCode() == code) {
                    return values[i];
                }
            }
            return 商家模板;
        }
    }

    public enum Pt {
        美团(1), 饿了么(2), 百度(3), 美达罗捷(4);

        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        Pt(int code) {
            this.code = code;
        }

        /**
         * Looks up by declaration position, not by code: index 0 gives 美团 and index 3 gives 美达罗捷,
         * while a negative index or one above 3 throws ArrayIndexOutOfBoundsException.
         */
        public static Pt parseIndex(int index){
            Pt[] values = values();
            return values[index];
        }


        /**
         * Works like Template.parseForCode; any unmatched code, e.g. 0, returns 美团.
         */
        public static Pt parseForCode(int code) {
            Pt[] values = values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getCode() == code) {
                    return values[i];
                }
            }
            return 美团;
        }
    }

}
