/*
 * Ordinals 0 to 3 match the openType codes listed in IconInfoVo.
 */
package app.solratix.yyxq.ui.enums;

public enum OpenType {
    NO, EDIT, LOOK, ADD
}
